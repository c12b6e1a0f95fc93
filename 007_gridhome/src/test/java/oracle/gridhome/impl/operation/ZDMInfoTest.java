/*
 * Drives ZDMInfo, which reads a migration response file for a ZDMOperationImpl built from an
 * argument map. Each test writes its file under target/zdm, builds ZDMInfo and either checks the
 * parsed values, the proxy arguments it puts into the operation and the zdm properties file it
 * writes, or checks the error raised for a disk group without its plus or a missing backup user.
 */
package oracle.gridhome.impl.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ZDMInfoTest
{
  /**
   * The text mixes a comment line, upper-case parameters and a line with no "=" that the parser
   * gets past; of all parameters only ZDM_SRC_DB_CHARSET ends up in the zdm properties.
   */
  private static final String GOOD = String.join("\n",
    "# migration of orcl",
    "MIGRATION_METHOD=dg_oss",
    "PLATFORM_TYPE=EXACC",
    "TGT_DB_UNIQUE_NAME=orcl_tgt",
    "HOST=https://storage.example.test",
    "OPC_CONTAINER=backups",
    "SRC_HTTP_PROXY_URL=http://proxy.example.test",
    "SRC_HTTP_PROXY_PORT=3128",
    "TGT_DATADG=+DATA",
    "TGT_RECOACFS=/acfs/reco",
    "ZDM_SRC_DB_CHARSET=AL32UTF8",
    "a line without a value");

  private static Path rspFile(String name, String text) throws IOException
  {
    Path dir = Files.createDirectories(Path.of("target", "zdm"));
    // A newline ends the text, and a file of the same name from an earlier run is replaced.
    return Files.writeString(dir.resolve(name), text + "\n");
  }

  /**
   * The sourcedb argument supplies the source database name orcl; the flag adds backupuser,
   * without which a response file with no backup path is rejected.
   */
  private static ZDMOperationImpl operation(boolean withBackupUser)
  {
    Map<String, String> args = new HashMap<>();
    args.put("sourcedb", "orcl");
    if (withBackupUser)
      args.put("backupuser", "bkp");
    return new ZDMOperationImpl(args);
  }

  @Test
  void parsesTheResponseFileAndWritesTheZdmProperties() throws Exception
  {
    ZDMOperationImpl op = operation(true);
    ZDMInfo info = new ZDMInfo(rspFile("good.rsp", GOOD).toString(), op);

    assertEquals("orcl", info.getSrcDbName());
    assertEquals("orcl_tgt", info.getTgtDbUniqName());
    assertTrue(info.isDoManifest());
    assertTrue(info.isSrcTgtDbNameSame());
    // Disk group TGT_DATADG and ACFS path TGT_RECOACFS turn into the argument names -tdatadg and
    // -trecoacfs, each with its value from the file.
    assertEquals("-tdatadg", info.getTgtDataArg());
    assertEquals("+DATA", info.getTgtDataVal());
    assertEquals("-trecoacfs", info.getTgtRecoArg());
    assertEquals("/acfs/reco", info.getTgtRecoVal());
    // The source proxy URL and port are stored into the operation as the arguments srcarg4 and
    // srcarg5, each in the form name:value.
    assertEquals("proxy_url:http://proxy.example.test", op.getArgValue("srcarg4"));
    assertEquals("proxy_port:3128", op.getArgValue("srcarg5"));
    // ZDM_SRC_DB_CHARSET comes out lower-cased, as "key value" in the list and as "key=value" in
    // the written file.
    assertEquals(List.of("zdm_src_db_charset AL32UTF8"), info.zdmPropsToList());

    Path props = Path.of(info.getZdmPropsFileLoc());
    try
    {
      assertEquals("zdm_src_db_charset=AL32UTF8\n", Files.readString(props));
    }
    finally
    {
      // The properties file is deleted even when the read-back check fails, so no later run finds
      // it.
      Files.deleteIfExists(props);
    }
  }

  @Test
  void aDiskGroupWithoutPlusIsRejected() throws Exception
  {
    Path rsp = rspFile("bad.rsp", GOOD.replace("TGT_DATADG=+DATA", "TGT_DATADG=DATA"));
    OperationException e = assertThrows(OperationException.class,
                                        () -> new ZDMInfo(rsp.toString(), operation(true)));
    // "DATA" without the plus gets PrGz-1005, and the message names the parameter TGT_DATADG.
    assertTrue(e.getMessage().startsWith("PRGZ-1005: "), e.getMessage());
    assertTrue(e.getMessage().contains("TGT_DATADG"), e.getMessage());
  }

  @Test
  void withoutBackupPathTheBackupUserIsMandatory() throws Exception
  {
    Path rsp = rspFile("nouser.rsp", GOOD);
    OperationException e = assertThrows(OperationException.class,
                                        () -> new ZDMInfo(rsp.toString(), operation(false)));
    // With neither a backup path in the file nor a backupuser argument, the error is PRCG-1002
    // naming backupuser.
    assertTrue(e.getMessage().startsWith("PRCG-1002: "), e.getMessage());
    assertTrue(e.getMessage().contains("backupuser"), e.getMessage());
  }
}
