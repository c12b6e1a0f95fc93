package oracle.cluster.cmdtools;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.OracleGroupsEnum;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.ConfigurationSetup;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.util.EnumConstNotFoundException;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.trace.Trace;

/**
 * A Pure java util for executing and communicating with rhphelper utility.
 */
public class RHPHELPERUtil {

    /*
     * A pointer to the CmdToolUtil object.
     */
    protected CmdToolUtil         m_cmdtool = null;

    /*
     * Oracle home
     */
    protected String              m_home    = null;

    /*
     * Remote user info
     */
    private RemoteUserInfo        m_uInfo   = null;

    /**
     * Passed unchanged as the run-as user argument of every execute call in this class.
     */
    protected String              m_asUser  = null;

    /**
     * This field is read only by verifyUpgrade, which passes its negation to execute.
     */
    private boolean               m_apiMode = false;

    /**
     * Discover method implementation without oracle groups.
     *
     * @param oraHome
     * @param rspFile
     * @param node
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void discover(String oraHome, String rspFile, String node)
            throws InvalidArgsException, CmdToolUtilException
    {
        // A null group map makes discover send its fixed default token as the groups argument.
        discover(oraHome, rspFile, node, null);
    }

    /**
     * Discover method supporting oracle groups.
     *
     * @param oraHome
     *            - Oracle home path
     * @param rspFile
     *            - response file name
     * @param node
     *            - node name
     * @param imgGroups
     *            - OracleGroupsEnum Map
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void discover(String oraHome, String rspFile, String node, EnumMap<OracleGroupsEnum, String> imgGroups)
            throws InvalidArgsException, CmdToolUtilException
    {

        Utils.assertInput(oraHome, "RHPHELPERUtil-discover-oraHome");
        Utils.assertInput(rspFile, "RHPHELPERUtil-discover-rspFile");
        Utils.assertInput(node, "RHPHELPERUtil-discover-node");

        Trace.out("Running discover ...");

        // When imgGroups is null, this fixed token is sent unchanged as the third discover
        // argument in place of a group list.
        String oracleGroupsStr = "2d7428a6b58c406";
        if (imgGroups != null) {
            // Always three slots in a fixed order: 0 is OSDBA, 1 is OSOPER and 2 is OSASM. A group
            // missing from the map stays an empty string, so the later groups keep their position.
            // For example, a map with only OSASM set to "asmadmin" gives ["", "", "asmadmin"].
            String[] oracleGroups = new String[3];

            for (int i = 0; i < 3; i++) {
                oracleGroups[i] = "";
            }

            if (imgGroups.containsKey(OracleGroupsEnum.OSDBA)) {
                // Index 0 is storing the OSDBA group
                oracleGroups[0] = imgGroups.get(OracleGroupsEnum.OSDBA);
                Trace.out("OSDBA GROUP: " + oracleGroups[0]);
            }

            if (imgGroups.containsKey(OracleGroupsEnum.OSOPER)) {
                /*
                 * Index 1 is storing the OSOPER group.
                 */
                oracleGroups[1] = imgGroups.get(OracleGroupsEnum.OSOPER);
                Trace.out("OSOPER GROUP: " + oracleGroups[1]);
            }

            if (imgGroups.containsKey(OracleGroupsEnum.OSASM)) {
                // Index 2 is storing the OSASM group
                oracleGroups[2] = imgGroups.get(OracleGroupsEnum.OSASM);
                Trace.out("OSASM GROUP: " + oracleGroups[2]);
            }

            oracleGroupsStr = Utils.strArrToList(oracleGroups);
        }

        // Every operation here follows the same order. It copies the helper files to the node,
        // runs rhphelper there, checks the result, and then deletes the files in finally. That
        // cleanup runs even when createArgs, execute or isSuccess throws.
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-discover", Arrays.asList(oraHome,
                    rspFile, oracleGroupsStr));

            String[] env = getTraceEnvs(node);

            CommandResult result = m_cmdtool.execute(node, args, env, null,
                    m_asUser, true);
            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Invokes verify method on rhphelper utility
     *
     * @param oraHome
     *            - the oracle home (Grid home), from which the verify needs to
     *            be executed.
     * @param rspFile
     *            - the response file for verify operation
     * @param isIgnoreWarn
     *            - boolean value indicating whether to ignore prereq check
     *            warnings.
     * @param node
     *            - the node on which verify needs to be run
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void verify(String oraHome, String rspFile, boolean isIgnoreWarn,
            String node)
            throws InvalidArgsException, CmdToolUtilException
    {

        Utils.assertInput(oraHome, "RHPHELPERUtil-verify-oraHome");
        Utils.assertInput(rspFile, "RHPHELPERUtil-verify-rspFile");
        Utils.assertInput(node, "RHPHELPERUtil-verify-node");

        Trace.out("Running verify ...");

        try {
            copyRHPHelperFiles(node);
            // This overload sends only three tool arguments and uses execute without a timeout.
            // isIgnoreWarn also goes to isSuccess.
            String[] args = createArgs("-verify", Arrays.asList(oraHome,
                    rspFile, isIgnoreWarn ? "-ignorewarn" : "null"));

            String[] env = getTraceEnvs(node);

            CommandResult result = m_cmdtool.execute(node, args, env, null,
                    m_asUser, true);
            isSuccess(result, node, isIgnoreWarn);

        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Invokes verify method on rhphelper utility
     * <p>
     * Uses a default timeout of 36000
     * </p>
     *
     * @param oraHome
     * @param rspFile
     * @param isIgnoreWarn
     * @param isFixup
     * @param node
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void verify(String oraHome, String rspFile, boolean isIgnoreWarn,
            boolean isFixup, String node)

                    throws InvalidArgsException, CmdToolUtilException
    {

        verify(oraHome, rspFile, isIgnoreWarn, isFixup, node, 36000);
    }

    /**
     * Invokes verify method on rhphelper utility
     *
     * @param oraHome
     * @param rspFile
     * @param isIgnoreWarn
     * @param isFixup
     * @param node
     * @param timeout
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void verify(String oraHome, String rspFile, boolean isIgnoreWarn,
            boolean isFixup, String node, int timeout)
                    throws InvalidArgsException, CmdToolUtilException
    {

        // isSetupSSH defaults to false.
        verify(oraHome, rspFile, isIgnoreWarn, isFixup, false, node, timeout);
    }

    /**
     * Invokes verify method on rhphelper utility
     * <p>
     * Uses a default timeout of 36000
     * </p>
     *
     * @param oraHome
     * @param rspFile
     * @param isIgnoreWarn
     * @param isFixup
     * @param isSetupSSH
     * @param node
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void verify(String oraHome, String rspFile, boolean isIgnoreWarn,
            boolean isFixup, boolean isSetupSSH, String node)
                    throws InvalidArgsException, CmdToolUtilException
    {

        verify(oraHome, rspFile, isIgnoreWarn, isFixup, isSetupSSH, node, 36000);
    }

    /**
     * Invokes verify method on rhphelper utility
     *
     * @param oraHome
     * @param rspFile
     * @param isIgnoreWarn
     * @param isFixup
     * @param isSetupSSH
     * @param node
     * @param timeout
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void verify(String oraHome, String rspFile, boolean isIgnoreWarn,
            boolean isFixup, boolean isSetupSSH, String node, int timeout)
                    throws InvalidArgsException, CmdToolUtilException
    {

        Utils.assertInput(oraHome, "RHPHELPERUtil-verify-oraHome");
        Utils.assertInput(rspFile, "RHPHELPERUtil-verify-rspFile");
        Utils.assertInput(node, "RHPHELPERUtil-verify-node");

        Trace.out("Running verify ...");

        try {
            copyRHPHelperFiles(node);
            // The tool reads these seven arguments by position. The fifth is "-root" in ROOT mode
            // and the username otherwise. The sixth carries the sudo location only in SUDO mode.
            // Disabled flags are sent as the literal "null" so that each later argument keeps its
            // slot.
            String[] args = createArgs(
                    "-verify",
                    Arrays.asList(
                            oraHome,
                            rspFile,
                            isIgnoreWarn ? "-ignorewarn" : "null",
                            isFixup ? "-fixup" : "null",
                            m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.ROOT ? "-root"
                                    : m_uInfo
                                    .getUsername(),
                            m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.SUDO ? m_uInfo
                                    .getSudoLocation() : "null",
                            isSetupSSH ? "-setupSSH" : "null"));

            String[] env = getTraceEnvs(node);

            CommandResult result = null;
            // With fixup, the password goes through the fourth execute parameter rather than into
            // args, so it never appears in the argument list.
            if (isFixup) {
                result = m_cmdtool.execute(node, args, env,
                        new String[] { m_uInfo.getPassword() }, m_asUser, true,
                        timeout);
            }
            else {
                result = m_cmdtool.execute(node, args, env, null, m_asUser,
                        true, timeout);
            }
            isSuccess(result, node, isIgnoreWarn);

        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Invokes verify upgrade method on rhphelper utility for the specified node
     *
     * @param oraHome
     *            - the oracle home (Grid home), from which the verify needs to
     *            be executed.
     * @param node
     *            - the node on which verify needs to be run
     * @param clNodes
     * @param dstHomePath
     * @param isOracleRestart
     * @param srcHomePath
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void verifyUpgrade(String oraHome, String node, String clNodes,
            String dstHomePath, boolean isOracleRestart, String srcHomePath)
                    throws InvalidArgsException,
                    CmdToolUtilException
    {

        Utils.assertInput(oraHome, "RHPHELPERUtil-verifyUpgrade-oraHome");
        Utils.assertInput(node, "RHPHELPERUtil-verifyUpgrade-node");

        Trace.out("Running verify upgrade ...");

        try {
            copyRHPHelperFiles(node);

            // The boolean reaches the tool as the text "true" or "false".
            String isOracleRestartStr = "false";
            if (isOracleRestart) {
                isOracleRestartStr = "true";
            }
            String[] args;

            // When srcHomePath is null, the argument is left out rather than padded, so the tool
            // receives four arguments instead of five.
            if (srcHomePath == null) {
                args = createArgs("-verifyUpgrade", Arrays.asList(oraHome,
                        clNodes, dstHomePath, isOracleRestartStr));
            }
            else {
                args = createArgs("-verifyUpgrade", Arrays.asList(oraHome,
                        clNodes, dstHomePath, isOracleRestartStr, srcHomePath));
            }
            String[] env = getTraceEnvs(node);

            // This is the only call that uses the execute overload with the extra boolean, which
            // is set from !m_apiMode.
            CommandResult result = m_cmdtool.execute(node, args, env,
                    !m_apiMode, null, m_asUser, true);

            isSuccess(result, node);

        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Invoked checkEnoughSpace
     *
     * @param nodes
     *            - cluster nodes
     * @param path
     * @param size
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void checkEnoughSpace(String[] nodes, String path, int size)
            throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(path, "RHPHELPERUtil-checkEnoughSpace-path");
        // Only nodes[0] runs the tool and receives the helper files. The whole array goes to the
        // tool as one comma-joined argument, so {"n1","n2"} runs on n1 with "n1,n2". An empty
        // array throws at nodes[0].
        Utils.assertInputNotNull(nodes, "RHPHELPERUtil-checkEnoughSpace-node");

        Trace.out("Running checkEnoughSpace ...");

        try {
            copyRHPHelperFiles(nodes[0]);
            // The home sent is the field m_home, not a parameter, and size is sent as decimal
            // text.
            String[] args = createArgs("-checkEnoughSpace", Arrays.asList(
                    m_home,
                    Utils.strArrToString(nodes, ","),
                    path, String
                            .valueOf(size)));

            String[] env = getTraceEnvs(nodes[0]);

            CommandResult result = m_cmdtool.execute(nodes[0], args, env, null,
                    m_asUser, true);
            isSuccess(result, nodes[0]);

        }
        finally {
            deleteRHPHelperFiles(nodes[0]);
        }

        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Invoked checkSharedStorageAccessibility
     *
     * @param nodes
     *            - cluster nodes
     * @param filePath
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void checkSharedStorageAccessibility(String[] nodes,
            String filePath)
                    throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(filePath, "RHPHELPERUtil-checkSharedStorageAccessibility-filePath");
        Utils.assertInputNotNull(nodes, "RHPHELPERUtil-checkSharedStorageAccessibility-nodes");

        Trace.out("Running checkSharedStorageAccessibility ...");

        try {
            copyRHPHelperFiles(nodes[0]);
            // Unlike checkEnoughSpace, the path comes first here and the node list second, and no
            // home is passed.
            String[] args = createArgs("-checkSharedStorage", Arrays.asList(
                    filePath,
                    Utils.strArrToString(nodes, ",")));

            String[] env = getTraceEnvs(nodes[0]);

            CommandResult result = m_cmdtool.execute(nodes[0], args, env, null,
                    m_asUser, true);
            isSuccess(result, nodes[0]);

        }
        finally {
            deleteRHPHelperFiles(nodes[0]);
        }

        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Invoked getDBInfo
     *
     * @param node
     *            - cluster node
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public Map<String, String> getDBInfo(String node)
            throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(node, "RHPHELPERUtil-getDBInfo-node");

        Trace.out("Running getDBInfo ...");

        // If the tool prints nothing, an empty map is returned.
        Map<String, String> dbList = new HashMap<>();

        CommandResult result = null;

        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-getDBInfo", null);

            String[] env = getTraceEnvs(node);

            result = m_cmdtool.execute(node, args, env,
                    null, m_asUser, true);
            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");

        // The output is read from the stored result after the helper files have been deleted. A
        // failure reading it surfaces as CmdToolUtilException.
        String resultMsg = null;
        try {
            resultMsg = getOutput(result);
        }
        catch (InvalidArgsException e) {
            Trace.out(e);
            throw new CmdToolUtilException(e);
        }

        Trace.out("Processed output : " + resultMsg);

        if (resultMsg != null && !resultMsg.isEmpty()) {
            // Each line is expected as "<db>:...[<home>,...]". Only the first comma-separated item
            // inside the brackets is kept. For example, "orcl: [/u01/db1,x]" maps orcl to
            // /u01/db1. A repeated db name overwrites the earlier home.
            String[] candidateDBs = resultMsg.split("\\n");
            String dbName;
            String vals;
            for (String dbInfo : candidateDBs) {
                String[] splitResult = dbInfo.split(":");
                dbName = splitResult[0];
                Trace.out("DB name : %s", dbName);
                vals = splitResult[1].trim();
                Trace.out("vals : %s", vals);
                String dbHome = vals.substring(vals.indexOf("[") + 1,
                        vals.indexOf("]")).split(",")[0];
                Trace.out("DB home : %s", dbHome);
                dbList.put(dbName, dbHome);
            }
        }

        return dbList;
    }

    /**
     * Invoked getPDBListWithStatus
     *
     * @param node
     *            - Cluster node
     * @param oraclehome
     *            Database oracle home
     * @param sid
     *            local instance name for RAC db and db name for non RAC db
     * @param dbname
     *            database name
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public Map<String, Set<Map.Entry<String, String>>> getPDBListWithStatus(String node, String oraclehome,
            String sid, String dbname)
                    throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(node, "RHPHELPERUtil-getPDBListWithStatus-node");
        Utils.assertInput(oraclehome, "RHPHELPERUtil-getPDBListWithStatus-oraclehome");
        Utils.assertInput(sid, "RHPHELPERUtil-getPDBListWithStatus-sid");
        Utils.assertInput(dbname, "RHPHELPERUtil-getPDBListWithStatus-dbname");

        Trace.out("Running getPDBListWithStatus ...");

        Map<String, Set<Map.Entry<String, String>>> pdbInfoMap = new HashMap<> ();

        CommandResult result = null;

        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-getpdblistwithstatus",
                    Arrays.asList(oraclehome, sid, dbname));

            String[] env = getTraceEnvs(node);

            result = m_cmdtool.execute(node, args, env, null,
                    m_asUser, true);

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

        if (resultMsg != null && !resultMsg.isEmpty()) {
            // trim the extra spaces from the entire string
            resultMsg = resultMsg.trim();
            String pdbName;
            String openmode;

            String[] resultArray = resultMsg.split("\\n");

            for (String resStr : resultArray) {
                HashMap<String, String> hMap = new HashMap<String, String>();
                // Each line is expected as "<inst>[<pdb>:<mode>,...]", and the instance name is
                // everything before the first '['. For example, "orcl1[PDB1:READ
                // WRITE,PDB$SEED:READ ONLY]" gives orcl1 with {PDB1=READ WRITE}.
                String instname = resStr.substring(0, resStr.indexOf("["));
                Trace.out("instname : %s", instname);

                String pdbInfoSubStr = resStr.substring(resStr.indexOf("[") + 1,
                        resStr.indexOf("]"));
                Trace.out("pdbInfoSubStr " + pdbInfoSubStr);

                String[] pdbInfoArray = pdbInfoSubStr.split(",");

                for (String pdbInfo : pdbInfoArray) {
                    Trace.out("pdbInfo " + pdbInfo);
                    String[] splitResult = pdbInfo.split(":");
                    pdbName = splitResult[0];
                    Trace.out("PDB name : %s", pdbName);
                    openmode = splitResult[1].trim();
                    Trace.out("vals : %s", openmode);
                    // Skip pdb$seed
                    if (!(pdbName.equalsIgnoreCase("pdb$seed"))) {
                        hMap.put(pdbName, openmode);
                    }
                }
                // The value stored is the entry-set view backed by hMap. An instance whose only
                // PDB is pdb$seed maps to an empty set. A repeated instance name replaces the
                // earlier set.
                pdbInfoMap.put(instname, hMap.entrySet());
            }

        }

        return pdbInfoMap;
    }

    /**
     * Invoked getDBType
     *
     * @param dbName
     * @param node
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public DatabaseType getDBType(String dbName, String node)
            throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(dbName, "RHPHELPERUtil-getDBType-dbName");
        Utils.assertInput(node, "RHPHELPERUtil-getDBType-node");

        Trace.out("Running getDBType ...");

        CommandResult result = null;
        String resultMsg = null;
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-getDBType", Arrays.asList(dbName));

            String[] env = getTraceEnvs(node);

            result = m_cmdtool.execute(node, args, env, null,
                    m_asUser, true);

            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");

        // Here an InvalidArgsException from getOutput propagates as is, whereas getDBInfo and
        // getPDBListWithStatus wrap it in CmdToolUtilException.
        resultMsg = getOutput(result);

        Trace.out("Processed output : " + resultMsg);

        DatabaseType type = null;
        try {
            // output has the form "<name>:<type>"
            type = DatabaseType.getEnumMember(resultMsg.trim().split(":")[1]);
        }
        catch (EnumConstNotFoundException e) {
            Trace.out(e);
            throw new CmdToolUtilException(e);
        }

        return type;
    }

    /**
     * Invoked getDBType()
     *
     * @param dbNames
     * @param node
     * @return A HashMap of dbName vs DatabaseType
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public Map<String, DatabaseType> getDBType(List<String> dbNames, String node)
            throws InvalidArgsException, CmdToolUtilException
    {
        // The names are joined with commas, both for the check and as one tool argument. For
        // example, ["db1","db2"] becomes "db1,db2".
        Utils.assertInput(String.join(",", dbNames), "RHPHELPERUtil-getDBType-dbName");
        Utils.assertInput(node, "RHPHELPERUtil-getDBType-node");

        Trace.out("Running getDBType ...");

        CommandResult result = null;
        String resultMsg = null;
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-getDBType",
                    Arrays.asList(String.join(",", dbNames)));

            String[] env = getTraceEnvs(node);

            result = m_cmdtool
                    .execute(node, args, env, null, m_asUser, true);

            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");

        resultMsg = getOutput(result);

        Trace.out("Processed output : " + resultMsg);

        Map<String, DatabaseType> dbTypeMap = new HashMap<>();
        // One "<name>:<type>" line is expected per database. Unlike the single-name overload, the
        // type text is not trimmed here. A single unknown type aborts the whole call, and no
        // partial map is returned.
        String[] dbTypes = resultMsg.split("\\n");
        for (String dbInfo : dbTypes) {
            String[] splitResult = dbInfo.split(":");
            String dbName = splitResult[0];
            Trace.out("DB name : %s", dbName);
            try {
                DatabaseType type = DatabaseType.getEnumMember(splitResult[1]);
                Trace.out("DB type : %s", new Object[] { type });
                dbTypeMap.put(dbName, type);
            }
            catch (EnumConstNotFoundException e) {
                Trace.out("Failed to get DBType for db : %s , Error: %s", new Object[] { dbName, e.getMessage() });
                throw new CmdToolUtilException(e);
            }
        }

        return dbTypeMap;
    }

    /**
     * Invoked isDBRunning
     *
     * @param dbName
     *            - database name
     * @param node
     *            - cluster node
     * @return true if the database is reported as running
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public boolean isDBRunning(String dbName, String node)
            throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(dbName, "RHPHELPERUtil-isDBRunning-dbName");
        Utils.assertInput(node, "RHPHELPERUtil-isDBRunning-node");

        Trace.out("Running isDBRunning ...");

        CommandResult result = null;
        String resultMsg = null;
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-isDBRunning", Arrays.asList(dbName));

            String[] env = getTraceEnvs(node);

            result = m_cmdtool.execute(node, args, env, null,
                    m_asUser, true);

            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");

        resultMsg = getOutput(result);

        Trace.out("Processed output : " + resultMsg);

        // Boolean.valueOf returns true only for "true", ignoring case. Anything else gives false,
        // including null or output with surrounding whitespace such as "true\n".
        return Boolean.valueOf(resultMsg);
    }

    /**
     * Invoked getDBStopNode
     *
     * @param dbName
     *            - database name
     * @param node
     *            - cluster node
     * @return the output of the rhphelper command
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public String getDBStopNode(String dbName, String node)
            throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(dbName, "RHPHELPERUtil-getDBStopNode-dbName");
        Utils.assertInput(node, "RHPHELPERUtil-getDBStopNode-node");

        Trace.out("Running isDBRunning ...");

        CommandResult result = null;
        String resultMsg = null;
        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-getDBStopNode", Arrays.asList(dbName));

            String[] env = getTraceEnvs(node);

            result = m_cmdtool.execute(node, args, env, null,
                    m_asUser, true);

            isSuccess(result, node);
        }
        finally {
            deleteRHPHelperFiles(node);
        }

        Trace.out("Successfully executed rhphelper cmd");

        resultMsg = getOutput(result);

        Trace.out("Processed output : " + resultMsg);

        // The tool output is returned as is, with no parsing.
        return resultMsg;
    }

    /**
     * Copy the input dir files to a set of nodes using rhphelper.
     *
     * @param srcDir
     * @param srcNode
     * @param nodes
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void copyDir(String srcDir, String srcNode, List<String> nodes)
            throws InvalidArgsException, CmdToolUtilException
    {
        copyDir(srcDir, srcNode, nodes, null);
    }

    /**
     * Copy the input dir files to a set of nodes using rhphelper.
     *
     * @param srcDir
     * @param srcNode
     * @param nodes
     * @param excludeListFile
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void copyDir(String srcDir, String srcNode, List<String> nodes, String excludeListFile)
            throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(srcDir, "RHPHELPERUtil-copyDir-srcDir");
        Utils.assertInputNotNull(nodes, "RHPHELPERUtil-copyDir-nodes");
        Utils.assertInput(srcNode, "RHPHELPERUtil-copyDir-node");

        Trace.out("Running copyDir ...");

        try {
            copyRHPHelperFiles(srcNode);
            // This placeholder keeps the third argument slot filled when no exclude list is given.
            String excludeListArg = "NOT_SPECIFIED";
            if (excludeListFile != null) {
                excludeListArg = excludeListFile;
            }
            // The tool runs on srcNode only. The target nodes reach it as a single argument built
            // from the list.
            String[] args = createArgs("-copyDir", Arrays.asList(m_home,
                    srcDir, excludeListArg,
                    Utils.strListToList2(nodes)));
            String[] env = getTraceEnvs(srcNode);
            CommandResult result = m_cmdtool.execute(srcNode, args, env, null,
                    m_asUser, true);
            isSuccess(result, srcNode);
        }

        finally {
            deleteRHPHelperFiles(srcNode);
        }
        Trace.out("Successfully executed rhphelper cmd");
    }

    /**
     * Removes the files under input dir.
     *
     * @param rootDir
     * @param node
     * @param excludeListFile
     * @param excludeFileExts
     * @throws InvalidArgsException
     * @throws CmdToolUtilException
     */
    public void removeDirFiles(String rootDir, String node, String excludeListFile, String excludeFileExts)
            throws InvalidArgsException, CmdToolUtilException
    {
        Utils.assertInput(rootDir, "RHPHELPERUtil-removeDirFiles-rootDir");
        // node is only checked for null, while excludeListFile must pass assertInput.
        // excludeFileExts is passed through without any check.
        Utils.assertInputNotNull(node, "RHPHELPERUtil-removeDirFiles-node");
        Utils.assertInput(excludeListFile, "RHPHELPERUtil-removeDirFiles-excludeListFile");

        Trace.out("Running removeDirFiles ...");

        try {
            copyRHPHelperFiles(node);
            String[] args = createArgs("-removeDirFiles", Arrays.asList(rootDir,
                    excludeListFile, excludeFileExts));
            String[] env = getTraceEnvs(node);
            CommandResult result = m_cmdtool.execute(node, args, env, null,
                    m_asUser, true);
            isSuccess(result, node);
        }

        finally {
            deleteRHPHelperFiles(node);
        }
        Trace.out("Successfully executed rhphelper cmd");
    }

}
