package oracle.cluster.cmdtools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.ProgressListener;
import oracle.cluster.database.MoveDatabaseOptionalArgs;
import oracle.cluster.database.ServiceStopArgs;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.trace.Trace;

/**
 * Runs rhphelper commands for database, service and ZDU tasks on cluster nodes.
 */
public class RHPHELPERUtil
{
  // Command Tool to run rhphelper
  protected CmdToolUtil m_cmdtool = null;

  // Version of the home from which rhphelper will be run
  protected Version m_homeVer = null;

  // RemoteUserInfo used when the request is to be run on a remote node
  private RemoteUserInfo m_uInfo = null;

  // Name of the user used to execute rhphelper commands.
  // The rhphelper commands will be executed by the command tool as
  // this user.
  protected String m_asUser = null;

  // name of the local node
  protected String m_localNode = null;

  /**
   * Update TNS names for ZDU
   *
   * @param srcDB      Source database
   * @param snapDB     Snapshot database name
   * @param oraHome    Oracle Home to be used
   * @param scanName   Scan Name
   * @param scanPort   Scan Port
   * @param uid        UserID of the snapshot database resource
   * @param node       Node on which the command is to be executed
   */
  public void updateTnsnames4ZDU(String srcDB, String snapDB, String oraHome, String scanName,
                                 String scanPort, String uid, String node)
    throws InvalidArgsException, CmdToolUtilException
  {

    // sanity checks
    Utils.assertInput(srcDB, "RHPHELPERUtil-zduTNS-srcDB");
    Utils.assertInput(snapDB, "RHPHELPERUtil-zduTNS-snapDB");
    Utils.assertInput(oraHome, "RHPHELPERUtil-zduTNS-oraHome");
    Utils.assertInput(scanName, "RHPHELPERUtil-zduTNS-scanName");
    Utils.assertInput(scanPort, "RHPHELPERUtil-zduTNS-scanPort");
    Utils.assertInput(uid, "RHPHELPERUtil-zduTNS-uid");
    Utils.assertInput(node, "RHPHELPERUtil-zduTNS-node");

    Trace.out("updating tnsnames for ZDU ...");

    try
    {
      // copy files
      this.copyRHPHelperFiles(node);
      // Run the command
      String[] args = createArgs("-updateTnsnames4ZDU",
                                 Arrays.asList(srcDB, snapDB,
                                               oraHome, scanName, scanPort, uid));
      String[] env = getTraceEnvs(node);
      CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      // The helper files are removed even if the copy or the command throws. The copy sits inside
      // the try so that a partial copy is also cleaned up.
      this.deleteRHPHelperFiles(node);
    }
    Trace.out("Successfully executed rhphelper cmd");
  }

  /**
   * Move databases to the destination home
   *
   * @param dbNames    Databases
   * @param destHome   Destination Home
   * @param mvDBargs   holds all the move database optional args
   * @param node       Node from which this method is to be invoked
   */
  public void moveDatabase(List<String> dbNames,
                           String destHome,
                           MoveDatabaseOptionalArgs mvDBargs,
                           String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    // sanity checks
    Utils.assertInputNotNull(dbNames, "RHPHELPERUtil-moveDB-dbNames");
    Utils.assertInputNotNull(mvDBargs, "RHPHELPERUtil-moveDB-mvDbargs");
    Utils.assertInput(node, "RHPHELPERUtil-moveDB-node");

    Trace.out("Moving databases %s ...", dbNames.toString());

    try
    {
      // copy files
      this.copyRHPHelperFiles(node);

      // Retrieve relevant arguments from the mvDBargs object
      StopOptions stopOpt = mvDBargs.getStopOption();
      Boolean isDisconnect = mvDBargs.getDisconnectOption();
      Boolean isNoreplay = mvDBargs.getNoreplayOption();
      // A null nonrolling option counts as false, which means a rolling move that passes the node.
      boolean isNonrolling =
        (mvDBargs.getNonrollingOption() != null)
          && mvDBargs.getNonrollingOption();


      // The disconnect option is not supported in homes prior to 11.2
      if ((isDisconnect != null) && (Version.isPre112(m_homeVer)))
      {
        // Only the presence of the option is tested, so even an explicit false disconnect is
        // rejected for a pre-11.2 home.
        throw new CmdToolUtilException (PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
            new Object[] {"RHPHELPERUtil-moveDB-err1"});
      }
      // The noreplay option is not supported in versions prior 12c Oracle Home
      if ((isNoreplay != null) && (Version.isPre12c(m_homeVer)))
      {
        // As with disconnect, any non-null noreplay value, true or false, is rejected for a
        // pre-12c home.
        throw new CmdToolUtilException (PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
            new Object[] {"RHPHELPERUtil-moveDB-err2"});
      }

      ProgressListener plsnr = mvDBargs.getProgressListener();
      
      // The arguments are positional: databases, destination home, listener, node, stop option,
      // disconnect, noreplay. Every slot is always filled, with "NOT_SPECIFIED" as the
      // placeholder, so that the positions never shift.
      List<String>  args = new ArrayList<String>();
      args.add(Utils.strListToList2(dbNames));
      // A null destination home is sent as the placeholder, not as an empty argument.
      args.add((destHome != null) ? destHome : "NOT_SPECIFIED");
      if(plsnr != null)
      {
        String plsnrArg = null;

        // The listener argument is host:port, with ":uid" appended when an operation UID is set.
        // For example, host "h1", port 4000 and UID "op7" give "h1:4000:op7".
        if (plsnr.getListenerOpUID() != null)
          plsnrArg = plsnr.getListenerHost() + ":" +
                     Integer.toString(plsnr.getListenerPort()) + ":" +
                     plsnr.getListenerOpUID();
        else
          plsnrArg = plsnr.getListenerHost() + ":" +
                     Integer.toString(plsnr.getListenerPort());
        
        args.add(plsnrArg);
      }
      else
        args.add("NOT_SPECIFIED");

      // The node is not specified for a non-rolling move
      args.add(isNonrolling ? "NOT_SPECIFIED" : node);
      args.add((stopOpt == null) ? "NOT_SPECIFIED" : stopOpt.toString());
      args.add((isDisconnect == null) ? "NOT_SPECIFIED" :
                                        Boolean.toString(isDisconnect.booleanValue()));
      // The flag is passed as "true" or "false"; a null flag is passed as the placeholder.
      args.add((isNoreplay== null) ? "NOT_SPECIFIED" :
        Boolean.toString(isNoreplay.booleanValue()));

      String[] argsArr = createArgs("-moveDatabase", args);
      String[] env = getTraceEnvs(node);
      CommandResult result = m_cmdtool.execute(node, argsArr, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      this.deleteRHPHelperFiles(node);
    }

    Trace.out("Successfully executed rhphelper cmd");
  }

  /**
   * Start databases on the given node
   *
   * @param dbNames Databases
   * @param node Node on which the databases are to be started
   * @param isGlobal Flag to indicate if request is for all nodes
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  public void startDatabases(List<String> dbNames, String node, boolean isGlobal)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(node, "RHPHELPERUtil-startDBs-node");
    Utils.assertInputNotNull(dbNames, "RHPHELPERUtil-startDBs-dbNames");
    // The single node is wrapped in a one-element list, so it is both the node list and, for
    // remote runs, the node the command runs on.
    internalStartDatabases(dbNames, Arrays.asList(node), isGlobal);
  }

  /**
   * Start all databases on the given list of nodes
   *
   * @param nodes List of nodes
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  public void startDatabases(List<String> nodes)
    throws InvalidArgsException, CmdToolUtilException
  {
    // A null database list means all databases on the given nodes.
    internalStartDatabases(null, nodes, false);
  }

  /**
   * Start specified databases on the given list of nodes
   *
   * @param dbNames Databases
   * @param nodes List of nodes
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  public void startDatabases(List<String> dbNames, List<String> nodes)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(dbNames, "RHPHELPERUtil-startDBs-dbNames");
    internalStartDatabases(dbNames, nodes, false);
  }

  /**
   * Return the arguments for the startDatabases rhphelper command
   *
   * @param dbNames Databases
   * @param nodes List of nodes
   * @param isGlobal Boolean indicating whether to start databases cluster wide
   *
   * @return List of arguments
   */
  protected List<String> getStartDatabasesArgs(List<String> dbNames, List<String> nodes,
       boolean isGlobal)
  {
    List<String> args = new ArrayList<String>();
    // A null dbNames list means all databases on the nodes and is sent as "NOT_SPECIFIED". The
    // arguments are the database list followed by the node list.
    args.add((dbNames != null) ? Utils.strListToList2(dbNames) : "NOT_SPECIFIED");
    // For a cluster-wide request the node list is replaced by the placeholder. The nodes are still
    // used to pick where the command runs.
    args.add(isGlobal ? "NOT_SPECIFIED" : Utils.strListToList2(nodes));

    return args;
  }

  /**
   * Start databases on the given nodes
   *
   * @param dbNames  Databases, can be NULL if all databases
   *                 on these nodes are to be started
   * @param nodes    List of nodes
   * @param isGlobal Boolean to indicate whether request is for
   *                 all nodes or not
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  protected void internalStartDatabases(List<String> dbNames, List<String> nodes,
      boolean isGlobal)
      throws InvalidArgsException, CmdToolUtilException
  {
    // sanity checks
    Utils.assertInputNotNull(nodes, "RHPHELPERUtil-startDBs-nodes");

    // The database names are traced only when a list is given. A null list stands for all
    // databases and is not traced.
    if (dbNames != null)
    {
      Trace.out("starting databases %s ...", dbNames.toString());
      Trace.out("starting instances of databases %s on nodes %s ...",
                dbNames.toString(), Utils.strListToList2(nodes));
    }
    try
    {
      // copy files, if needed
      this.copyRHPHelperFiles((m_uInfo != null) ? nodes.get(0) : m_localNode);

      List<String> args = getStartDatabasesArgs(dbNames, nodes, isGlobal);
      Trace.out("arguments: " + Arrays.asList(args).toString());
      String[] argsArr = createArgs("-startDatabases", args);

      String[] env = getTraceEnvs((m_uInfo != null) ? nodes.get(0) : m_localNode);
      CommandResult result = null;

      // The command runs locally only when no remote user info is set and the current user already
      // is m_asUser. Otherwise it runs on the first listed node as m_asUser, so nodes must then
      // hold at least one entry.
      if ((m_uInfo == null) &&
          (Utils.getCurrentUser().equals(m_asUser)))
        result = m_cmdtool.executeLocally(argsArr, env);
      else
        result = m_cmdtool.execute(nodes.get(0), argsArr, env, null, m_asUser, true);
      isSuccess(result, ((m_uInfo != null) ? nodes.get(0) : m_localNode));

    }
    finally
    {
      // The delete runs even when the command or the copy fails, so no helper files stay on the
      // chosen node.
      this.deleteRHPHelperFiles((m_uInfo != null) ? nodes.get(0) : m_localNode);
    }
    Trace.out("Successfully started databases");
  }

  /**
  * stop databases on the given node
  *
  * @param dbNames Databases, can be NULL if all databases on these nodes are to be stopped
  * @param node Node on which the databases are to be stopped
  * @param isGlobal Flag to indicate if request is for all nodes
  *
  * @throws InvalidArgsException
  * @throws CmdToolUtilException
  *
  */
  public void stopDatabases(List<String> dbNames, String node, boolean isGlobal)
  throws InvalidArgsException, CmdToolUtilException
  {
    // No stop option is given, so the stop option slot is sent as "NOT_SPECIFIED".
    internalStopDatabases(dbNames, Arrays.asList(node), null, isGlobal);
  }

  /**
  * stop databases on the given node
  *
  * @param dbNames Databases, can be NULL if all databases on these nodes are to be stopped
  * @param node Node on which the databases are to be stopped
  * @param stopOption Stop option
  * @param isGlobal Flag to indicate if request is for all nodes
  *
  * @throws InvalidArgsException
  * @throws CmdToolUtilException
  *
  */
  public void stopDatabases(List<String> dbNames, String node, StopOptions stopOption,
      boolean isGlobal)
  throws InvalidArgsException, CmdToolUtilException
  {
    internalStopDatabases(dbNames, Arrays.asList(node), stopOption, isGlobal);
  }

  /**
   * Stop databases on the given nodes
   *
   * @param dbNames  Databases, can be NULL if all databases
   *                 on these nodes are to be stopped
   * @param nodes    List of nodes
   * @param stopOption Stop option
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  public void stopDatabases(List<String> dbNames, List<String> nodes,
      StopOptions stopOption)
    throws InvalidArgsException, CmdToolUtilException
  {
    internalStopDatabases(dbNames, nodes, stopOption, false);
  }

  /**
   * stop all databases on the given list of nodes
   *
   * @param nodes List of nodes
   * @param stopOption Stop option
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  public void stopDatabases(List<String> nodes, StopOptions stopOption)
    throws InvalidArgsException, CmdToolUtilException
  {
    // A null database list means all databases on the given nodes.
    internalStopDatabases(null, nodes, stopOption, false);
  }

  /**
   * Return the arguments for the stopDatabases rhphelper command
   *
   * @param dbNames Databases
   * @param nodes List of nodes
   * @param stopOption Stop option
   * @param isGlobal Boolean indicating whether to stop databases cluster wide 
   *
   * @return List of arguments
   */
  protected List<String> getStopDatabasesArgs(List<String> dbNames, List<String> nodes, StopOptions stopOption, boolean isGlobal)
  {
    List<String> args = new ArrayList<String>();
    // The positional order is databases, nodes, stop option, and a subclass override must keep it.
    // A null in any slot becomes "NOT_SPECIFIED".
    args.add((dbNames != null) ? Utils.strListToList2(dbNames) : "NOT_SPECIFIED");
    args.add(isGlobal ? "NOT_SPECIFIED" : Utils.strListToList2(nodes));
    // The stop option is passed in its toString form.
    args.add((stopOption == null) ? "NOT_SPECIFIED" : stopOption.toString());

    return args;
  }
  /**
   * Stop databases on the given nodes
   *
   * @param dbNames  Databases, can be NULL if all databases
   *                 on these nodes are to be stopped
   * @param nodes    List of nodes
   * @param stopOption Stop option
   * @param isGlobal A flag to indicate if request is for all nodes
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  protected void internalStopDatabases(List<String> dbNames, List<String> nodes,
      StopOptions stopOption, boolean isGlobal)
    throws InvalidArgsException, CmdToolUtilException
  {     
    // sanity checks
    Utils.assertInputNotNull(nodes, "RHPHELPERUtil-stopDBs-node");

    if (dbNames != null)
      Trace.out("stopping instances of databases %s on nodes %s ...",
                dbNames.toString(), Utils.strListToList2(nodes));

    try
    {
      // copy files, if needed
      this.copyRHPHelperFiles((m_uInfo != null) ? nodes.get(0) : m_localNode);

      List<String> args = getStopDatabasesArgs(dbNames, nodes, stopOption, isGlobal);
      Trace.out("arguments: " + Arrays.asList(args).toString());
      String[] argsArr = createArgs("-stopDatabases", args);
      String[] env = getTraceEnvs((m_uInfo != null) ? nodes.get(0) : m_localNode);
      CommandResult result = null;

      // This uses the same local-or-remote rule as internalStartDatabases. The remote path needs
      // at least one entry in nodes.
      if ((m_uInfo == null) &&
          (Utils.getCurrentUser().equals(m_asUser)))
        result = m_cmdtool.executeLocally(argsArr, env);
      else
        result = m_cmdtool.execute(nodes.get(0), argsArr, env, null, m_asUser, true);

      isSuccess(result, ((m_uInfo != null) ? nodes.get(0) : m_localNode));
    }
    finally
    {
      this.deleteRHPHelperFiles((m_uInfo != null) ? nodes.get(0) : m_localNode);
    }
    Trace.out("Successfully stopped databases");
  }
  
  /**
   * Start services on a given node
   *
   * @param resNames     List of service resource names
   * @param node         Node on which the service is to be started
   * @param isGlobal     flag to indicate if request is for all nodes
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   *
   */
  public void startServices(List<String> resNames, String node, boolean isGlobal)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(resNames, "RHPHELPERUtil-startSvcs-resNames");
    Utils.assertInput(node, "RHPHELPERUtil-startSvcs-node");

    Trace.out("starting services %s ...", resNames.toString());
    try
    {
      // copy files
      this.copyRHPHelperFiles(node);

      List<String> args = new ArrayList<String>();
      args.add(Utils.strListToList2(resNames));
      args.add(isGlobal ? "NOT_SPECIFIED" : node);
      String[] argsArr = createArgs("-startServices", args);
      String[] env = getTraceEnvs(node);
      CommandResult result = m_cmdtool.execute(node, argsArr, env, null, m_asUser, true);
      isSuccess(result, node);
    }
    finally
    {
      this.deleteRHPHelperFiles(node);
    }
    Trace.out("Successfully started services");
  }

  /**
   * Check if a service or a list of services exist on a given node
   *
   * @param node         Node on which the service is to be checked
   * @param serviceNames List of services
   *
   * @return the processed output of the command
   */
  public String checkServices(String node, List<String> serviceNames)
    throws InvalidArgsException, CmdToolUtilException
  {
    // sanity checks
    Utils.assertInput(node, "RHPHELPERUtil-checkServices-node");
    // The service list must be non-null; it is sent to the command as a single joined argument.
    Utils.assertInputNotNull(serviceNames, "RHPHELPERUtil-checkServices-serviceNames");

    String serviceNamesStr = Utils.strListToList2(serviceNames);

    Trace.out("Checking if services %s exist on node %s", serviceNamesStr, node);
    CommandResult result = null;
    try
    {
      this.copyRHPHelperFiles(node);
      String[] args = createArgs("-checkServices", Arrays.asList(serviceNamesStr));
      String[] env = getTraceEnvs(node);
      // This passes null instead of m_asUser as the user argument, unlike the other remote runs in
      // this class.
      result = m_cmdtool.execute(node, args, env, null, null, true);
      isSuccess(result, node);
    }
    finally
    {
      this.deleteRHPHelperFiles(node);
    }
    Trace.out("Successfully executed rhphelper cmd");
    // The output is read only after the success check has passed and the helper files have been
    // deleted.
    String resultMsg = getOutput(result);
    Trace.out("Processed output : " + resultMsg);
    return resultMsg;
  }

  /**
   * relocate services of all databases from the given nodes.
   *
   * @param stopArgs    Arguments for service stop and relocation
   * @param nodes       List of nodes from which services are relocated
   *
   * @return Map<String,String> built from the "key:value" pairs of the
   *                            command output
   */
  public Map<String,String> relocateServices(ServiceStopArgs stopArgs,
      List<String> nodes)
    throws InvalidArgsException, CmdToolUtilException
  {
    // A null database list means the services of all databases on the nodes are relocated.
    return(internalRelocateServices(null, stopArgs, nodes));
  }
  
  /**
   * relocate services for a given list of databases from the given nodes.
   *
   * @param dbNames     List of databases whose services should be
   *                    relocated
   * @param stopArgs    Arguments for service stop and relocation
   * @param nodes       List of nodes from which services are relocated
   *
   * @return Map<String,String> built from the "key:value" pairs of the
   *                            command output
   */
  public Map<String,String> relocateServices(List<String> dbNames,
      ServiceStopArgs stopArgs,
      List<String> nodes)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(dbNames, "RHPHELPERUtil-reloSvcs-dbNames");
    return(internalRelocateServices(dbNames, stopArgs, nodes));
  }
  
  /**
   * Relocate services for a given list of databases from the given nodes.
   *
   * @param dbNames     List of databases whose services should be
   *                    relocated, or null if relocate on all databases on
   *                    the node is to be performed
   * @param stopArgs    Arguments for service stop and relocation
   * @param nodes       List of nodes from which services are relocated
   *
   * @return Map<String,String> built from the "key:value" pairs of the
   *                            command output
   */
  private Map<String,String> internalRelocateServices(List<String> dbNames,
      ServiceStopArgs stopArgs,
      List<String> nodes)
    throws InvalidArgsException, CmdToolUtilException
  {
    // Both stopArgs and nodes are required. A null dbNames list means the services of all
    // databases on the nodes.
    Utils.assertInputNotNull(stopArgs, "RHPHELPERUtil-reloSvcs-stopArgs");
    Utils.assertInputNotNull(nodes, "RHPHELPERUtil-reloSvcs-nodes");
    
    if (dbNames != null)
      Trace.out("relocating services of databases %s from node %s ...",
                dbNames.toString(), Utils.strListToList2(nodes));

    CommandResult result = null;
    try
    {
      // copy files
      this.copyRHPHelperFiles(((m_uInfo != null) ? nodes.get(0) : m_localNode));
      
      Boolean isDisconnect = (stopArgs == null)?null:stopArgs.getDisconnectOpt();
      Boolean isNoreplay   = (stopArgs == null)?null:stopArgs.getNoreplay();
      Integer drainTimeout = (stopArgs == null)?null:stopArgs.getDrainTimeout();

      List<String> args = new ArrayList<String>();
      if (dbNames != null)
        args.add(Utils.strListToList2(dbNames));
      else
        args.add("NOT_SPECIFIED");

      // Unlike stopServices, relocation has no cluster-wide flag; the node list is always sent.
      args.add(Utils.strListToList2(nodes));
      args.add((isDisconnect == null) ? "NOT_SPECIFIED" :
                                       Boolean.toString(isDisconnect.booleanValue()));
      args.add((isNoreplay == null) ? "NOT_SPECIFIED" :
                                     Boolean.toString(isNoreplay.booleanValue()));
      // The drain timeout is sent as a decimal string, so 30 becomes "30".
      args.add((drainTimeout == null) ? "NOT_SPECIFIED" :
                                        Integer.toString(drainTimeout.intValue()));
      Trace.out("arguments: " + Arrays.asList(args).toString());
      String[] argsArr = createArgs("-relocateServices", args);
      String[] env = getTraceEnvs(((m_uInfo != null) ? nodes.get(0) : m_localNode));

      // Without remote user info this always runs locally as the current process user, whatever
      // m_asUser holds. startDatabases and stopDatabases also check that the current user matches
      // m_asUser.
      if (m_uInfo == null)
        result = m_cmdtool.executeLocally(argsArr, env);
      else
        result = m_cmdtool.execute(nodes.get(0), argsArr, env, null, m_asUser, true);

      isSuccess(result, ((m_uInfo != null) ? nodes.get(0) : m_localNode));
    }
    finally
    {
      this.deleteRHPHelperFiles(((m_uInfo != null) ? nodes.get(0) : m_localNode));
    }

    // When the output is null or empty, an empty map is returned, never null.
    Map<String,String> retval = new HashMap<String,String>();
    String resultMsg = null;
    try
    {
      resultMsg = getOutput(result);
    }
    catch (InvalidArgsException e)
    {
      Trace.out("failed to get output of 'rhphelper -relocateServices' : %s", e.getMessage());
      // An output-parsing failure is rethrown as CmdToolUtilException, so callers see the same
      // exception type as for a failed command run.
      throw new CmdToolUtilException (e);
    }
    Trace.out("Processed output : %s", resultMsg);

    if ((resultMsg != null) && (!resultMsg.isEmpty()))
    {
      // The output is a comma-separated list of "key:value" pairs. For example,
      // "db1:ok,db2:failed" becomes {db1=ok, db2=failed}.
      List<String> outputVals = new ArrayList<String>(Arrays.asList(resultMsg.split(",")));
      for (String elem : outputVals)
      {
        String[] vals = elem.split(":");
        // Each element must hold a colon. The text before the first colon is the key and the text
        // after it is the value; anything after a second colon is dropped. A repeated key keeps
        // the value of its last element.
        retval.put(vals[0], vals[1]);
      }
      Trace.out("returning Map : %s", retval.toString());
      return retval;
    }

    return retval;
  }

  /**
   * relocate services for a given list of databases from a given node.
   *
   * @param dbNames      List of databases
   * @param stopArgs     Arguments for service stop and relocation
   * @param node         Node from which services are relocated
   *
   * @return Map<String,String> built from the "key:value" pairs of the
   *                            command output
   */
  public Map<String,String> relocateServices(List<String> dbNames,
                                             ServiceStopArgs stopArgs,
                                             String node)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(dbNames, "RHPHELPERUtil-relSvcs-dbNames");
    Utils.assertInputNotNull(stopArgs, "RHPHELPERUtil-relSvcs-stopArgs");
    Utils.assertInput(node, "RHPHELPERUtil-relSvcs-node");
    
    Trace.out("relocating services of databases %s from node %s ...", dbNames.toString(),
              node);
    return (internalRelocateServices(dbNames, stopArgs, Arrays.asList(node)));
  }

  /**
   * Stop services of a given list of databases running on a
   * given node.
   *
   * @param dbNames     List of databases whose services should be
   *                    stopped
   * @param stopArgs    Arguments for service stop
   * @param node        Node from which the DBs' services should be stopped
   * @param isGlobal    flag to indicate if request is for all nodes
   *
   */
  public void stopServices(List<String> dbNames,
                           ServiceStopArgs stopArgs,
                           String node, boolean isGlobal)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(dbNames, "RHPHELPERUtil-stopSvcs-dbNames");
    Utils.assertInput(node, "RHPHELPERUtil-stopSvcs-node");
    
    Trace.out("stopping services of databases %s on node %s ...", dbNames.toString(),
              node);
    // The single node becomes a one-entry list; the command runs on it when remote user info is
    // set.
    List<String> nodes = new ArrayList<String>();
    nodes.add(node);
    stopServices(dbNames, stopArgs, nodes, isGlobal);
  }

  /**
   * For all databases' services running on the specified list of nodes,
   * stop the corresponding services running on the nodes.
   *
   * @param  stopArgs  An object encapsulating the arguments related to
   *                   stopping the services
   *
   * @param  nodes The list of nodes on which the database services need to
   *               be stopped.
   *
   * @param isGlobal A flag to indicate if request is for all nodes
   *
   * @return Map<String,String> built from the "key:value" pairs of the
   *                            command output
   *
   *
   * @throws InvalidArgsException
   * @throws CmdToolUtilException
   */
  public Map<String,String> stopServices(ServiceStopArgs stopArgs,
                                         List<String> nodes,
                                         boolean isGlobal)
    throws InvalidArgsException, CmdToolUtilException
  {
    // A null database list means the services of all databases on the nodes are stopped.
    return (internalStopServices(null, stopArgs, nodes, isGlobal));
  }
  
  /**
   * The database list must be non-null here. To stop the services of all databases, use the
   * overload without dbNames.
   */
  public Map<String,String> stopServices(List<String> dbNames, 
                                         ServiceStopArgs stopArgs,
                                         List<String> nodes,
                                         boolean isGlobal)
    throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInputNotNull(dbNames, "RHPHELPERUtil-stopSvcs-dbNames");
    
    return (internalStopServices(dbNames, stopArgs, nodes, isGlobal));
  }

  /**
   * Stop services of a given list of databases running on a
   * given list of nodes. If no database is specified, all databases'
   * services running on the nodes are stopped.
   *
   * @param dbNames  List of databases whose services should be
   *                 stopped, or null to stop all databases' services
   * @param stopArgs An object encapsulating the arguments related to
   *                 stopping the services
   * @param nodes    The list of nodes on which the database services
   *                 need to be stopped.
   *
   * @param isGlobal A flag to indicate if request is for all nodes
   *
   * @return Map<String,String> built from the "key:value" pairs of the
   *                            command output
   *
   */
  public Map<String,String> internalStopServices(List<String> dbNames, 
                                                 ServiceStopArgs stopArgs,
                                                 List<String> nodes,
                                                 boolean isGlobal)
    throws InvalidArgsException, CmdToolUtilException
  {
    // stopArgs is required, but any of its options may be null; each null option is sent as
    // "NOT_SPECIFIED".
    Utils.assertInputNotNull(stopArgs, "RHPHELPERUtil-stopSvcs-stopArgs");
    Utils.assertInputNotNull(nodes, "RHPHELPERUtil-stopSvcs-node");
    
    CommandResult result = null;
    try
    {
      // copy files
      this.copyRHPHelperFiles(((m_uInfo != null) ? nodes.get(0) : m_localNode));
      
      Boolean isDisconnect = stopArgs.getDisconnectOpt();
      Boolean isNoreplay   = stopArgs.getNoreplay();
      Integer drainTimeout = stopArgs.getDrainTimeout(); 

      // args
      List<String> args = new ArrayList<String>();
      if (dbNames != null)
        args.add(Utils.strListToList2(dbNames));
      else
        args.add("NOT_SPECIFIED");

      // The arguments are databases, nodes, disconnect, noreplay and drain timeout. For a
      // cluster-wide stop the node slot holds the placeholder.
      args.add(isGlobal ? "NOT_SPECIFIED" : Utils.strListToList2(nodes));
      args.add((isDisconnect == null) ? "NOT_SPECIFIED" : Boolean.toString(isDisconnect.booleanValue()));
      args.add((isNoreplay == null) ? "NOT_SPECIFIED" : Boolean.toString(isNoreplay.booleanValue()));
      // The drain timeout is passed as its decimal value, for example 120 → "120"; a null timeout
      // is passed as the placeholder.
      args.add((drainTimeout == null) ? "NOT_SPECIFIED" : Integer.toString(drainTimeout.intValue()));

      String[] argsArr = createArgs("-stopServices", args);
      Trace.out("arguments: " + Arrays.asList(argsArr).toString());
      
      // Run the command
      String[] env = getTraceEnvs(((m_uInfo != null) ? nodes.get(0) : m_localNode));
      // The same rule as in internalRelocateServices applies: with no remote user info the command
      // runs locally and m_asUser is not used.
      if (m_uInfo == null)
        result = m_cmdtool.executeLocally(argsArr, env);
      else
        result = m_cmdtool.execute(nodes.get(0), argsArr, env, null, m_asUser, true);
      
      isSuccess(result, ((m_uInfo != null) ? nodes.get(0) : m_localNode));
    }
    finally
    {
      this.deleteRHPHelperFiles(((m_uInfo != null) ? nodes.get(0) : m_localNode));
    }

    Map<String,String> retval = new HashMap<String,String>();
    String resultMsg = null;
    try
    {
      resultMsg = getOutput(result);
    }
    catch (InvalidArgsException e)
    {
      Trace.out("failed to get output of 'rhphelper -stopServices' : %s", e.getMessage());
      throw new CmdToolUtilException (e);
    }
    Trace.out("Processed output : %s", resultMsg);

    // A null or empty output gives an empty map rather than null.
    if ((resultMsg != null) && (!resultMsg.isEmpty()))
    {
      // The output has the form "key:value,key:value"; "a:1,b:2" yields {a=1, b=2}.
      List<String> outputVals = new ArrayList<String>(Arrays.asList(resultMsg.split(",")));
      for (String elem : outputVals)
      {
        String[] vals = elem.split(":");
        // Each pair is split at its first colon and the text after a second colon is dropped. For
        // example, "svc1:db1:x" maps svc1 to db1. A repeated key keeps its last value.
        retval.put(vals[0], vals[1]);
      }
      Trace.out("returning Map : %s", retval.toString());
      return retval;
    }

    return retval;
  }
}
