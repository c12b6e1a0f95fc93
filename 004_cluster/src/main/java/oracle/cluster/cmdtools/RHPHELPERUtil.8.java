package oracle.cluster.cmdtools;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.database.ServiceStopArgs;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.InstallException;
import oracle.cluster.remote.ExecCommandNoUserEq;
import oracle.cluster.remote.ExecException;
import oracle.cluster.remote.RemoteArgs;
import oracle.cluster.remote.RemoteFactory;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.util.ClusterUtil;

/**
 * Runs rhphelper commands on cluster nodes. Each call copies the helper files to the node that
 * runs it, executes there, and deletes them again in a finally block, so a failed run still cleans
 * up.
 */
public class RHPHELPERUtil {
    protected CmdToolUtil m_cmdtool = null;
    protected String m_home = null;
    private RemoteUserInfo m_uInfo = null;
    protected String m_asUser = null;
    private boolean m_isOsconfigOp = false;
    private String m_trcDir = null;
    protected String m_localNode = null;
    private static final String FSEP = System.getProperty("file.separator");

    public enum CacheStatus {
        NOT_STARTED,
        IN_PROGESS,
        COMPLETE
    }

    public Map<String,List<String>> getRunningNodes(String node) throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(node, "RHPHELPERUtil-getRunNodes-node");
        Trace.out("Running getRunningNodes ...");
        Map<String, List<String>> retval = new HashMap<String, List<String>>();
        CommandResult result = null;
        try {
            copyRHPHelperFiles(node);
            String[] argsArr = createArgs("-getRunningNodes", Arrays.asList(m_home));
            String[] env = getTraceEnvs(node);
            // This always runs through execute on 'node', whatever m_uInfo is.
            result = m_cmdtool.execute(node, argsArr, env, null ,  m_asUser , true);
            isSuccess(result, node);
        } finally {
            deleteRHPHelperFiles(node);
        }
        // Output is parsed only after the helper files are deleted. A failed run has already
        // thrown from isSuccess.
        String resultMsg = null;
        try {
            resultMsg = getOutput(result);
            
        } catch (InvalidArgsException e) {
            Trace.out("failed to get output of \'rhphelper -getRunningNodes\' : %s", e.getMessage());
            throw new CmdToolUtilException(e);
        }
        Trace.out("Processed output : %s", resultMsg);
        if (resultMsg == null || resultMsg.isEmpty()) 
            return retval;
        String[] dbs = resultMsg.split("\\n");
        for (String dbInfo : dbs) {
            // Each output line has the form "dbName:node1,node2". For example "db1:n1,n2" maps db1
            // to [n1, n2].
            String[] splitResult = dbInfo.split(":");
            String dbName = splitResult[0];
            Trace.out("DB name : %s", dbName);
            // The list is copied into an ArrayList so callers get a list they can grow, not the
            // fixed-size view from Arrays.asList.
            List<String> nodes = new ArrayList<String>(Arrays.asList(splitResult[1].split(",")));
            Trace.out("nodes : %s", new Object[]{nodes});
            retval.put(dbName, nodes);
        }
        return retval;
    }

    /**
     * Fetches the service info of the databases selected through the helper.
     * 
     * @param node from where to invoke this API
     * @return map of resource names to the lists of all, online and disabled nodes
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails
     */
    public Map<String, List<List<String>>> getServiceInfoBySelection(String node) throws InvalidArgsException,
    CmdToolUtilException {
       
        // Selection mode passes no database list, so the helper gets no database argument.
        return internalGetServiceInfo(node, null, true);
    }

    /**
     * Given a list of databases, fetches detailed info of each
     * service associated with the database(s).
     *     
     * @param node from where to invoke this API
     * @param dbs the list of database unique names whose services are looked up
     * @return map of resource names to the lists of all, online and disabled nodes
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails
     */
    public Map<String, List<List<String>>> getServiceInfo(String node, List<String> dbs) throws InvalidArgsException,
            CmdToolUtilException {
        // The list must be non-null, but it may be empty.
        Utils.assertInputNotNull(dbs, "RHPHELPERUtil-getSvcInfo-dbs");
        return internalGetServiceInfo(node, dbs, false);
    }

    private Map<String, List<List<String>>> internalGetServiceInfo(String node, List<String> dbs, boolean isBySelection)
            throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(node, "RHPHELPERUtil-getSvcInfo-node");
        Trace.out("Running getSvcInfo ...");
        Map<String, List<List<String>>> retval = new HashMap<String, List<List<String>>>();
        CommandResult result = null;
        try {
            // With no remote user info the helper runs locally, so the copy, trace setup, result
            // check and delete all target m_localNode and ignore 'node'. All four steps must use
            // the same node choice, or files are removed from a different place than they were
            // copied to.
            copyRHPHelperFiles(m_uInfo!=null ? node : m_localNode);
            List<String> args = new ArrayList<String>();
            // The database list goes to the helper as one argument. A null or empty list sends
            // none, so an empty list behaves like no filter.
            if (dbs != null && !dbs.isEmpty()) {
                args.add(Utils.strListToList2(dbs));
            }
            String[] argsArr = null;
            if (isBySelection) {
                argsArr = createArgs("-getServiceInfoBySelection", args);
            } else {
                argsArr = createArgs("-getServiceInfo", args);
            }
            String[] env = getTraceEnvs(m_uInfo!=null ? node : m_localNode);

            result = null;
            if (m_uInfo == null)
            	 result = m_cmdtool.executeLocally(argsArr, env);
            else 
            	result = m_cmdtool.execute(node, argsArr, env, null ,  m_asUser , true);
            isSuccess(result, m_uInfo!=null ? node : m_localNode);
        } finally {
            deleteRHPHelperFiles(m_uInfo!=null ? node : m_localNode);
        }
        String resultMsg = null;
        try {
            resultMsg = getOutput(result);
            
        } catch (InvalidArgsException e) {
            Trace.out("failed to get output of \'rhphelper -getServiceInfoBySelection\' : %s", e.getMessage());
            throw new CmdToolUtilException(e);
        }
        Trace.out("Processed output : %s", resultMsg);
        if (resultMsg == null || resultMsg.isEmpty())
        	return retval;
            // The helper separates one service record from the next with "=###=", and each record
            // is "resource;all;online;disabled".
            String[] svcInfos = resultMsg.split("=###=");
            for (String svcInfo : svcInfos) {
                // The limit of 4 keeps trailing empty fields, so all four indexes exist even when
                // the last lists are empty. For example "db1.svc1;n1,n2;;" gives ["db1.svc1",
                // "n1,n2", "", ""]; without the limit the array would have only two elements.
                String[] splitResult = svcInfo.split(";", 4);
                String resName = splitResult[0];
                Trace.out("res name : %s; all nodes : %s; online nodes : %s; disabled nodes : %s", 
                        new Object[]{resName, splitResult[1], splitResult[2], splitResult[3]});
                List<String> allNodes = new ArrayList<String>();
                List<String> onlineNodes = new ArrayList<String>();
                List<String> disabledNodes = new ArrayList<String>();
                // Splitting an empty string would give [""], so a blank field is kept as an empty
                // list instead.
                if (!(splitResult[1].trim().isEmpty())) {
                allNodes = new ArrayList<String>(Arrays.asList(splitResult[1].split(",")));
                Trace.out(allNodes.toString());
                }
                if (!(splitResult[2].trim().isEmpty())) {
                onlineNodes = new ArrayList<String>(Arrays.asList(splitResult[2].split(",")));
                Trace.out(onlineNodes.toString());
                }
                if (!(splitResult[3].trim().isEmpty())) {
                disabledNodes = new ArrayList<String>(Arrays.asList(splitResult[3].split(",")));
                Trace.out(disabledNodes.toString());
                }
                // Callers read the lists by position: 0 is all nodes, 1 is online nodes, 2 is
                // disabled nodes.
                List<List<String>> val = new ArrayList<List<String>>();
                val.add(allNodes);
                val.add(onlineNodes);
                val.add(disabledNodes);
                retval.put(resName, val);
            }
        return retval;
    }

    
    /**
     * Relocate a service 'svcName' of database 'dbName' from
       'srcNode' to 'dstNode' with default values for 'stopArgs'
     * @param dbName name of the database whose service is to be relocated
     * @param svcName that is to be relocated
     * @param srcNode from where the service is to be relocated from
     * @param dstNode to where the service is to be relocated to
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails
     */
    public void relocateService(String dbName, String svcName, String srcNode, String dstNode) throws InvalidArgsException,
            CmdToolUtilException {
        internalRelocateService(dbName, svcName, srcNode, dstNode, null);
    }

    /**
     * Relocate a service 'svcName' of database 'dbName' from
       'srcNode' to 'dstNode'
     * @param dbName name of the database whose service is to be relocated
     * @param svcName that is to be relocated
     * @param srcNode from where the service is to be relocated from
     * @param dstNode to where the service is to be relocated to
     * @param stopArgs container for the stop service options
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails
     */

    public void relocateService(String dbName, String svcName, String srcNode, String dstNode, ServiceStopArgs stopArgs)
            throws InvalidArgsException, CmdToolUtilException {
        // A null stopArgs is accepted only through the four-argument overload.
        Utils.assertInputNotNull(stopArgs, "RHPHELPERUtil-relSvc-stopArgs");
        internalRelocateService(dbName, svcName, srcNode, dstNode, stopArgs);
    }

    private void internalRelocateService(String dbName, String svcName, String srcNode, String dstNode,
            ServiceStopArgs stopArgs) throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(dbName, "RHPHELPERUtil-relSvc-dbName");
        Utils.assertInput(svcName, "RHPHELPERUtil-relSvc-svcName");
        Utils.assertInput(srcNode, "RHPHELPERUtil-relSvc-srcNode");
        Utils.assertInput(dstNode, "RHPHELPERUtil-relSvc-dstNnode");
        Trace.out("relocating service %s of database %s from node %s to node %s ...",
                new Object[]{svcName, dbName, srcNode, dstNode});
        try {
            copyRHPHelperFiles(m_uInfo!=null ? srcNode : m_localNode);
            // Options not given are sent as "NOT_SPECIFIED", so the helper always gets seven
            // positional arguments. With stopArgs null this gives: db svc src dst NOT_SPECIFIED
            // NOT_SPECIFIED NOT_SPECIFIED.
            Boolean isDisconnect = (stopArgs == null ? null : stopArgs.getDisconnectOpt());
            Boolean isNoreplay = (stopArgs == null ? null : stopArgs.getNoreplay());
            Integer drainTime = (stopArgs == null ? null : stopArgs.getDrainTimeout());
            List<String> args = new ArrayList<String>();
            args.add(dbName);
            args.add(svcName);
            args.add(srcNode);
            args.add(dstNode);
            args.add(isDisconnect == null ? "NOT_SPECIFIED" : Boolean.toString(isDisconnect));
            args.add(isNoreplay == null ? "NOT_SPECIFIED" : Boolean.toString(isNoreplay));
            args.add(drainTime == null ? "NOT_SPECIFIED" : Integer.toString(drainTime));
            String[] argsArr = createArgs("-relocateService", args);
            String[] env = getTraceEnvs(m_uInfo!=null ? srcNode : m_localNode);
            CommandResult result = null;
            if (m_uInfo == null)
            	result = m_cmdtool.executeLocally(argsArr, env);
            else
            	result = m_cmdtool.execute(srcNode, argsArr, env, null ,  m_asUser , true);
            isSuccess(result, m_uInfo!=null ? srcNode : m_localNode);
        } finally {
            deleteRHPHelperFiles(m_uInfo!=null ? srcNode : m_localNode);
        }
        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Given a 'node' to invoke the helper from and a list of 
     * databases, the helper must be able to find and return the list
     * of admin-managed databases excluding the policy-managed ones.
     * 
     * @param node from where to invoke the helper
     * @param dbs list of databases to be checked for being admin-managed ones
     * @return the list of admin-managed databases that are subset of input list
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails
     */
    public List<String> getAdminManagedDatabases(String node, List<String> dbs) throws InvalidArgsException,
            CmdToolUtilException {
        Utils.assertInput(node, "RHPHELPERUtil-getAdminDBs-node");
        Utils.assertInputNotNull(dbs, "RHPHELPERUtil-getAdminDBs-dbs");
        Trace.out("Retrieving admin-managed dbs ...");
        CommandResult result = null;
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-getAdminManagedDatabases",
                    Arrays.asList(Utils.strListToList2(dbs)));
            String[] env = getTraceEnvs(node);
            result = m_cmdtool.execute(node, args, env, null ,  m_asUser , true);
            isSuccess(result, node);
        } finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
        String resultMsg = null;
        try {
            resultMsg = getOutput(result);
            
        } catch (InvalidArgsException e) {
            Trace.out(e);
            throw new CmdToolUtilException(e);
        }
        Trace.out("Processed output : " + resultMsg);
        // A blank or whitespace-only reply means no databases, and an empty mutable list is
        // returned.
        if (resultMsg == null || resultMsg.trim().isEmpty())
            return new ArrayList<String>();

        // database names are delimited by , e.g. adb1,adb2,adb3
        return new ArrayList<String>(Arrays.asList(resultMsg.split(",")));
    }

    /**
     * Given a 'node' to invoke the helper from the helper must fetch
     * the entire list of databases.
     * @param node from where to invoke the helper
     * @return the list of databases that are associated with the cluster
       system
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails
     */
    public List<String> getCardinalDatabases(String node) throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(node, "RHPHELPERUtil-getCardinalDBs-node");
        Trace.out("Retrieving admin-managed dbs ...");
        CommandResult result = null;
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-getCardinalDatabases", null);
            String[] env = getTraceEnvs(node);
            result = m_cmdtool.execute(node, args, env, null ,  m_asUser , true);
            isSuccess(result, node);
        } finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
        String resultMsg = null;
        try {
            resultMsg = getOutput(result);
            
        } catch (InvalidArgsException e) {
            Trace.out(e);
            throw new CmdToolUtilException(e);
        }
        Trace.out("Processed output : " + resultMsg);
        if (resultMsg == null || resultMsg.trim().isEmpty())
            return new ArrayList<String>();

        // database names are delimited by , e.g. adb1,adb2,adb3
        return new ArrayList<String>(Arrays.asList(resultMsg.split(",")));
    }

    /**
     * Updates oratab file in node 'node' of the associated SID
     * 
     * @param sid name to be added to oratab file
     * @param home location against the 'sid'
     * @param node where /etc/oratab is to be updated
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails
     */
    public void updateOratab(String sid, String home, String node) throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(sid, "RHPHELPERUtil-getCardinalDBs-sid");
        Utils.assertInput(home, "RHPHELPERUtil-getCardinalDBs-home");
        Utils.assertInput(node, "RHPHELPERUtil-getCardinalDBs-node");
        Trace.out("updating /etc/oratab on node %s ...", node);
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-updateOratab", Arrays.asList(sid, home));
            String[] env = getTraceEnvs(node);
            // This passes null for the run-as user, while the query calls pass m_asUser.
            CommandResult result = m_cmdtool.execute(node, args, env, null ,  null , true);
            isSuccess(result, node);
        } finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper -updateOratab");

    }

    /**
     * Setup for Grid Infrastructure move: copies the helper files to the node.
     * 
     * @param node to which the helper files are copied
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when invoking the helper fails 
     */
    public void setupGIMove(String node) throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(node, "RHPHELPERUtil-setupGIMove-node");
        internalcopyRHPHelperFiles(node, true);
    }

    /**
     * Setup the directory structure for database move
     * @throws InvalidArgsException when input is invalid
     * @throws CmdToolUtilException when copying the files fails
     */
    public void setupDBMove(String node, String sfile, String dfile, boolean isRoll) throws InvalidArgsException,
            CmdToolUtilException {
        Utils.assertInput(node, "RHPHELPERUtil-setupDBMove-node");
        this.internalCopyDBFiles(node, sfile, dfile, isRoll);
    }

    /**
     * Collects osconfig on the cluster
     * @param site Name of the cluster/GNS
     * @param tgtNode from where this helper interface can be invoked
     * @param series on which the nodes are operating
     * @param osConfigDir base directory where we want to collect osconfig data
     * @return folder name where the osconfig data was collected
     * @throws InvalidArgsException if the arguments passed are invalid
     * @throws CmdToolUtilException if there are failures in the command execution
     */
    public String collectSiteOsconfig(String site, String tgtNode, String series, String osConfigDir)
            throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(tgtNode, "RHPHELPERUtil-collectOsconfig-node");
        // The flag is set before the first copy. Nothing here clears it, so it stays set for later
        // calls on this instance.
        m_isOsconfigOp = true;
        // tgtNode receives the helper files here, outside any try. They are removed in the loop's
        // finally during tgtNode's own iteration.
        copyRHPHelperFiles(tgtNode);
        String[] env = getTraceEnvs(tgtNode);
        Trace.out("Collecting osconfig for cluster : " + site);
        String args[] = createArgs("-getClusterNodes", null);
        CommandResult result = m_cmdtool.execute(tgtNode, args, env, null ,  null , true);
        isSuccess(result,tgtNode);
        String resultMsg = null;
        try {
            resultMsg = getOutput(result);
        } catch (InvalidArgsException e) {
            Trace.out(e);
            throw new CmdToolUtilException(e);
        }
        // The helper prints the cluster node names separated by commas.
        String[] clusterNodes = resultMsg.split(",");
        Trace.out("Cluster nodes that are live " + resultMsg);
        String bkpDirGHS = null;
        boolean createGHSDir = true;
        boolean isInProgress = false;
        boolean isBaselineAvailable = false;
        boolean isBaselineCopied = false;
        String baseline = null;
        String[] liveNodes = ClusterUtil.findLiveNodes(clusterNodes);
        for (String node : liveNodes) {
            String archive = null;
            try {
            isInProgress = true;
            ClusterCmd clusterCmd = new ClusterCmd();
            // tgtNode already has the helper files from the copy above.
            if(!node.equalsIgnoreCase(tgtNode))
                copyRHPHelperFiles(node);
            args = createArgs("-backupOsconfig", Arrays.asList(site, node, series));
            result = m_cmdtool.execute(node, args, env, null ,  null , true);
            isSuccess(result,node);
            archive = getOutput(result);
            Trace.out("Helper output " + archive);
            // The helper prints "archive" or "archive,baseline". A second field turns on the
            // one-time baseline copy.
            String[] out = archive.split(",");
            if(out.length>1){
                isBaselineAvailable = true;
                baseline = out[1];
                Trace.out("Baseline to be picked "+baseline);
            }
            archive = out[0];
            Trace.out("Archive collected %s for node %s ", new Object[]{archive, node});
            // Only the first archive creates the backup directory, on the local host with mode
            // 750. Archives from later nodes go into that same directory.
            if(createGHSDir){
                String localHost = new Util().getLocalHostName();
                String[] nodes = {localHost};
                // The timestamp is the text between the last '_' and the last '.', so the archive
                // name must contain both. For example ".../osc_123456.zip" with series "s1" gives
                // osConfigDir/s1_123456.
                String timestamp = archive.substring(archive.lastIndexOf('_') + 1, archive.lastIndexOf('.'));
                bkpDirGHS = osConfigDir + FSEP +series+ '_' +timestamp;
                Trace.out("Creating backup dir on osconfigBase " + bkpDirGHS);
                clusterCmd.createDirWithPermissionsOnNodes(nodes, bkpDirGHS, "750");
                createGHSDir = false;
            }
            Trace.out("Pull the osconfig collection from node "+node+" to "+bkpDirGHS);
            RemoteFactory rf = RemoteFactory.getInstance();
            String zipFile = archive.substring(archive.lastIndexOf(FSEP)+1);
            rf.copyFromNode(archive, node, bkpDirGHS, m_uInfo, 120);
            Trace.out("Copied %s from node  %s to %s", new Object[]{archive, node, bkpDirGHS});
            Trace.out("Archive stored : "+zipFile);
            // The baseline is taken once, from the first node that reports one, and is stored as
            // baseline.zip.
            if(isBaselineAvailable && !isBaselineCopied){
                Trace.out("Copying %s from node  %s to %s", new Object[]{baseline, node, bkpDirGHS});
                rf.copyFromNode(baseline, node, bkpDirGHS+FSEP+"baseline.zip", m_uInfo, 120);
                isBaselineCopied = true;
            }
            isInProgress = false;
          } catch (ClusterException | UtilException | ExecException e) {
              Trace.out(e);
              throw new CmdToolUtilException(e);
            } finally {
                    // The remote archive is removed from the node whether the copy succeeded or
                    // not.
                    if(archive!=null) {
                        args = createArgs("-removeFile", Arrays.asList(node, archive));
                        result = m_cmdtool.execute(node, args, env, null ,  null , true);
                    }
                    // isInProgress is still true only if this iteration failed. In that case the
                    // whole backup directory goes, including archives already pulled from earlier
                    // nodes.
                    if (isInProgress && bkpDirGHS != null)
                        cleanupDirRecurseQuiet(bkpDirGHS);
                    
                    deleteRHPHelperFiles(node);
            }
        }
       Trace.out("Successfully executed rhphelper cmd");
       // Only the directory name is returned, e.g. "s1_123456". With no live nodes bkpDirGHS is
       // still null here.
       return bkpDirGHS.substring(bkpDirGHS.lastIndexOf(FSEP)+1);
    }

    /**
     * Builds the trace environment for a helper run on 'node'. The trace
     * directory is resolved from the CRS base once and cached under the
     * node/user key; on failure it falls back to /tmp.
     */
    private String[] getTraceEnvs(String node) {
        // The cache key is built from node, an empty string and the effective user, so each
        // node/user pair resolves its trace directory separately.
        RHPHelperCacheKey key = new RHPHelperCacheKey()
                .getLockObject(node, "", m_asUser == null ? Utils.getCurrentUser() : m_asUser);
        // Names resolve to the second, so two runs started in the same second share one trace file
        // name.
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String traceFileName = "rhphelp_" + sdf.format(new Date()) + ".trc";
        // Resolution runs only when this instance has no directory yet and the key is not
        // COMPLETE. Setting /tmp first leaves a usable fallback if any step below throws.
        if (m_trcDir == null && key.getStatus() != CacheStatus.COMPLETE) {
            m_trcDir = "/tmp";
            try {
                if (m_uInfo != null) {
                    RemoteFactory remoteFactory = RemoteFactory.getInstance();
                    String crsHome = remoteFactory.getCRSHomeOfRemoteCluster(node, m_uInfo, true);
                    Trace.out("remote node belongs to cluster whose CRS home is %s", crsHome);
                    String oracleFile = crsHome + File.separator + "bin" + File.separator + "oracle";
                    Trace.out("finding owner of file %s", oracleFile);
                    // The owner of bin/oracle becomes the owner of the trace directory when it has
                    // to be created.
                    String crsUser = remoteFactory.getFileOwner(oracleFile, node, m_uInfo);
                    Trace.out("CRS user %s", crsUser);
                    String orabaseCmd = crsHome + File.separator + "bin" + File.separator + "orabase";
                    ExecCommandNoUserEq execCmd = remoteFactory.getExecCommandNoUserEq(new RemoteArgs(m_uInfo));
                    Trace.out("executing %s ...", orabaseCmd);
                    Map<String, CommandResult> resultMap = execCmd.runCmd(orabaseCmd, new String[0],
                            new String[]{"ORACLE_HOME=" + crsHome}, new String[]{node}, 120);
                    CommandResult result = resultMap.get(node);
                    String[] output = result.getResultString();
                    // The trace directory moves under the CRS base only when orabase prints a
                    // non-blank first line. Otherwise it stays /tmp.
                    if (output != null && output.length > 0 && output[0] != null && !output[0].trim().isEmpty()) {
                        String nodeName = node;
                        // Remote paths use the short host name in lower case. For example
                        // "Host1.dom" becomes "host1".
                        if (node.indexOf('.') != -1) {
                            nodeName = node.substring(0, node.indexOf('.')).toLowerCase();
                        }
                        Trace.out("CRS base : %s", output[0].trim());
                        m_trcDir = output[0].trim() + File.separator + "crsdata" + File.separator + nodeName
                                + File.separator + "rhp";
                        if (!remoteFactory.isDirExists(m_trcDir, node, new RemoteArgs(m_uInfo))) {
                            remoteFactory.createDirOnNodes(new String[]{node}, m_trcDir, crsUser, m_uInfo, 775);
                        }
                    }
                } else {
                    // Locally the node name is used as given, without shortening or lower-casing.
                    node = node != null ? node : m_localNode;
                    Trace.out("getting CRS base on node %s", node);
                    ClusterwareInfo clusterInfo = new ClusterwareInfo();
                    String crsBase = clusterInfo.getCRSHomeOracleBase(new Version());
                    Trace.out("CRS base on node %s is %s", new Object[]{node, crsBase});
                    m_trcDir = crsBase + File.separator + "crsdata" + File.separator + node + File.separator + "rhp";
                }
                // The key is marked COMPLETE only after success. After a caught error, later
                // lookups resolve again, while this instance keeps /tmp.
                key.setStatus(CacheStatus.COMPLETE);
                key.setData("m_trcDir", m_trcDir);
            } catch (CompositeOperationException | ExecException | InvalidArgsException | InstallException e) {
                Trace.out("ignoring error : %s : %s",
                        new Object[]{e.getClass().getName(), ((ManageableEntityException) e).getMessage()});
            }
        } else if (key.getStatus() == CacheStatus.COMPLETE) {
            // A completed key supplies the directory cached by an earlier resolution.
            m_trcDir = (String) key.getData("m_trcDir");
        }
        String traceFileLocEnv = "RHPHELPER_TRACEFILE=" + m_trcDir + File.separator + traceFileName;
        Trace.out("TraceFileLocEnv is :" + traceFileLocEnv + " for key " + key);
        // SRVM_TRACE turns helper tracing on, and RHPHELPER_TRACEFILE names the file it writes to.
        return new String[]{"SRVM_TRACE=true", traceFileLocEnv};
    }
}
