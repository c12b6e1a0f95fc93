package oracle.cluster.cmdtools;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.util.Utils;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.trace.Trace;

/**
 * Each public method follows the same sequence. It copies the helper files to the target node,
 * runs one helper command there through m_cmdtool, checks the result, and then deletes the files
 * in a finally block. Output is parsed only after that. m_cmdtool starts as null and must be set
 * before any method is called.
 */
public class RHPHELPERUtil
{
  protected CmdToolUtil m_cmdtool = null;
  /**
   * m_home is passed as the first argument to the node-role, historical-node, stop-cluster and
   * stop-listener commands.
   */
  protected String m_home = null;
  protected String m_asUser = null;

  /***
  * Get cluster information
  */
  public Map<String,String> getClusterInfo(String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(node, "RHPHELPERUtil-getClusterInfo-node");
    Trace.out("Retrieving cluster info ...");
    // result is declared outside the try so it is still available after the finally block. The
    // helper files are removed whether execute or isSuccess throws, and parsing starts only once
    // they are gone.
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      String[] args = createArgs("-getClusterInfo", new ArrayList<String>());
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, 
                                 true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");
    Map<String,String> retval = new HashMap<String,String>();
    //process result
    String resultMsg = null;
    // Wrapping here means callers see output problems only as CmdToolUtilException.
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    // Every key is always put into the map. The keys match their tags, except ACFS_MOUNTS, which
    // is read from <ACFSMOUNTPTS>.
    Trace.out("output : %s", resultMsg);

    //CLUSTER_NAME = cluster name
    retval.put("CLUSTER_NAME",getValue(resultMsg,"<CLUSTER_NAME>","</CLUSTER_NAME>"));

    //CLUSTER_NODES = cluster nodes (comma separated)
    retval.put("CLUSTER_NODES",getValue(resultMsg,"<CLUSTER_NODES>",
                                       "</CLUSTER_NODES>"));

    //SCAN_NAME = scan name
    retval.put("SCAN_NAME",getValue(resultMsg,"<SCAN_NAME>","</SCAN_NAME>"));

    //SCAN_PORT = scan port
    retval.put("SCAN_PORT",getValue(resultMsg,"<SCAN_PORT>","</SCAN_PORT>"));

    //ASM_INSTANCES = asm instances (comma separated)
    retval.put("ASM_INSTANCES",getValue(resultMsg,"<ASM_INSTANCES>",
                                       "</ASM_INSTANCES>"));

    //ASM_NODES = asm nodes (comma separated)
    retval.put("ASM_NODES",getValue(resultMsg,"<ASM_NODES>","</ASM_NODES>"));

    //DISKGROUPS = diskgroups (comma separated)
    retval.put("DISKGROUPS",getValue(resultMsg,"<DISKGROUPS>","</DISKGROUPS>"));

    //ACFS_MOUNTS = acfs mounts (comma separated)
    retval.put("ACFS_MOUNTS",getValue(resultMsg,"<ACFSMOUNTPTS>",
                                       "</ACFSMOUNTPTS>"));

    //TIMEZONE = timezone
    retval.put("TIMEZONE",getValue(resultMsg,"<TIMEZONE>","</TIMEZONE>"));

    Trace.out("returning : %s", retval.toString());
    return retval;
  }

  /***
  * Create wallets and cred files on remote node
  */
  public void createWalletsOnRemoteNode(String node, String walletLoc,
                                        String dbHome, String sysPasswd)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(node, "RHPHELPERUtil-createWallets-node");
    Utils.assertInput(sysPasswd, "RHPHELPERUtil-createWallets-sysPasswd");
    Utils.assertInput(walletLoc, "RHPHELPERUtil-createWallets-walletLoc");
    Utils.assertInput(dbHome, "RHPHELPERUtil-createWallets-dbHome");
    
    // Only the location and node are traced. sysPasswd reaches the remote command as an ordinary
    // entry in args.
    Trace.out("Attempt to create wallets at location '%s' on remote node %s",
              walletLoc, node);

    try
    {
      //copy over files
      copyRHPHelperFiles(node);

      //prepare arguments
      List<String> inputArgs = Arrays.asList(walletLoc, dbHome, sysPasswd);
      // The argument order walletLoc, dbHome, sysPasswd is fixed, and the values follow the
      // -createWallets option.
      String[] args = createArgs("-createWallets", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, 
                                               true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    // This is reached only when isSuccess did not throw for the wallet command.
    Trace.out("Successfully executed rhphelper cmd to create wallet and creds");
    return;
  }

  /***
  * Get database details
  */
  public Map<String,String> getDatabaseDetails(String dbName, String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(dbName, "RHPHELPERUtil-getDBDetails-dbName");
    Utils.assertInput(node, "RHPHELPERUtil-getDBDetails-node");
    Trace.out("Retrieving info about DB %s ...", dbName);
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      //prepare args
      List<String> inputArgs = Arrays.asList(dbName);
      String[] args = createArgs("-getDatabaseDetails", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");
    Map<String,String> retval = new HashMap<String,String>();
    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    // DBSQLPATCH is read from the <SQLPATCH> tag, while all other keys match their tags. Every key
    // is put into the map whatever getValue returns for it.
    Trace.out("output : %s", resultMsg);

    //retval.get("DB_HOME") = oracle home path
    retval.put("DB_HOME",getValue(resultMsg,"<DB_HOME>","</DB_HOME>"));
    //retval.get("DB_TYPE") = oracle db type
    retval.put("DB_TYPE",getValue(resultMsg,"<DB_TYPE>","</DB_TYPE>"));
    //retval.get("DB_DOMAIN") = domain name
    retval.put("DB_DOMAIN",getValue(resultMsg,"<DB_DOMAIN>","</DB_DOMAIN>"));
    //retval.get("DB_USER") = database owner
    retval.put("DB_USER",getValue(resultMsg,"<DB_USER>","</DB_USER>"));
    //retval.get("DB_VERSION") = database version
    retval.put("DB_VERSION",getValue(resultMsg,"<DB_VERSION>","</DB_VERSION>"));
    //retval.get("DB_PWFILE") = pwfile location
    retval.put("DB_PWFILE",getValue(resultMsg,"<DB_PWFILE>","</DB_PWFILE>"));
    //retval.get("DB_NODES") = db nodes (comma separated)
    retval.put("DB_NODES",getValue(resultMsg,"<DB_NODES>","</DB_NODES>"));
    //retval.get("DB_INSTANCES") = db instances (comma separated)
    retval.put("DB_INSTANCES",getValue(resultMsg,"<DB_INSTANCES>","</DB_INSTANCES>"));
    //retval.get("DB_SERVICES") = db services (comma separated)
    retval.put("DB_SERVICES",getValue(resultMsg,"<DB_SERVICES>","</DB_SERVICES>"));
    //retval.get("DB_SERVICES_ENABLED") = db service status (comma separated)
    retval.put("DB_SERVICES_ENABLED",getValue(resultMsg,"<DB_SERVICES_ENABLED>","</DB_SERVICES_ENABLED>"));
    //retval.get("DBDATA_PATH") = db data path
    retval.put("DBDATA_PATH",getValue(resultMsg,"<DBDATA_PATH>","</DBDATA_PATH>"));
    //retval.get("DBDATA_ACFSMOUNT") = db data acfs mount
    retval.put("DBDATA_ACFSMOUNT",getValue(resultMsg,"<DBDATA_ACFSMOUNT>","</DBDATA_ACFSMOUNT>"));
    //retval.get("DBDATA_SNAP") = db data acfs snap name
    retval.put("DBDATA_SNAP",getValue(resultMsg,"<DBDATA_SNAP>","</DBDATA_SNAP>"));
    //retval.get("DBDATA_DG") = db data asm diskgroup
    retval.put("DBDATA_DG",getValue(resultMsg,"<DBDATA_DG>","</DBDATA_DG>"));
    //retval.get("DBRECOVERY_PATH") = db flash recovery path
    retval.put("DBRECOVERY_PATH",getValue(resultMsg,"<DBRECOVERY_PATH>","</DBRECOVERY_PATH>"));
    //retval.get("DBRECOVERY_ACFSMOUNT") = db flash recovery acfs mount
    retval.put("DBRECOVERY_ACFSMOUNT",getValue(resultMsg,"<DBRECOVERY_ACFSMOUNT>","</DBRECOVERY_ACFSMOUNT>"));
    //retval.get("DBRECOVERY_DG") = db flash recovery asm diskgroup
    retval.put("DBRECOVERY_DG",getValue(resultMsg,"<DBRECOVERY_DG>","</DBRECOVERY_DG>"));
    //retval.get("DBREDO_PATH") = db redo path
    retval.put("DBREDO_PATH",getValue(resultMsg,"<DBREDO_PATH>","</DBREDO_PATH>"));
    //retval.get("DBREDO_ACFSMOUNT") = db redo acfs mount
    retval.put("DBREDO_ACFSMOUNT",getValue(resultMsg,"<DBREDO_ACFSMOUNT>","</DBREDO_ACFSMOUNT>"));
    //retval.get("DBREDO_DG") = db redo asm diskgroup
    retval.put("DBREDO_DG",getValue(resultMsg,"<DBREDO_DG>","</DBREDO_DG>"));
    //retval.get("DBSQLPATCH") = sqlpatch flag
    retval.put("DBSQLPATCH",getValue(resultMsg,"<SQLPATCH>","</SQLPATCH>"));

    Trace.out("returning : %s", retval.toString());
    return retval;
  }

  /***
  * Get SIDB database details
  */
  public Map<String,String> getSIDBDetails(String dbSID, String dbHome,
                                           String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(dbSID, "RHPHELPERUtil-getSIDBDBDetails-dbSID");
    Utils.assertInput(dbHome, "RHPHELPERUtil-getSIDBDBDetails-dbHome");
    Utils.assertInput(node, "RHPHELPERUtil-getSIDBDBDetails-node");
    Trace.out("Retrieving info about SIDB with SID %s ...", dbSID);

    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      //prepare args
      List<String> inputArgs = Arrays.asList(dbSID, dbHome);
      // The SID comes before the home in the argument list.
      String[] args = createArgs("-getSIDBDetails", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");
    Map<String,String> retval = new HashMap<String,String>();
    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    Trace.out("output : %s", resultMsg);

    //retval.get("DB_DOMAIN") = domain name
    retval.put("DB_DOMAIN",getValue(resultMsg,"<DB_DOMAIN>","</DB_DOMAIN>"));

    Trace.out("returning : %s", retval.toString());
    return retval;
  }

  /***
  * Get configured instances map
  */
  public Map<String,String> getConfigInstances(String dbName, String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(dbName, "RHPHELPERUtil-getConfigInstances-dbName");
    Utils.assertInput(node, "RHPHELPERUtil-getConfigInstances-node");
    Trace.out("Retrieving info about DB %s ...", dbName);

    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      //prepare args
      List<String> inputArgs = Arrays.asList(dbName);
      String[] args = createArgs("-getConfigInstances", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");
    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    Trace.out("output : %s", resultMsg);

    Map<String, String> retval =  new HashMap<String, String>();
    //nodes (comma separated)
    String nodesStr = getValue(resultMsg,"<DB_NODES>","</DB_NODES>");
    //instance names (comma separated)
    String instStr = getValue(resultMsg,"<DB_INSTANCES>","</DB_INSTANCES>");

    // A null or blank node list yields an empty map, and DB_INSTANCES is then never split.
    if(nodesStr != null && !nodesStr.trim().isEmpty())
    {
      List<String> nodes = Arrays.asList(nodesStr.split(","));
      // Instances are paired with nodes by position. DB_INSTANCES must therefore list at least as
      // many entries as DB_NODES, in the same order. For example, "n1,n2" with "db1,db2" gives
      // {db1=n1, db2=n2}, keyed by instance name. If an instance name repeats, it keeps the last
      // node.
      List<String> insts = Arrays.asList(instStr.split(","));
      for(int i=0; i<nodes.size(); i++)
        retval.put(insts.get(i), nodes.get(i));
    }
   
    Trace.out("returning : %s", retval.toString());
    return retval;
  }

  /***
  * Get running instances map
  */
  public Map<String,String> getRunningInstances(String dbName, String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(dbName, "RHPHELPERUtil-getConfigInstances-dbName");
    Utils.assertInput(node, "RHPHELPERUtil-getConfigInstances-node");
    Trace.out("Retrieving info about DB %s ...", dbName);

    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      //prepare args
      List<String> inputArgs = Arrays.asList(dbName);
      String[] args = createArgs("-getRunningInstances", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");
    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    Trace.out("output : %s", resultMsg);

    Map<String, String> retval =  new HashMap<String, String>();
    //nodes (comma separated)
    String nodesStr = getValue(resultMsg,"<DB_NODES>","</DB_NODES>");
    //instance names (comma separated)
    String instStr = getValue(resultMsg,"<DB_INSTANCES>","</DB_INSTANCES>");

    // A null or blank node list returns an empty map without reading the instance list.
    if(nodesStr != null && !nodesStr.trim().isEmpty())
    {
      List<String> nodes = Arrays.asList(nodesStr.split(","));
      // This uses the same positional pairing as getConfigInstances: the i-th instance maps to the
      // i-th node, so DB_INSTANCES needs an entry for every node.
      List<String> insts = Arrays.asList(instStr.split(","));
      for(int i=0; i<nodes.size(); i++)
        retval.put(insts.get(i), nodes.get(i));
    }
   
    Trace.out("returning : %s", retval.toString());
    return retval;
  }
 
  /* is path on ACFS? */
  public boolean isPathOnACFS (String path, String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(path, "RHPHELPERUtil-isPathOnACFS-path");
    Utils.assertInput(node, "RHPHELPERUtil-isPathOnACFS-node");

    Trace.out("executing -isPathOnACFS ...");
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      //prepare args
      List<String> inputArgs = Arrays.asList(path);
      String[] args = createArgs("-isPathOnACFS", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");

    String resultMsg = getOutput(result);

    Trace.out("output : %s",resultMsg);
    // Boolean.valueOf returns true only for the text "true" in any letter case. Any other output,
    // including null, reads as false. Unlike the other methods, an InvalidArgsException from
    // getOutput reaches the caller unwrapped.
    return Boolean.valueOf(resultMsg);
  }

  /***
  * Get cluster name
  */
  public String getClusterName(String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(node, "RHPHELPERUtil-getClusterName-node");
    Trace.out("Retrieving cluster name ...");
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      // With no extra arguments, null is passed here, while getClusterInfo passes an empty list
      // instead.
      String[] args = createArgs("-getClusterName", null);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, null, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");

    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    Trace.out("Processed output : " +resultMsg);
    return resultMsg;
  }

  /***
  * Get value of any column in v$database for any given oracle sid and home
  */
  public String queryDatabaseTable(String oracleSID, String oracleHome,
                                   String columnName, String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(oracleSID, "RHPHELPERUtil-queryDatabaseTable-oracleSID");
    Utils.assertInput(oracleHome, "RHPHELPERUtil-queryDatabaseTable-oracleHome");
    Utils.assertInput(columnName, "RHPHELPERUtil-queryDatabaseTable-columnName");
    Utils.assertInput(node, "RHPHELPERUtil-queryDatabaseTable-node");
    Trace.out("Querying the value of " + columnName + " from v$database table on node " +
          node + " with oracle sid " + oracleSID + " and oracle home " + oracleHome);
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      //prepare args
      List<String> inputArgs = Arrays.asList(oracleSID, oracleHome, columnName);
      // columnName is passed through unchanged, and the raw output is returned as the column
      // value.
      String[] args = createArgs("-queryDatabaseTable", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");

    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    Trace.out("Processed output : " +resultMsg);
    return resultMsg;
  }

  /***
   * Get the cluster nodes and their respective roles
   */
  public Map<String,String> getClusterNodesRoles(String node)
          throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(node, "RHPHELPERUtil-getClusterNodes-Role");
    Trace.out("Retrieving cluster nodes roles...");
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      // m_home is sent as the only argument to the role query.
      String[] args = createArgs("-getClusterNodesRoles", Arrays.asList(m_home));
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }
    Trace.out("Successfully executed rhphelper cmd");
    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
    { Trace.out(e); throw new CmdToolUtilException(e); }
    Trace.out("Processed output : " +resultMsg);

    // result msg contains nodes with their roles
    // split the nodes separated by ','
    String[] nodeRoleArr = resultMsg.split(",");
    // Keys are node names. If a node appears twice, its last role wins.
    HashMap<String, String> returnMap = new HashMap<String, String>();
    //loop through the nodes split with ':'
    for(String nodeRole : nodeRoleArr) {
      // Only the first two colon-separated parts are used. "n1:HUB:x" maps n1 to HUB, and a bare
      // "n2" maps to "". Empty output gives one entry whose key and value are both empty.
      String[] nodeRoleSplit = nodeRole.split(":");
      // if there is a role then add it to the hash map
      // else add an empty string as role
      if(nodeRoleSplit.length > 1){
        returnMap.put(nodeRoleSplit[0], nodeRoleSplit[1]);
      } else {
        returnMap.put(nodeRoleSplit[0], "");
      }
    }
    Trace.out("Returning the filled hashmap");
    return returnMap;
  }

  /***
  * Get cluster nodes
  */
  public List<String> getClusterNodes(String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(node, "RHPHELPERUtil-getClusterNodes-node");
    Trace.out("Retrieving cluster nodes ...");
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      String[] args = createArgs("-getClusterNodes", null);
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");

    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
      { Trace.out(e); throw new CmdToolUtilException(e); }

    Trace.out("Processed output : " +resultMsg);
    // The list is copied into an ArrayList because Arrays.asList is fixed-size, which lets callers
    // add or remove entries. Entries are not trimmed, and empty output gives a list holding one
    // empty string.
    return new ArrayList<String>(Arrays.asList(resultMsg.split(",")));
  }

  /**
   * Get historical cluster nodes
   */
  public List<String> getHistoricalClusterNodes(String node)
          throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(node, "RHPHELPERUtil-getHistoricalClusterNodes-node");
    Trace.out("Retrieving historical cluster nodes ...");
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(node);
      String[] args = createArgs("-getHistoricalClusterNodes", Arrays.asList(m_home));
      String[] env = getTraceEnvs(node);
      //execute
      result = m_cmdtool.execute(node, args, env, null, null, true);
      isSuccess(result, node);
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");

    //process result
    String resultMsg = null;
    try { resultMsg = getOutput(result); } catch(InvalidArgsException e)
    { Trace.out(e); throw new CmdToolUtilException(e); }

    Trace.out("Processed output : " +resultMsg);
    // As in getClusterNodes, the copy is modifiable and entries are not trimmed. Empty output
    // yields a single empty string.
    return new ArrayList<String>(Arrays.asList(resultMsg.split(",")));
  }

  /***
  * stop cluster 
  */
  public void stopCluster(List<String> nodes)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(nodes, "RHPHELPERUtil-stopCluster-nodes");
    Trace.out("Stopping Cluster ...");
    // The trace environment is built once from the first node and reused for every node, so the
    // list needs at least one entry. Nodes are stopped one at a time. The first failure ends the
    // loop and later nodes are not touched, but removal of the failing node's files is still
    // attempted.
    String[] env = getTraceEnvs(nodes.get(0));
    for (String node : nodes) {
      Trace.out("Shutting down CRS stack on node " + node);
      try {
        //copy over files
        copyRHPHelperFiles(node);
        // The arguments are rebuilt for each node, but they always hold the same m_home.
        String[] args = createArgs("-stopCluster", Arrays.asList(m_home));
        //execute
        CommandResult result = m_cmdtool.execute(node, args, env, null, null, true);
        isSuccess(result, node);
      } finally {
        //delete files
        deleteRHPHelperFiles(node);
      }
    }
    Trace.out("Successfully executed rhphelper cmd for stopping Cluster");
  }

  /***
  * stop listener
  */
  public void stopListener(List<String> nodes)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(nodes, "RHPHELPERUtil-stopListener-nodes");
    Trace.out("Stopping listener ...");
    CommandResult result = null;
    try
    {
      //copy over files
      copyRHPHelperFiles(nodes.get(0));
      // The command runs on the first node only. The whole node list is handed over as a single
      // argument after m_home.
      String[] args = createArgs("-stopListener", Arrays.asList(m_home, 
                                 Utils.strListToList2(nodes)));
      String[] env = getTraceEnvs(nodes.get(0));
      //execute
      result = m_cmdtool.execute(nodes.get(0), args, env, null, null, true);
      isSuccess(result, nodes.get(0));
    }
    finally
    {
      //delete files
      deleteRHPHelperFiles(nodes.get(0));
    }

    Trace.out("Successfully executed rhphelper cmd");
    return;
  }

}
