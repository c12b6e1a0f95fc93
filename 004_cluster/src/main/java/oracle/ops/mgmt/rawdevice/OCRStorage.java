package oracle.ops.mgmt.rawdevice;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.cluster.cmdtools.CmdToolUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.install.InstallException;
import oracle.cluster.resources.PrCnMsgID;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Reads keys of the cluster registry (OCR) through the ocrdump of the cluster stack home
 * (Util.getCRSHome()); a key's value is the text after "ORATEXT : " on the line after "[key]".
 */
public class OCRStorage
{
  static final String MGMTDB_LOCATION_KEY = "SYSTEM.MGMTDB.STORAGE_LOCATION";
  static final String MGMTDB_TYPE_KEY = "SYSTEM.MGMTDB.STORAGE_TYPE";

  /**
   * The locations (comma-separated in the registry) of the management database's datafiles; when
   * the registry holds none, the locations of fileLocation.
   */
  public Set<String> getExpectedMgmtDBStorageLocation(String fileLocation)
    throws OCRException, InstallException
  {
    String value = getKeyValue(MGMTDB_LOCATION_KEY);
    if (value == null || value.isEmpty())
      value = fileLocation;
    if (value == null)
      throw new OCRException(PrCnMsgID.OCR_KEY_INVALID, MGMTDB_LOCATION_KEY);
    return new LinkedHashSet<>(Arrays.asList(value.split(",")));
  }

  public StorageTypeEnum getExpectedMgmtDBStorageType() throws OCRException, InstallException
  {
    String value = getKeyValue(MGMTDB_TYPE_KEY);
    for (StorageTypeEnum type : StorageTypeEnum.values())
    {
      if (type.getValue().equalsIgnoreCase(value))
        return type;
    }
    throw new OCRException(PrCnMsgID.OCR_KEY_INVALID, MGMTDB_TYPE_KEY);
  }

  /**
   * The value of the key, or null when the registry does not hold it.
   */
  private String getKeyValue(String key) throws OCRException, InstallException
  {
    CommandResult result;
    try
    {
      result = new CmdToolUtil("ocrdump", new Util().getCRSHome() + "/bin")
        .executeLocally(new String[] { "-stdout", "-keyname", key }, null);
    }
    catch (UtilException e)
    {
      throw new InstallException(e);
    }
    catch (CmdToolUtilException e)
    {
      throw new OCRException(PrCnMsgID.OCR_READ_FAILED, e, key);
    }
    if (result.getException() != null)
      throw new OCRException(PrCnMsgID.OCR_READ_FAILED, result.getException(), key);
    String[] lines = result.getResultString();
    for (int i = 0; i + 1 < lines.length; i++)
    {
      if (lines[i].equals("[" + key + "]") && lines[i + 1].startsWith("ORATEXT : "))
        return lines[i + 1].substring("ORATEXT : ".length()).trim();
    }
    return null;
  }
}
