package oracle.cluster.cmdtools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cluster.common.CommonBaseException;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.remote.ExecCommandNoUserEq;
import oracle.cluster.remote.ExecException;
import oracle.cluster.remote.RemoteArgs;
import oracle.cluster.remote.RemoteFactory;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.trace.Trace;

/**
 * Runs rhphelper operations on cluster nodes. Each operation stages the helper on the node, runs
 * it through m_cmdtool and checks the result, then releases its use of the helper in a finally
 * block, so the release happens even when the run fails.
 */
public class RHPHELPERUtil {
   
   // member variables of RHPHELPERUtil Class
   protected CmdToolUtil m_cmdtool = null;
   protected String m_home = null;
   protected Version m_homeVer = null;
   private RemoteUserInfo m_uInfo = null;
   protected String m_asUser = null;
   /**
    * While false, deleteRHPFiles returns at once and removes nothing.
    */
   protected boolean m_performCopy = true;
   /**
    * When set, deleteRHPFiles also removes rhposconfig.pl from the rhpdata directory.
    */
   private boolean m_isOsconfigOp = false;
   /**
    * Used by the local branch of deleteRHPFiles when the caller passes a null node.
    */
   protected String m_localNode = null;
   private boolean m_apiMode = false;
   private String m_helperDir =
         "/crs/install/rhpdata//helper/" + Integer.toString(m_uid)
               + File.separator;
   
   
   /**
    * Deletes the rhphelper files from the given node, through the remote user
    * when one is set, otherwise by removing the helper directory on the node
    * (the local node when none is given).
    */
   public void deleteRHPFiles(String node) throws CmdToolUtilException {
      Trace.out("Delete RHP Files called by postOp");
      try {
         // Nothing was staged, so there is nothing to remove.
         if ( !m_performCopy ) {
            Trace.out("Delete does not need to be performed");
            return;
         }
         // A null home version here is treated as an internal error rather than skipped, and it is
         // reported with its own tag.
         if ( m_homeVer == null ) {
            // If version is not already initialized, something unexpected must have happened.
            throw new CmdToolUtilException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                                           new Object[]{"RHPHELPERUtil-rmFiles-error01"});
         }
         // The directory from m_cmdtool is preferred. Without it the path is built under m_home,
         // for example "/u01/db" + m_helperDir.
         String destDir = m_cmdtool !=null ? m_cmdtool.getSourceLocation() : m_home + m_helperDir;
         // With a remote user, only the rhphelper* files are removed and the directory itself
         // stays. The other branch removes the whole directory.
         if ( m_uInfo != null ) {
            // Remote user specified.
            RemoteFactory rf = RemoteFactory.getInstance();
            ExecCommandNoUserEq execCmd = rf.getExecCommandNoUserEq(new RemoteArgs(m_uInfo));
            execCmd.runCmd("/bin/rm -f", new String[]{ destDir + "/rhphelper*"},
                           new String[]{node}, 120);
            
            if ( m_isOsconfigOp ) {
               Trace.out("deleting rhposconfig.pl");
               String rhpDataDir = m_home + "/crs/install/rhpdata/";
               execCmd.runCmd("/bin/rm -f", new String[]{ rhpDataDir + File.separator  + "rhposconfig.pl"},
                           new String[]{node}, 120);
            }
         } else {
            // local node
            node = node != null ? node : m_localNode;
            
            Trace.out("deleting dir %s on node %s", new Object[]{destDir, node});
            
            ClusterCmd clusterCmd = new ClusterCmd();
            
            clusterCmd.removeDirectory(new String[]{node}, destDir, true);
            
            if ( m_isOsconfigOp ) {
               Trace.out("deleting rhposconfig.pl");
               String rhpDataDir = m_home + "/crs/install/rhpdata/";
               // This deletes through java.io.File on the host running this JVM, whatever node was
               // given. File.delete signals failure only through its unchecked return value, so a
               // missing file raises no error.
               new File(rhpDataDir + File.separator  + "rhposconfig.pl").delete();
            }
         }
      } catch ( CompositeOperationException | ExecException | InvalidArgsException
            | ClusterException e ) {
         // The cast relies on every caught type being a CommonBaseException.
         Trace.out("failed to cleanup helper files %s : %s",
                   new Object[]{e.getClass().getName(), ((CommonBaseException) e).getMessage()});
         throw new CmdToolUtilException(e);
      }
   }
   
   /**
    * This does not delete anything. It lowers the use counter kept for the (node, home, user) key,
    * and the user defaults to the current user when m_asUser is null.
    */
   protected void deleteRHPHelperFiles(String node) throws CmdToolUtilException {
      RHPHelperCacheKey key =
            new RHPHelperCacheKey().getLockObjectFromMap(node, m_home,
                                                         m_asUser == null ? Utils.getCurrentUser() :
                                                         m_asUser);
      
      Trace.out("Decreasing the helper files use counter for " + key);
      
      // No key means nothing is recorded for this node, home and user, so there is no counter to
      // lower.
      if ( null == key ) {
         return;
      } else {
         Trace.out(" useCounter = " + key.getUseCounter());
      }
      
      key.decreaseCounter();
   }
   
   public String getInventoryLoc(String node) throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(node, "RHPHELPERUtil-getInventoryLoc-node");
      Trace.out("Retrieving oracle inventory for node : " + node);
      CommandResult result = null;
      try {
         // Every public operation follows this order: stage the helper, build the args, execute,
         // then check the result. The check comes before the output is read, so a failed run never
         // reaches getOutput.
         copyRHPHelperFiles(node);
         String[] args = createArgs("-getInventory", null);
         String[] env = getTraceEnvs(node);
         result = m_cmdtool.execute(node, args, env, null, null, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
      String resultMsg = getOutput(result);
      Trace.out("Processed output : " + resultMsg);
      return resultMsg;
   }
   
   public String[] getOracleHomes(String node) throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(node, "RHPHELPERUtil-getOracleHomes-node");
      Trace.out("Retrieving oracle inventory contents for node : " + node);
      CommandResult result = null;
      try {
         copyRHPHelperFiles(node);
         String[] args = createArgs("-getOracleHomes", null);
         String[] env = getTraceEnvs(node);
         result = m_cmdtool.execute(node, args, env, null, null, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
      String resultMsg = getOutput(result);
      Trace.out("Processed output : " + resultMsg);
      if ( resultMsg != null ) {
         // The output is trimmed and then split on commas. For example, " /u01/a,/u01/b\n" gives
         // ["/u01/a", "/u01/b"]. An empty output gives a one-element array holding "", not an
         // empty array.
         return resultMsg.trim().split(",");
      }
      // A null output is passed back to the caller as null, not as an empty array.
      return null;
   }
   
   public String getOracleHomeOwner(String oracleHome, String node)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(oracleHome, "RHPHELPERUtil-getHomeUser-oHome");
      Utils.assertInput(node, "RHPHELPERUtil-getHomeUser-node");
      Trace.out("Retrieving owner of %s ...", oracleHome);
      CommandResult result = null;
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("-getOracleUser", Arrays.asList(new String[]{oracleHome}));
         String[] env = getTraceEnvs(node);
         result = m_cmdtool.execute(node, args, env, null, null, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
      String resultMsg = getOutput(result);
      Trace.out("Processed output : " + resultMsg);
      return resultMsg;
   }
   
   public boolean isSharedPath(String path, String node)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(path, "RHPHELPERUtil-isShared-path");
      Utils.assertInput(node, "RHPHELPERUtil-isShared-node");
      Trace.out("Checking if %s is shared ...", path);
      CommandResult result = null;
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("isSharedPath", Arrays.asList(new String[]{"null", path}));
         String[] env = getTraceEnvs(node);
         result = m_cmdtool.execute(node, args, env, !m_apiMode, null, m_asUser, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
      String resultMsg = getOutput(result);
      Trace.out("Processed output : " + resultMsg);
      // Boolean.valueOf is true only for "true", with case ignored. Any other output, null
      // included, gives false.
      return Boolean.valueOf(resultMsg);
   }
   
   public void copyDBs(String srcHome, String destHome, List<String> dbNames, String node)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(srcHome, "RHPHELPERUtil-copyDBs-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-copyDBs-destHome");
      // String.join throws NullPointerException on a null dbNames before assertInput runs. A list
      // such as ["orcl", "sales"] is joined to "orcl,sales".
      Utils.assertInput(String.join(",", dbNames), "RHPHELPERUtil-copyDBs-dbName");
      Utils.assertInput(node, "RHPHELPERUtil-copyDBs-node");
      Trace.out("Copying dbs files from %s to %s ...", new Object[]{srcHome, destHome});
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("-copydbs", Arrays.asList(new String[]{srcHome, destHome, String.join(",", dbNames)}));
         String[] env = getTraceEnvs(node);
         CommandResult result =
            m_cmdtool.execute(node, args, env, !m_apiMode, null, m_asUser, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void copyDBs(String srcHome, String destHome, List<String> dbNames, List<String> nodes)
         throws InvalidArgsException, CmdToolUtilException {
       copyDBs(srcHome, destHome, null, null, dbNames, nodes);
   }
   
   public void copyDBs(String srcHome, String destHome, String srcBaseHome, String dstBaseHome,
                       List<String> dbNames, List<String> nodes)
         throws InvalidArgsException, CmdToolUtilException {
      
      Utils.assertInput(srcHome, "RHPHELPERUtil-copyDBs2-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-copyDBs2-destHome");
      Utils.assertInput(String.join(",", dbNames), "RHPHELPERUtil-copyDBs2-dbName");
      Utils.assertInputNotNull(nodes, "RHPHELPERUtil-copyDBs2-nodes");
      // The home version is read only once, from the first node, and then kept for later calls. An
      // empty node list fails here with IndexOutOfBoundsException.
      if ( m_homeVer == null ) {
         // Home version not known yet: read it from SQL*Plus on the first node.
         SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home, m_uInfo);
         m_homeVer = sqlplusUtl.getSQLPLUSVersion(nodes.get(0), m_asUser);
      }
      // The trace environment is built for the first node and reused for every node in the loop.
      String[] env = getTraceEnvs(nodes.get(0));
      // Nodes are handled one at a time. A failure stops the loop after that node's counter is
      // released, and the remaining nodes are not processed.
      for ( String node : nodes ) {
         try {
            copyRHPHelperFiles(node);
            String[] args = null;
            // The extended argument form is used as soon as either base home is set.
            if (srcBaseHome == null && dstBaseHome == null) {
                Trace.out("Copying dbs files from %s to %s ...", new Object[]{srcHome, destHome});
                args = createArgs("-copydbs", Arrays.asList(new String[] {srcHome, destHome, String.join(",", dbNames)}));
            } else {
                Trace.out("Copying dbs files from %s to %s ...", new Object[]{srcBaseHome, dstBaseHome});
                args = createArgs("-copydbs", Arrays.asList(new String[] {srcHome, destHome, String.join(",", dbNames),
                                                                          srcBaseHome, dstBaseHome }));
            }
            CommandResult result = m_cmdtool.execute(node, args, env, !m_apiMode, null, m_asUser, true);
            isSuccess(result, node);
         } finally {
            deleteRHPHelperFiles(node);
         }
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void copyDBs(String srcHome, String destHome, String node)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(srcHome, "RHPHELPERUtil-copyDBs3-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-copyDBs3-destHome");
      Utils.assertInput(node, "RHPHELPERUtil-copyDBs3-node");
      Trace.out("Copying dbs files from %s to %s ...", new Object[]{srcHome, destHome});
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("-copydbs", Arrays.asList(new String[]{srcHome, destHome}));
         String[] env = getTraceEnvs(node);
         CommandResult result =
            m_cmdtool.execute(node, args, env, !m_apiMode, null, m_asUser, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void transfer(String srcPath, String[] nodeList, String[] destPath, String excludeListFile, String node)
         throws InvalidArgsException, CmdToolUtilException {
      String oracleHome = m_home;
      Utils.assertInputNotNull(nodeList, "RHPHELPERUtil-transfer-nodeList");
      Utils.assertInput(srcPath, "RHPHELPERUtil-transfer-srcPath");
      Utils.assertInputNotNull(destPath, "RHPHELPERUtil-transfer-destPath");
      Utils.assertInput(excludeListFile, "RHPHELPERUtil-transfer-excludeListFile");
      Utils.assertInput(node, "RHPHELPERUtil-transfer-node");
      Trace.out("Performing transfer of directory from " + srcPath);
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("-transfer",
                       Arrays.asList(new String[]{oracleHome, Utils.strArrToList(nodeList), srcPath,
                             Utils.strArrToList(destPath), excludeListFile}));
         String[] env = getTraceEnvs(node);
         // The environment is copied one slot larger so that ORACLE_HOME can be appended. For
         // example, two trace entries become three, the last being "ORACLE_HOME=/u01/db".
         env = Arrays.copyOf(env, env.length + 1);
         env[env.length - 1] = "ORACLE_HOME=" + oracleHome;
         // This form takes no timeout argument, unlike the five-argument transfer below.
         CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void transfer(String srcPath, String[] nodeList, String[] destPath, String node)
         throws InvalidArgsException, CmdToolUtilException {
      // Because the last argument is an int, this resolves to the timed overload with 36000 as the
      // timeout, not to the overload that takes an exclude list file.
      transfer(srcPath, nodeList, destPath, node, 36000);
   }
   
   public void transfer(String srcPath, String[] nodeList, String[] destPath, String node, int timeout)
         throws InvalidArgsException, CmdToolUtilException {
      String oracleHome = m_home;
      Utils.assertInputNotNull(nodeList, "RHPHELPERUtil-transfer-nodeList");
      Utils.assertInput(srcPath, "RHPHELPERUtil-transfer-srcPath");
      Utils.assertInputNotNull(destPath, "RHPHELPERUtil-transfer-destPath");
      Utils.assertInput(node, "RHPHELPERUtil-transfer-node");
      Trace.out("Performing transfer of directory from " + srcPath);
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("-transfer",
                       Arrays.asList(new String[]{m_home, Utils.strArrToList(nodeList), srcPath,
                             Utils.strArrToList(destPath)}));
         String[] env = getTraceEnvs(node);
         env = Arrays.copyOf(env, env.length + 1);
         env[env.length - 1] = "ORACLE_HOME=" + oracleHome;
         CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true,timeout);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   /**
    * This single-node form neither reads nor needs the home version.
    */
   public void mergeListeners(String srcHome, String destHome, String node)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(srcHome, "RHPHELPERUtil-mergeLsnr-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-mergeLsnr-destHome");
      Utils.assertInput(node, "RHPHELPERUtil-mergeLsnr-node");
      Trace.out("Merging lsnr files in %s and %s ...", new Object[]{srcHome, destHome});
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("-mergeListenerOra", Arrays.asList(new String[]{srcHome, destHome}));
         String[] env = getTraceEnvs(node);
         CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void mergeListeners(String srcHome, String destHome, List<String> nodes)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(srcHome, "RHPHELPERUtil-mergeLsnr2-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-mergeLsnr2-destHome");
      Utils.assertInputNotNull(nodes, "RHPHELPERUtil-mergeLsnr2-nodes");
      Trace.out("Merging lsnr files in %s and %s ...", new Object[]{srcHome, destHome});
      if ( m_homeVer == null ) {
         // Home version not known yet: read it from SQL*Plus on the first node.
         SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home, m_uInfo);
         m_homeVer = sqlplusUtl.getSQLPLUSVersion(nodes.get(0), m_asUser);
      }
      // The environment is built once from the first node and shared by every node.
      String[] env = getTraceEnvs(nodes.get(0));
      for ( String node : nodes ) {
         try {
            copyRHPHelperFiles(node);
            String[] args =
               createArgs("-mergeListenerOra", Arrays.asList(new String[]{srcHome, destHome}));
            CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
            isSuccess(result, node);
         } finally {
            deleteRHPHelperFiles(node);
         }
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void mergeSqlNet(String srcHome, String destHome, String node)
         throws InvalidArgsException, CmdToolUtilException {
       // The single node is wrapped in a list, so this path also reads the home version when it is
       // unset, unlike the single-node mergeListeners and mergeTNSNames.
       ArrayList<String> nList = new ArrayList<>(1);
       nList.add(node);
       mergeSqlNet(srcHome, destHome, nList);
   }
   
   public void mergeSqlNet(String srcHome, String destHome, List<String> nodes)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(srcHome, "RHPHELPERUtil-mergeSqlNet-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-mergeSqlNet-destHome");
      Utils.assertInputNotNull(nodes, "RHPHELPERUtil-mergeSqlNet-nodes");
      Trace.out("Merging sqlnet files in %s and %s ...", new Object[]{srcHome, destHome});
      if ( m_homeVer == null ) {
         // Home version not known yet: read it from SQL*Plus on the first node.
         SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home, m_uInfo);
         m_homeVer = sqlplusUtl.getSQLPLUSVersion(nodes.get(0), m_asUser);
      }
      String[] env = getTraceEnvs(nodes.get(0));
      // Nodes are processed in list order, and the first failure ends the run after that node's
      // counter is released.
      for ( String node : nodes ) {
         try {
            copyRHPHelperFiles(node);
            String[] args =
               createArgs("-mergeSqlNetOra", Arrays.asList(new String[]{srcHome, destHome}));
            CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
            isSuccess(result, node);
         } finally {
            deleteRHPHelperFiles(node);
         }
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void mergeTNSNames(String srcHome, String destHome, String node)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(srcHome, "RHPHELPERUtil-mergeTNS-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-mergeTNS-destHome");
      Utils.assertInput(node, "RHPHELPERUtil-mergeTNS-node");
      Trace.out("Merging tns files in %s and %s ...", new Object[]{srcHome, destHome});
      try {
         copyRHPHelperFiles(node);
         String[] args =
            createArgs("-mergeTNSNames", Arrays.asList(new String[]{srcHome, destHome}));
         String[] env = getTraceEnvs(node);
         CommandResult result =
            m_cmdtool.execute(node, args, env, !m_apiMode, null, m_asUser, true);
         isSuccess(result, node);
      } finally {
         deleteRHPHelperFiles(node);
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
   public void mergeTNSNames(String srcHome, String destHome, List<String> nodes)
         throws InvalidArgsException, CmdToolUtilException {
      Utils.assertInput(srcHome, "RHPHELPERUtil-mergeTNS2-srcHome");
      Utils.assertInput(destHome, "RHPHELPERUtil-mergeTNS2-destHome");
      Utils.assertInputNotNull(nodes, "RHPHELPERUtil-mergeTNS2-nodes");
      Trace.out("Merging tns files in %s and %s ...", new Object[]{srcHome, destHome});
      // The home version is read from the first node only when it is still unset. An empty list
      // throws IndexOutOfBoundsException here.
      if ( m_homeVer == null ) {
         // Home version not known yet: read it from SQL*Plus on the first node.
         SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home, m_uInfo);
         m_homeVer = sqlplusUtl.getSQLPLUSVersion(nodes.get(0), m_asUser);
      }
      String[] env = getTraceEnvs(nodes.get(0));
      for ( String node : nodes ) {
         try {
            copyRHPHelperFiles(node);
            String[] args =
               createArgs("-mergeTNSNames", Arrays.asList(new String[]{srcHome, destHome}));
            CommandResult result =
               m_cmdtool.execute(node, args, env, !m_apiMode, null, m_asUser, true);
            isSuccess(result, node);
         } finally {
            deleteRHPHelperFiles(node);
         }
      }
      Trace.out("Successfully executed rhphelper cmd");
   }
   
}
