package oracle.gridhome.upgrade;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMFactory;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.cmdtools.ASMCMDUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.DataPumpUtil;
import oracle.cluster.cmdtools.SQLPLUSUtil;
import oracle.cluster.common.ClusterClassification;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.gridhome.GridHomeFactory;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.install.InstallException;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.NotExistsException;
import oracle.gridhome.common.GHConstants;
import oracle.gridhome.impl.repository.MoveDBStateImpl2;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.GHSPersistence;
import oracle.gridhome.repository.MoveDBState;
import oracle.gridhome.repository.MoveDBStateFactory;
import oracle.gridhome.repository.PersistenceException;
import oracle.gridhome.repository.Repository;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RepositoryFactory;
import oracle.gridhome.repository.RepositoryFactoryException;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class UpgradeDriver {
  private static MoveDBStateFactory mdbsFact = null;
  private static final MessageBundle msgBndlPrGo = MessageBundle.getMessageBundle("PrGo");
  private static final MessageBundle msgBndlPrGr = MessageBundle.getMessageBundle(PrGrMsgID.facility);
  private static final PrintStream m_out = System.out;
  private static final PrintStream m_err = System.err;

  /*
   * Exports or imports the given schema of pdb with Data Pump.
   * fName is the dump file name.
   * path is either an ASM location (starting w/ '+') or a location on the local node that holds fName.
   * node is the node where the database directory lives.
   * When upgrading, the import is done as the schema of the current version.
   */
  private static void doExpImp(String oHome, String pdb, String schema, Version ver, String fName, String path,
                               String node, String addr, String port, boolean export) throws RepositoryException {
    final String TNSNAMES_FILE = "tnsnames.ora";
    final String CONN_STRING_1 = "=(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=";
    final String CONN_STRING_2 = ")(PORT=";
    final String CONN_STRING_3 = ")))(CONNECT_DATA=(SERVICE_NAME=";
    final String CONN_STRING_4 = ")))";
    final String SCHEMAS_OPT = "SCHEMAS=";
    final String DIRECTORY_OPT = "DIRECTORY=";
    final String DUMPFILE_OPT = "DUMPFILE=";
    final String NOLOGFILE_OPT = "NOLOGFILE=YES";
    final String TNS_ADMIN_VAR = "TNS_ADMIN=";
    final String TABLE_EXISTS_ACTION_OPT = "TABLE_EXISTS_ACTION=REPLACE";
    final String EXCLUDE_OPT = "EXCLUDE=SCHEMA_EXPORT/USER";
    final String SUCCESS_STR = "successfully completed";

    try {
      Trace.out("Setting up Data Pump");
      m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.DATAPMP_SETUP, false));
      // upgrade is true when ver is older than the current version.
      boolean upgrade = Version.isPreCurrentVersion(ver);
      SQLPLUSUtil sqlplusUtil = new SQLPLUSUtil(oHome, false);
      String sqlDir = null;
      ClusterCmd clCmd = new ClusterCmd();
      String verStr = processVersion(ver);

      // processVersion yields digits only, e.g. 12.2.0.1.0 gives "12201". Above 12201 only the
      // first two digits are kept, e.g. 18.3.0.0.0 gives "1830" and then "18", which names the
      // versioned repository package.
      if (Integer.parseInt(verStr) > 12201)
        verStr = verStr.substring(0, 2);

      /*
       * When exporting from pre-18, the database directory is created at path;
       * otherwise the existing directory is looked up and created on the node.
       */
      if (export && Version.isPre18(ver)) {
        Trace.out("Exporting for upgrade from pre-18");
        sqlplusUtil.createDir(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb, "RHP_DIR", path);
      } else {
        sqlDir = sqlplusUtil.getDirPath(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb, "RHP_DIR");
        Trace.out("Creating directory %s in node %s", new Object[]{sqlDir, node});
        clCmd.createDirInNode(node, sqlDir);

  /*
   * On a standalone cluster the schema user must be created before importing during an upgrade.
   * Its password is read from the GHSPersistence class of the old version.
   */
        if (!export && upgrade && new ClusterwareInfo().getClusterClassification() ==
            ClusterClassification.STANDALONE_CLUSTER) {
          // The versioned GHSPersistence class is loaded by name, and getDBSchemaPassword is
          // invoked with a null receiver, so it must be a public static no-arg method returning
          // String.
          sqlplusUtil.createGHSUSER(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb,
                                    (String)(Class.forName("oracle.gridhome.repository" + verStr +'.' +
                                    "GHSPersistence").getMethod("getDBSchemaPassword").invoke(null)), ver);
        }
      }

      if (export)
        sqlplusUtil.grantRHPPerms(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb, ver);

      List<String> argList = new ArrayList<>(6);

      /*
       * When importing during an upgrade, connect as the schema of the current version.
       */
      if (upgrade && !export) {
        Trace.out("Importing old schema using new one");
        // Only the login user changes to the current version's schema; SCHEMAS= below still names
        // the old schema.
        argList.add(GridHomeFactory.getRHPSSchemaName(new Version()) + ResourceLiterals.AT + pdb);
      } else
        argList.add(schema + ResourceLiterals.AT + pdb);
      argList.add(SCHEMAS_OPT + schema);
      argList.add(DIRECTORY_OPT + "RHP_DIR");
      argList.add(DUMPFILE_OPT + fName);
      argList.add(NOLOGFILE_OPT);

      DataPumpUtil datapmpUtl;

      if (export) {
        datapmpUtl = new DataPumpUtil(oHome, true);
        Trace.out("Exporting");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.EXPORTING, false));
      } else {
        // On import, existing tables are replaced and the user object is left out of the import.
        argList.add(TABLE_EXISTS_ACTION_OPT);
        argList.add(EXCLUDE_OPT);
        Trace.out("Copying %s from %s to %s on node %s", new Object[]{fName, path, sqlDir, node});
        // A path starting with '+' is a disk group location and is copied through ASM; any other
        // path is a local directory.
        if (path.startsWith(ResourceLiterals.PLUS.toString()))
          dgCP(oHome, path, fName, node, sqlDir, false);
        else
          clCmd.copyFileToNode(path + ResourceLiterals.PATHSEP + fName, node, sqlDir);
        datapmpUtl = new DataPumpUtil(oHome, false);
        Trace.out("Importing");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.IMPORTING, false));
      }

      // args is captured here because argList is reused below for the tnsnames.ora contents.
      String[] args = argList.toArray(new String[0]);

      // Create tnsnames.ora in a temp dir and make it available to datapump
      final Path dir = Files.createTempDirectory("");
      final Path tnsnamesFile = Files.createFile(dir.resolve(TNSNAMES_FILE));

      // The temp tnsnames.ora lives until the JVM exits. The file is deleted before its directory,
      // since a non-empty directory cannot be deleted.
      Runtime.getRuntime().addShutdownHook(new Thread() {
        @Override
        public void run() {
          try {
            Files.delete(tnsnamesFile);
            Files.delete(dir);
          } catch (IOException e) {
            e.printStackTrace(m_err);
          }
        }
      });

      // Add just one connect string for pdb to tnsnames.ora
      argList = new ArrayList<>(1);
      argList.add(pdb + CONN_STRING_1 + addr + CONN_STRING_2 + port + CONN_STRING_3 + pdb + CONN_STRING_4);
      // WRITE without CREATE works because the file was created above.
      Files.write(tnsnamesFile, argList, Charset.defaultCharset(), StandardOpenOption.WRITE);
      // Data Pump resolves the pdb alias through TNS_ADMIN pointing at the temp dir.
      String[] env = {TNS_ADMIN_VAR + dir.toString()};
      String pwd;
 
      /*
       * Run the command; when exporting during an upgrade the schema password
       * is read from the GHSPersistence class of the old version.
       */
      try {
        if (upgrade && export) {
          pwd = (String)(Class.forName("oracle.gridhome.repository" + verStr + '.' +
                 "GHSPersistence").getMethod("getDBSchemaPassword").invoke(null));
        } else {
          pwd = GHSPersistence.getDBSchemaPassword();
        }

        datapmpUtl.runCmd(args, new String[] {pwd}, env);

      /* (CmdToolUtilException can carry failure messages written to stdout)
       * The exception is ignored only if the output reports success. If it is
       * ORA-12514 and the db is down, throw an exception that says the db is down.
       */
      } catch (CmdToolUtilException e) {
        String msg = e.getMessage();

        // A null message, or one without the success text, is treated as a failure.
        if (msg == null || !msg.contains(SUCCESS_STR)) {
          Trace.out("CmdToolUtilException: %s", msg); 

          final String UNKNOWN_SERVICE_ERR = "ORA-12514";

          // The literal message "null" is handled like ORA-12514 and triggers a check of whether
          // the management database is down.
          if (msg != null && (msg.equals("null") || msg.contains(UNKNOWN_SERVICE_ERR))) {
            try {
              if (!DatabaseFactory.getInstance().getMgmtDatabase().isRunning())
                throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
            } catch (NotExistsException | SoftwareModuleException e1) {
              Trace.out("%s: %s", new Object[]{e1.getClass().getSimpleName(),
                        ((ManageableEntityException) e1).getMessage()});
              throw new RepositoryException(((ManageableEntityException) e1).getMessage());
            }
          }

          // Reached also when the management database is running, so the generic failure is
          // reported.
          throw new RepositoryException(e, PrGrMsgID.EXP_IMP_FAILED);
        } else
          Trace.out("Output reported success. Ignoring exception.");
      } catch (PersistenceException e) {
        Trace.out("PersistenceException: %s", e.getMessage()); 
        throw new RepositoryException(e, PrGrMsgID.EXP_IMP_FAILED);
      }

      // sqlDir is null only for a pre-18 export, where the dump is written straight to path, so
      // nothing is copied or removed.
      if (sqlDir != null) {
        String dumpFile = sqlDir + ResourceLiterals.PATHSEP + fName;

        if (export) {
          Trace.out("Copying %s from node %s to %s on local node", new Object[]{dumpFile, node, path});

        /*
         * During an upgrade the dump file is copied to path through dgCP from the local node;
         * if node is not the local node, it is first copied to tmp on the local node.
         */
          if (upgrade) {
            String srcPath = sqlDir;
            // The name is lowercased, but the comparison below ignores case.
            String localNode = new ClusterInfo(oHome).getLocalNodeName().toLowerCase();

            if (!node.equalsIgnoreCase(localNode)) {
              Trace.out("Copying first to tmp on local node");
              clCmd.copyFileFromNode(node, dumpFile, GHConstants.TMP_DIR);
              srcPath = GHConstants.TMP_DIR;
            } 
            // The source is now a directory on the local node, so it is copied into the disk group
            // at path.
            dgCP(oHome, srcPath, fName, localNode, path, true);
          } else 
            clCmd.copyFileFromNode(node, dumpFile, path);
        }
 
        Trace.out("Removing %s from node %s", new Object[]{dumpFile, node});
        clCmd.removeFileFromNode(node, dumpFile);
      }
    } catch (ClassNotFoundException | ClusterException | ClusterInfoException | CmdToolUtilException | IllegalAccessException | InstallException | InvalidArgsException | InvocationTargetException | IOException | NoSuchMethodException | RepositoryException e) {
      Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
      throw new RepositoryException(e, PrGrMsgID.EXP_IMP_FAILED);
    }
  }

  /**
   * copyTo true copies src/fName from node into disk group dst. copyTo false copies disk group
   * src/fName to directory dst on node.
   */
  private static void dgCP(String oHome, String src, String fName, String node, String dst, boolean copyTo)
                           throws RepositoryException {
    try {
      ClusterCmd clCmd = new ClusterCmd();
      ASMCMDUtil asmcmdutil = new ASMCMDUtil(oHome);

      /*
       * Find out from the ASM resource status whether ASM is running on the local node.
       */
      ASM asm = ASMFactory.getInstance().getASM();
      Map<Node, CRSResource.ResourceStatusOnNode> statusMap = asm.crsResource().fetchStatusByNodes();
      String localNode = new ClusterInfo(oHome).getLocalNodeName();
      CRSResource.ResourceStatusOnNode nodeStatus = statusMap.get(ServerFactory.getInstance().getNode(localNode));

      /*
       * If ASM is remote and not running on the local node, go through tmp
       * on a node where ASM is running.
       */
      if (asm.getPresence() == ASMPresence.REMOTE && (nodeStatus == null || nodeStatus != CRSResource.ResourceStatusOnNode.RUNNING_ON_NODE)) {
        String asmNode = null;

        // The first running node in the map's iteration order is used.
        for (Map.Entry<Node, CRSResource.ResourceStatusOnNode> entry : statusMap.entrySet()) {
          if (entry.getValue() == CRSResource.ResourceStatusOnNode.RUNNING_ON_NODE) {
            asmNode = entry.getKey().getName();
            break;
          }
        } 

        if (copyTo) {
          Trace.out("Copying first to tmp on node %s", asmNode);
          clCmd.copyFileBetweenNodes(node, src + ResourceLiterals.PATHSEP + fName, asmNode, GHConstants.TMP_DIR);
          asmcmdutil.cp(asmNode, GHConstants.TMP_DIR + ResourceLiterals.PATHSEP + fName, dst);
        } else { 
          Trace.out("Copying first from dg to tmp on node %s", asmNode);
          asmcmdutil.cp(asmNode, src + ResourceLiterals.PATHSEP + fName, GHConstants.TMP_DIR);
          clCmd.copyFileBetweenNodes(asmNode, GHConstants.TMP_DIR + ResourceLiterals.PATHSEP + fName, node, dst);
        }
      } else if (copyTo || node.equalsIgnoreCase(localNode)) {
        Trace.out("Copying");
        asmcmdutil.cp(src + ResourceLiterals.PATHSEP + fName, dst);
      } else {
        Trace.out("Copying first from dg to tmp on local node");
        asmcmdutil.cp(src + ResourceLiterals.PATHSEP + fName, GHConstants.TMP_DIR);
        clCmd.copyFileToNode(GHConstants.TMP_DIR + ResourceLiterals.PATHSEP + fName, node, dst);
      }
    } catch (ASMException | ClusterException | ClusterInfoException | CmdToolUtilException | CRSException | NodeException | NotExistsException | ServerException e) {
      Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    } catch (SoftwareModuleException e) {
      Trace.out("SoftwareModuleException: %s", e.getMessage());
      throw new RepositoryException(e.getMessage());
    }
  }

  /**
   * Patches the MoveDBState entries: sets the DB names stored in the
   * MoveDBStateImpl2 objects on each MoveDBState and updates it.
   */
  private static void doPatch() throws RepositoryException {
    try {
      Trace.out("Patching schema");

      // Patching runs only after this check passes.
      checkRHPSOffline();

      Repository repos = RepositoryFactory.getInstance(GHSPersistence.getPersistenceName(),
                                                       GHSPersistence.getPersistenceProperties()).getRepository();

      Trace.out("Patching MoveDBState entries");

      mdbsFact = MoveDBStateFactory.getInstance(repos);
      List<MoveDBState> mdbsList = mdbsFact.fetchAllMoveDBStates();

      for (MoveDBState mdbs : mdbsList) {
        // The key for MoveDBStateImpl2 is targetSite;;;srcHome.
        String id = mdbs.getTargetSite() + ";;;" + mdbs.getSrcHome();
        Trace.out("  Patching %s", id);
        List<String> dbNames = ((MoveDBState) repos.fetch(MoveDBStateImpl2.class, id)).getDBNames();

        // Entries whose stored names are null, empty or contain a null are left unchanged.
        if (dbNames != null && !dbNames.isEmpty() && !dbNames.contains(null)) {
          Trace.out("    Setting DBs");
          mdbs.setDBInfos(dbNames);
          mdbsFact.updateMoveDBState(mdbs);
        }
      }
    } catch (EntityNotExistsException | InvalidArgsException | PersistenceException |
             RepositoryFactoryException e) {
      Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    } 
  }

  // Drop the last version component and the dots (e.g. 12.2.0.1.0 -> 12201)
  private static String processVersion(Version ver) {
    String verStr = ver.toString();
    // The version string needs at least one dot; the part after the last dot is dropped before the
    // dots are removed.
    int  aux = verStr.lastIndexOf('.');

    return verStr.substring(0, aux).replaceAll("\\.", "");
  }
}
