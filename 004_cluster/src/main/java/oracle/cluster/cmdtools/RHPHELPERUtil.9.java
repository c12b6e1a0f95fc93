package oracle.cluster.cmdtools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.ConfigurationSetup;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.nativesystem.NativeResult;
import oracle.ops.mgmt.trace.Trace;

/**
 * This class allows users to run a number of rhphelper actions
 */
public class RHPHELPERUtil   {

    /**
     * The CmdToolUtil implementation used to perform the operations in this class.
     * Subclass and override this field to perform these operations using different tools.
     */
    protected CmdToolUtil m_cmdtool = null;

    protected String m_home = null;         // Home on which the RHP operations are performed

    protected Version m_homeVer = null;     // Version of the home

    /**
     * When null, createArgs leaves the JDK home out of the home argument.
     */
    private RemoteUserInfo m_uInfo = null;  // Credentials for root user

    protected String m_asUser = null;       // User that owns RDBMS Oracle Home

    private String m_versionIDStr = null;   // Version ID string to use for the operation. if not specified
                                            // will be set to version derived from the home.

    private String m_jdkHome = null;        // jdkHome of the home

    /**
     * Used to join the lines of command output before tags are searched.
     */
    public static final String LSEP = System.getProperty("line.separator");
    
    // Unique id appended to the derived version ID string
    private int m_uid = new UID().hashCode();

    /**
     * Retrieve the tagged output returned by the command
     * @param result command result
     * @return RHPHELPER command output
     */
    private String getOutput(CommandResult result) throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInputNotNull(result, "RHPHELPERUtil-getOutput-result");
        String[] output = result.getResultString();
        if (output == null) {
            // this should really never happen, internal error !
            throw new CmdToolUtilException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                    new Object[] { "RHPHELPERUtil-getOutput-err1" });
        }

        // Multi-line output is joined with LSEP into one string so a tag pair that spans several
        // lines is found as one block.
        if (m_uInfo == null || output.length > 1) {
            final StringBuilder sb = new StringBuilder();
            sb.append(output[0]);
            for (int i = 1; i < output.length - 1; i++) {
                sb.append(LSEP);
                sb.append(output[i]);
            }
            sb.append(LSEP);
            sb.append(output[output.length - 1]);
            output = new String[1];
            output[0] = sb.toString();
        }
        // From here exactly one element is expected; anything else is an internal error.
        if (output == null || output.length != 1) {
            // this should really never happen, internal error !
            throw new CmdToolUtilException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                    new Object[] { "RHPHELPERUtil-getOutput-err2" });
        }
        String tagOutput = output[0].trim();
        Trace.out("Tagged output : " + tagOutput);

        String resultMsg = null;
        // Both tags must be present, otherwise null is returned. Only the first occurrence of each
        // tag is used.
        if (tagOutput.contains("<HLP_OUT>") && tagOutput.contains("</HLP_OUT>")) {
            resultMsg =
                         tagOutput.substring(tagOutput.indexOf("<HLP_OUT>") + "<HLP_OUT>".length(),
                                             tagOutput.indexOf("</HLP_OUT>")).trim();
        }
        return resultMsg;
    }

    /**
     *
     * @param output Tagged output
     * @param startTag start tag
     * @param endTag end tag
     * @return the trimmed value between the tags, or an empty string if the tags are absent
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    private String getValue(String output, final String startTag, final String endTag)
            throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInputNotNull(output, "RHPHELPERUtil-getValue-output");
        Utils.assertInputNotNull(startTag, "RHPHELPERUtil-getValue-starttag");
        Utils.assertInputNotNull(endTag, "RHPHELPERUtil-getValue-endtag");
        output = output.trim();

        Trace.out("retrieving value enclosed by %s and %s ...", new Object[] { startTag, endTag });
        String value = "";

        if (output.contains(startTag) && output.contains(endTag)) {
            value =
                    output.substring(output.indexOf(startTag) + startTag.length(), output.indexOf(endTag))
                            .trim();
        }
        Trace.out("retrieved value : %s", value);
        return value;
    }

    /**
     * Retrieve the error message returned by the command
     * @param result NativeResult
     * @return RHPHELPER command output
     */
    private String getErrorMessage(NativeResult result) throws InvalidArgsException {
        Utils.assertInputNotNull(result, "RHPHELPERUtil-getErrMsg-result");
        String resultMsg = "RHPHELPERUtil-getErrMsg-default";
        String[] output = result.getResultString();

        if(output!=null)
        {
            String tagOutput = Utils.strArrToString(output, LSEP).trim();
            Trace.out("Tagged output : " + tagOutput);

            // Tag priority is HLP_EMSG, then HLP_IEEMSG, then HLP_OUT. With no output or none of
            // these tags, the fixed default string is returned, never null.
            if(tagOutput.contains("<HLP_EMSG>"))
            {
                resultMsg = tagOutput.substring(tagOutput.indexOf("<HLP_EMSG>") + "<HLP_EMSG>".length(),
                                                tagOutput.indexOf("</HLP_EMSG>")).trim();
            }
            else if(tagOutput.contains("<HLP_IEEMSG>"))
            {
                resultMsg = tagOutput.substring(tagOutput.indexOf("<HLP_IEEMSG>") + "<HLP_IEEMSG>".length(),
                                                tagOutput.indexOf("</HLP_IEEMSG>")).trim();
            }
            else if(tagOutput.contains("<HLP_OUT>"))
            {
                resultMsg = tagOutput.substring(tagOutput.indexOf("<HLP_OUT>") + "<HLP_OUT>".length(),
                                                tagOutput.indexOf("</HLP_OUT>")).trim();
            }
            Trace.out("Result is :" + resultMsg);
        }

        return resultMsg;
    }

    /**
     * Retrieve the warning message returned by the command
     * @param result NativeResult
     * @return RHPHELPER command output
     */
    private String getWarningMessage(NativeResult result) throws InvalidArgsException {
        Utils.assertInputNotNull(result, "RHPHELPERUtil-getWarnMsg-result");
        String resultMsg = "RHPHELPERUtil-getWarnMsg-default";
        String[] output = result.getResultString();

        if (output != null) {
            String tagOutput = Utils.strArrToString(output, LSEP).trim();
            Trace.out("Tagged output : " + tagOutput);

            // HLP_WMSG takes priority over HLP_OUT; the default string is returned when neither is
            // present.
            if (tagOutput.contains("<HLP_WMSG>")) {
                resultMsg =
                        tagOutput.substring(tagOutput.indexOf("<HLP_WMSG>") + "<HLP_WMSG>".length(),
                                tagOutput.indexOf("</HLP_WMSG>")).trim();
            }
            else if (tagOutput.contains("<HLP_OUT>")) {
                resultMsg =
                        tagOutput.substring(tagOutput.indexOf("<HLP_OUT>") + "<HLP_OUT>".length(),
                                tagOutput.indexOf("</HLP_OUT>")).trim();
            }
            Trace.out("Result is :" + resultMsg);
        }

        return resultMsg;
    }

    /**
     * Retrieve the VRES value in the output returned by the command
     * @param result NativeResult
     * @return VRES value, or -1 if absent or not a number
     */
    private int getVRESValue(NativeResult result) throws InvalidArgsException {
        Utils.assertInputNotNull(result, "RHPHELPERUtil-getVRESValue-result");
        int vres = -1;
        String[] output = result.getResultString();

        if (output != null) {
            String tagOutput = Utils.strArrToString(output, LSEP).trim();
            Trace.out("Tagged output: " + tagOutput);

            if (tagOutput.contains("<HLP_VRES>")) {
                String resultMsg =
                        tagOutput.substring(tagOutput.indexOf("<HLP_VRES>") + "<HLP_VRES>".length(),
                                tagOutput.indexOf("</HLP_VRES>")).trim();
                Trace.out("VRES is :" + resultMsg);
                // A non-numeric value is only traced; -1 is kept, which isSuccess matches against
                // none of its codes.
                try {
                    vres = Integer.parseInt(resultMsg);
                }
                catch (NumberFormatException e) {
                    Trace.out("NumberFormatException:\n " + e);
                }
            }
        }
        return vres;
    }

    /**
     * Retrieve the ERES value in the output returned by the command
     * @param result NativeResult
     * @return ERES value, or -1 if absent or not a number
     */
    private int getERESValue(NativeResult result) throws InvalidArgsException {
        Utils.assertInputNotNull(result, "RHPHELPERUtil-getERESValue-result");
        String[] output = result.getResultString();
        int eres = -1;

        if (output != null) {
            String tagOutput = Utils.strArrToString(output, LSEP).trim();
            Trace.out("Tagged output: " + tagOutput);

            if (tagOutput.contains("<HLP_ERES>")) {
                String resultMsg =
                        tagOutput.substring(tagOutput.indexOf("<HLP_ERES>") + "<HLP_ERES>".length(),
                                tagOutput.indexOf("</HLP_ERES>")).trim();
                Trace.out("ERES is :" + resultMsg);
                try {
                    // As with VRES, a non-numeric value leaves -1 in place.
                    eres = Integer.parseInt(resultMsg);
                }
                catch (NumberFormatException e) {
                    Trace.out("NumberFormatException:\n " + e);
                }
            }
        }
        return eres;
    }



    /**
     * Whether the result represents a successful execution of the command, if not an exception is thrown.
     * Warnings are ignored.
     * @param result the result returned by the execution of the command
     * @param node the node on which the result was executed
     * @throws CmdToolUtilException Exception generated by the failure
     */
    protected void isSuccess(CommandResult result, String node) throws CmdToolUtilException{
        // This form always ignores warnings.
        isSuccess(result, node, true);
    }

    /**
     * Whether the result represents a successful execution of the command, if not an exception is thrown.
     * Warnings are thrown unless they are to be ignored.
     * @param result the result returned by the execution of the command
     * @param node the node on which the result was executed
     * @param ignoreWarn flag indicating whether warnings are to be ignored
     * @throws CmdToolUtilException Exception generated by the failure
     */
    private void isSuccess(CommandResult result, String node, boolean ignoreWarn)
            throws CmdToolUtilException {
        // A missing result or a blank node name is an internal error, raised before any tag is
        // read.
        if ((result == null) || (node == null) || (node.trim().isEmpty())) {
            throw new CmdToolUtilException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "CmdToolUtil-processErr-error01" });
        }
        final String E_Msg = "RHPHELPERUtil-errMsg-default";
        final String W_Msg = "RHPHELPERUtil-warnMsg-default";
        String msg = E_Msg;
        String warnMsg = W_Msg;
        int vres = -1;
        int eres = -1;
        // If a parse step fails, the values not yet read keep their defaults; with VRES and ERES
        // at -1 the outcome falls to the result's own exception.
        try {
            msg = getErrorMessage(result);
            warnMsg = getWarningMessage(result);
            vres = getVRESValue(result);
            eres = getERESValue(result);
        }
        catch (InvalidArgsException iae) {
            Trace.out(iae);
        }

        Exception e = null;
        // Outcome rules, applied in this order: VRES and ERES both 0 means success; VRES 3 wraps
        // the error message in a plain Exception; VRES 2 or ERES 1 is an internal error; VRES 1 or
        // ERES 2 is a warning, raised only when warnings are not ignored. Any other pair,
        // including the -1 left by a missing or non-numeric tag, falls back to the result's own
        // exception.
        if (vres == 0 && eres == 0) {
            Trace.out("Result: Success");
            return;
        }
        // VRES is tested before ERES, so VRES 3 wins over ERES 1 and yields the plain Exception.
        if (vres == 3) {
            e = new Exception(msg);
        }
        else if (vres == 2 || eres == 1) {
            e = new CmdToolUtilException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { msg });
        }
        else if (ignoreWarn == false && (vres == 1 || eres == 2)) {
            // Warning 
            throw new CmdToolUtilException(true, PrCtMsgID.COMMAND_TOOL_WARN, new Exception(warnMsg),
                    new Object[]{ m_cmdtool.getToolName() });
        }
        else { // no vres or default - rethrow original exception
            // Example: VRES 0 and ERES 2 with ignoreWarn true land here. If the result carries no
            // exception, e stays null and the method returns normally, so an ignored warning
            // counts as success.
            e = result.getException();
        }

        if (e != null) {
            throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, e, new Object[] { m_cmdtool.getToolName(), node });
        }
    }

    /**
     * Retrieve all hub nodes on the cluster of the specified node
     * @param node a cluster node
     * @return List of hub nodes of cluster
     */
    public List<String> getHubNodes(String node) throws InvalidArgsException, CmdToolUtilException {
        Utils.assertInput(node, "RHPHELPERUtil-getHubNodes-node");
        Trace.out("Retrieving hub nodes ...");
        CommandResult result = null;
        try {
            copyRHPHelperFiles(node);

            final String[] args = createArgs("-getHubNodes", null);
            final String[] env = getTraceEnvs(node);
            result = m_cmdtool.execute(node, args, env, null, null, true);
            isSuccess(result, node);
        }
        finally {
            // The helper files are removed even when execution or the status check throws. The
            // output is parsed afterwards from the in-memory result only.
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
        String resultMsg = null;
        try {
            // Null when the output lacks the HLP_OUT tags.
            resultMsg = getOutput(result);
        }
        catch (InvalidArgsException e) {
            Trace.out(e);
            throw new CmdToolUtilException(e);
        }

        Trace.out("Processed output : " + resultMsg);
        // The output is a comma-separated node list, so "n1,n2" becomes [n1, n2]. It is copied
        // into an ArrayList so callers get a resizable list.
        return new ArrayList<String>(Arrays.asList(resultMsg.split(",")));
    }

    /**
     * Check bugs have been applied to oracleHome
     * @param oracleHome Oracle home to check
     * @param bugNums list of patches to check
     * @param nodes nodes to check on
     * @param isRacHome home type, RAC or single instance
     * @param oracleHomeVer version of the Oracle home
     * @param dbPath database path passed to rhphelper
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void checkPatchedBugs(String oracleHome, String bugNums, String[] nodes,
                                 boolean isRacHome, String oracleHomeVer, String dbPath)
            throws InvalidArgsException, CmdToolUtilException {

        Utils.assertInput(oracleHome, "RHPHELPERUtil-checkPatchedBugs-oracleHome");
        Utils.assertInputNotNull(bugNums, "RHPHELPERUtil-checkPatchedBugs-bugNums");
        Utils.assertInputNotNull(nodes, "RHPHELPERUtil-checkPatchedBugs-node");
        Utils.assertInputNotNull(isRacHome, "RHPHELPERUtil-checkPatchedBugs-isRacHome");
        Utils.assertInput(oracleHomeVer, "RHPHELPERUtil-checkPatchedBugs-oracleHomeVer");

        Trace.out("Running checkPatchedBugs ...");

        try {
            // Only the first node runs the helper; the whole node list is passed to it as one
            // comma-joined argument. nodes must hold at least one element.
            copyRHPHelperFiles(nodes[0]);

            final String[] args =
                    createArgs("-checkPatchedBugs",
                               Arrays.asList(m_home, oracleHome, bugNums, Utils.strArrToString(nodes,
                                                                                               ","),
                                             Boolean.toString(isRacHome), oracleHomeVer, dbPath));
            final String[] env = getTraceEnvs(nodes[0]);
            CommandResult result = m_cmdtool.execute(nodes[0], args, env, null, m_asUser, true);
            isSuccess(result, nodes[0]);
        }
        finally {
            deleteRHPHelperFiles(nodes[0]);
        }
        Trace.out("Successfully executed rhphelper cmd");
    }


    /**
     * Performs transferNoUserEq from the current node to the destination nodes  of a new set of files.
     * @param srcPath Base directory path for Clone files on the source node.
     * @param nodeList Destination node list
     * @param destPath Destination directory paths on the target nodes
     * @param asUser user name, must not be empty
     * @param node node to perform the cmd
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void transferNoUserEq(String srcPath, String[] nodeList, String[] destPath,
                                 String asUser, String node)
            throws InvalidArgsException, CmdToolUtilException {

        String oracleHome = m_home;
        Utils.assertInputNotNull(nodeList, "RHPHELPERUtil-transferNoUserEq-nodeList");
        Utils.assertInput(srcPath, "RHPHELPERUtil-transferNoUserEq-srcPath");
        Utils.assertInputNotNull(destPath, "RHPHELPERUtil-transferNoUserEq-destPath");
        Utils.assertInput(asUser, "RHPHELPERUtil-transferNoUserEq-asUser");
        Utils.assertInput(node, "RHPHELPERUtil-transferNoUserEq-node");

        Trace.out("Performing transferNoUserEq of directory from " + srcPath);

        try {
            copyRHPHelperFiles(node);

            // In ROOT mode "-root" is sent in place of a user name. The sudo location is sent only
            // in SUDO mode, otherwise the literal string "null". m_uInfo must be set before this
            // call.
            final String[] args =
                createArgs("-transferNoUserEq", Arrays.asList( oracleHome, Utils.strArrToList(nodeList), srcPath,
                                                              Utils.strArrToList(destPath),
                                                              (m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.ROOT) ? "-root" : m_uInfo.getUsername(),
                                                              (m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.SUDO) ? m_uInfo.getSudoLocation() : "null",
                                                              m_asUser));

            String[] env = getTraceEnvs(node);
            // Copied into a longer array so ORACLE_HOME can be added without changing the array
            // returned by getTraceEnvs.
            env = Arrays.copyOf(env, env.length + 1);
            env[env.length - 1] = "ORACLE_HOME=" + oracleHome;
            // The password goes in its own array, not in the argument list built above.
            final CommandResult result =
                m_cmdtool.execute(node, args, env, new String[] { m_uInfo.getPassword() }, m_asUser, true, 36000);
            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Retrieve active servers in the serverpool on node
     * @param node a cluster node
     * @param serverpool a serverpool name
     * @return list of active servers in the serverpool
     */
    public String getPoolActiveServers(String node, String serverpool) throws InvalidArgsException,
            CmdToolUtilException {

        Utils.assertInput(node, "RHPHELPERUtil-getPoolActiveServers-node");
        Utils.assertInput(serverpool, "RHPHELPERUtil-getPoolActiveServers-serverpool");
        Trace.out("Retrieving serverpool info ...");
        CommandResult result = null;
        try {
            copyRHPHelperFiles(node);

            final String[] args =
                    createArgs("-getActiveServers", Arrays.asList(serverpool));
            final String[] env = getTraceEnvs(node);
            result = m_cmdtool.execute(node, args, env, null, null, true);
            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
        String resultMsg = null;
        try {
            resultMsg = getOutput(result);            
        }
        catch (InvalidArgsException e) {
            Trace.out(e);
            throw new CmdToolUtilException(e);
        }

        Trace.out("Processed output : " + resultMsg);
        // Null when the output lacks the HLP_OUT tags.
        return resultMsg;
    }

    /**
     * Check whether if GNS is configured
     * @param node a cluster node
     * @return true if GNS is configured
     */
    public boolean isGNSConfigured(String node) throws CmdToolUtilException,
            InvalidArgsException {

        Trace.out("Checking if GNS is configured ...");
        CommandResult result = null;
        try {
            copyRHPHelperFiles(node);

            final String[] args =
                    createArgs("-isGNSConfigured",
                               Arrays.asList(m_home));
            final String[] env = getTraceEnvs(node);
            result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
        String resultMsg = getOutput(result);

        Trace.out("Processed output : " + resultMsg);
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        return Boolean.valueOf(resultMsg);
    }

    private static void cleanupDirRecurseQuiet(String dir) {
        try {

            final java.nio.file.Path dirPath = (Paths.get(dir));

            Files.walk(dirPath)
            .sorted((a, b) -> b.compareTo(a))
            .forEach(p -> {
                try {
                    Files.delete(p);
                }
                catch (IOException ignore) {
                    // The delete failed, but the caller presumably owns the containing
                    // directory and will delete that.  So we'll ignore this.
                }
            });
            Files.delete(dirPath);
        }
        catch (IOException e) {
            // We don't care if we cannot delete the temp directory
        }
    }

    private String[] createArgs(String keyword, List<String> args) {

        List<String> rhphelperArgs = new ArrayList<String>();
        // The JDK home is joined to the home argument with "::::", and only when remote user
        // credentials are also set.
        if(m_jdkHome != null && m_uInfo != null) {
            rhphelperArgs.add(m_home + "::::" + m_jdkHome);
        } else {
            rhphelperArgs.add(m_home);
        }
        if (m_versionIDStr == null || m_versionIDStr.trim().isEmpty()) {
            // The version ID is built once and then reused, so every command sent from this object
            // carries the same ID. Example: if m_homeVer prints as V and m_uid is -12345, the ID
            // is "V:-12345". m_homeVer must be set whenever no ID was supplied.
            m_versionIDStr = m_homeVer.toString() + ":" + Integer.toString(m_uid);
        }

        rhphelperArgs.add(m_versionIDStr);
        rhphelperArgs.add(keyword);

        if (args != null && !args.isEmpty()) {
            rhphelperArgs.addAll(args);
        }

        // Resulting order: home (with optional JDK home), version ID, keyword, then the caller's
        // arguments.
        return rhphelperArgs.toArray(new String[0]);
    }

    /**
     * Adds/Updates input parameter from the file
     * @param node a cluster node
     */
    public void updateParamFile(String node, String srcParamFile, String destParamFile, String param, String paramVal)
            throws CmdToolUtilException, InvalidArgsException {
        
        Trace.out("update parameter file ..." +srcParamFile);
        try {
            copyRHPHelperFiles(node);

            final String[] args =
                    createArgs("-updateParamFile",
                    Arrays.asList(srcParamFile,destParamFile,param, paramVal));
            final String[] env = getTraceEnvs(node);
            CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
    }
    
    /**
     * Performing pre node add validations
     * @param node a cluster node
     */
    public void preNodeAddVal(String node, String nodeList)
            throws CmdToolUtilException, InvalidArgsException {
            
        Trace.out("RHPHELPERUtil Performing pre node add validations ...");
        Utils.assertInput(node, "RHPHELPERUtil-preNodeAddVal-node");
        Utils.assertInputNotNull(nodeList, "RHPHELPERUtil-preNodeAddVal-nodeList");    
        try {
            copyRHPHelperFiles(node);
            Trace.out("RHPHELPERUtil after copyRHPHelperFiles ...");
            final String[] args =
                    createArgs("-preNodeAddVal",
                    Arrays.asList(m_home, nodeList));
            final String[] env = getTraceEnvs(node);
            CommandResult result = m_cmdtool.execute(node, args, env, null, m_asUser, true);
            // Unlike the other commands here, warnings are not ignored, so a validation warning
            // fails the call with COMMAND_TOOL_WARN.
            isSuccess(result, node, false);
        }
        finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
    }
}
