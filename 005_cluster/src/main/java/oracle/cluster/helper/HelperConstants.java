package oracle.cluster.helper;

/**
 * This class is expected to hold constants related to the calls from Java layer to CRS Helper (SRVMHELPER) layer. These
 * include the commands sent to the Helper and the parsing tags in the output of Helper program.
 */
public interface HelperConstants {


    /**
     * Line separator for the underlying platform.
     * NOTE: This will be platform specific.
     */
    public static final String LSEP = System.getProperty("line.separator");

    /**
     * File separator for the underlying platform.
     * NOTE: This will be platform
     * specific.
     */
    public static final String FSEP = System.getProperty("file.separator");
    /**
     * Name of the helper executable
     */
    public static final String SRVMHELPER_SCRIPT = "srvmhelper";

    /**
     * Name of the executable that manages the database resource
     */
    public static final String SRVCTL_SCRIPT = "srvctl";

    /**
     * Value passed on to Helper when actual value is not specified.
     */
    public static final String NOT_SPECIFIED = "NOT_SPECIFIED";

    /**
     * Used in cases where group needs to be passed as a mandatory value in<br>
     * Helper though value not specified.
     */
    public static final String GROUP_PLACEHOLDER = "2d7428a6b58c406";
    
    /**
     * Regex matching a literal dot
     */
    public static final String DOT = "\\.";
    
    /**
     * Directory within CRS HOME containing the srvmHelper executable
     */
    public static final String BIN_DIR = "bin";
    
    /**
     * <code>Helper Output Tag</code> : Helper Output Start Tag
     */
    public static final String HELPER_OUTPUT_TAG_START = "<HLP_OUT>";
    
    /**
     * <code>Helper Output Mask Tag</code> : Helper Output Mask Start Tag
     */
    public static final String HELPER_OUTPUT_MASK_TAG_START = "<HLP_MASK>";

    /**
     * <code>Helper Output Tag</code> : Helper Output End Tag
     */
    public static final String HELPER_OUTPUT_TAG_END = "</HLP_OUT>";
    
    /**
     * <code>Helper Output Mask Tag</code> : Helper Output Mask End Tag
     */
    public static final String HELPER_OUTPUT_MASK_TAG_END = "</HLP_MASK>";

    /**
     * <code>VERIFY RESULT Tag</code> : VERIFY RESULT START Tag
     */
    public static final String HELPER_VRES_TAG_START = "<HLP_VRES>";

    /**
     * <code>VERIFY RESULT Tag</code> : VERIFY RESULT END Tag
     */
    public static final String HELPER_VRES_TAG_END = "</HLP_VRES>";

    /**
     * <code>ERROR MESSAGE Tag</code> : ERROR MESSAGE START Tag
     */
    public static final String HELPER_ERROR_TAG_START = "<HLP_EMSG>";

    /**
     * <code>ERROR MESSAGE Tag</code> : ERROR MESSAGE END Tag
     */
    public static final String HELPER_ERROR_TAG_END = "</HLP_EMSG>";
    
    /**
     * <code>EXECUTION ERROR MESSAGE Tag</code> : EXECUTION ERROR MESSAGE START Tag
     */
    public static final String HELPER_EXEC_ERROR_TAG_START = "<HLP_IEEMSG>";

    /**
     * <code>EXECUTION ERROR MESSAGE Tag</code> : EXECUTION ERROR MESSAGE END Tag
     */
    public static final String HELPER_EXEC_ERROR_TAG_END = "</HLP_IEEMSG>";
    
    /**
     * <code>WARN MESSAGE Tag</code> : WARN MESSAGE START Tag
     */
    public static final String HELPER_WARN_TAG_START = "<HLP_WMSG>";

    /**
     * <code>WARN MESSAGE Tag</code> : WARN MESSAGE END Tag
     */
    public static final String HELPER_WARN_TAG_END = "</HLP_WMSG>";
    
    /**
     * <code>EXEC RESULT Tag</code> : EXEC RESULT START Tag
     */
    public static final String HELPER_ERES_TAG_START = "<HLP_ERES>";

    /**
     * <code>EXEC RESULT Tag</code> : EXEC RESULT END Tag
     */
    public static final String HELPER_ERES_TAG_END = "</HLP_ERES>";

    /**
     * This value is returned by Helper if a command execution is successful
     * without any warnings or validation errors. Note that it is different from
     * HELPER_VRES_SUCC_VALUE
     */
    public static final int HELPER_EXEC_PASS_VALUE = 0;
    
    /**
     * This value is returned by Helper if a command execution encounters error
     */
    public static final int HELPER_EXEC_ERROR_VALUE = 1;
    
    /**
     * This value is returned by Helper if a command execution encounters warning
     */
    public static final int HELPER_EXEC_WARN_VALUE = 2;
    
    /**
     * This value is returned by Helper if the verification passed. Note that it
     * is different from HELPER_EXEC_PASS_VALUE.
     */
    public static final int HELPER_VRES_SUCC_VALUE = 0;

    /**
     * This value is returned by Helper if the verification failed.
     */
    public static final int HELPER_VRES_FAIL_VALUE = 2;

    /**
     * This value is returned by Helper if there is a warning.
     */
    public static final int HELPER_VRES_WARN_VALUE = 1;

    /**
     * These tags bracket CSS mode details in Helper output. Each end tag is its start tag with a
     * slash after the opening bracket, and both strings must match what Helper prints exactly, or
     * the section is not found.
     */
    public static final String TAG_CSSMODE_DETAILS_START = "<CSSMODE_DETAILS>";
    public static final String TAG_CSSMODE_DETAILS_END = "</CSSMODE_DETAILS>";
    /**
     * These tags bracket the ASM mode value in Helper output. Like the other tag pairs, the start
     * and end strings must match Helper's output exactly.
     */
    public static final String TAG_ASMMODE_START = "<ASM_MODE>";
    public static final String TAG_ASMMODE_END = "</ASM_MODE>";
    /**
     * These tags bracket the ASM presence value in Helper output. They are separate from the ASM
     * mode tags, so one section can be parsed without the other.
     */
    public static final String TAG_ASMPRESENCE_START = "<ASM_PRESENCE>";
    public static final String TAG_ASMPRESENCE_END = "</ASM_PRESENCE>";

    /**
     * <code>FIXUP SCRIPT Tag</code> : FIXUP SCRIPT START Tag
     */
    public static final String TAG_FIXUP_SCRIPT_START = "<FIXUP_START>";

    /**
     * <code>FIXUP SCRIPT Tag</code> : FIXUP SCRIPT END Tag
     */
    public static final String TAG_FIXUP_SCRIPT_END = "</FIXUP_END>";
    
    /**
     * Global properties listed by user in GNS configuration will be transformed
     * into global properties by Helper using these constants as keys.
     */
    public static final String GHS_SITE_NAME = "GHS_SITE_NAME";
    /**
     * Like GHS_SITE_NAME, this is a global property key that Helper produces from the user's GNS
     * configuration. The string value equals the constant's name, and changing it on the Java side
     * alone breaks agreement with the keys Helper writes.
     */
    public static final String GHC_SITE_NAME = "GHC_SITE_NAME";
    /**
     * This is a global property key filled by Helper from GNS configuration. Its value must stay
     * identical to the key Helper uses.
     */
    public static final String GNS_DISCOVERY_STRING = "GNS_DISCOVERY_STRING";
    /**
     * This is a global property key filled by Helper from GNS configuration. Its value must stay
     * identical to the key Helper uses.
     */
    public static final String GNS_SUBDOMAIN_STRING = "GNS_SUBDOMAIN_STRING";


    /**
     * <code>Start of server pools Tag</code> : Start of Server Pools list
     */
    public static final String TAG_SERVERPOOLS_START = "<SERVERPOOLS>";

    /**
     * <code>Start of Server pool Tag</code> : Start of Server Pool object
     */
    public static final String TAG_SERVERPOOL_START = "<SERVERPOOL>";

    /**
     * <code>End of Server pool Tag</code> : End of Server Pool object
     */
    public static final String TAG_SERVERPOOL_END = "</SERVERPOOL>";

    /**
     * <code>Pool Name Tag</code> : Name of Server pool
     */
    public static final String TAG_POOLNAME_START = "<SERVERPOOL_NAME>";

    /**
     * <code>Pool Name Tag</code> : End of Name of Server pool
     */
    public static final String TAG_POOLNAME_END = "</SERVERPOOL_NAME>";

    /**
     * <code>MIN SIZE Tag</code> : Start of Minimum Size of Server pool
     */
    public static final String TAG_MINSIZE_START = "<MIN_SIZE>";

    /**
     * <code>MIN SIZE Tag</code> : End of Minimum size of Server pool
     */
    public static final String TAG_MINSIZE_END = "</MIN_SIZE>";

    /**
     * <code>Importance Tag</code> : Start of Importance of Server pool
     */
    public static final String TAG_IMPORTANCE_START = "<IMPORTANCE>";

    /**
     * <code>Importance Tag</code> : End of Importance of Server pool
     */
    public static final String TAG_IMPORTANCE_END = "</IMPORTANCE>";

    /**
     * <code>MAX SIZE Tag</code> : Start of Maximum Size of Server pool
     */
    public static final String TAG_MAXSIZE_START = "<MAX_SIZE>";

    /**
     * <code>MAX SIZE Tag</code> : End of Maximum size of Server pool
     */
    public static final String TAG_MAXSIZE_END = "</MAX_SIZE>";

    /**
     * <code>Category Tag</code> : Start of Server Pool Category
     */
    public static final String TAG_POOLCATEGORY_START = "<SERVERPOOL_CATEGORY>";

    /**
     * <code>Category Tag</code> : End of Server Pool Category
     */
    public static final String TAG_POOLCATEGORY_END = "</SERVERPOOL_CATEGORY>";

    /**
     * <code>Active Servers Tag</code> : Start of Active Servers in a Server
     * Pool
     */
    public static final String TAG_ACTIVE_SERVERS_START = "<ACTIVE_SERVERS>";

    /**
     * <code>Active Servers Tag</code> : End of Active Servers in a Server Pool
     */
    public static final String TAG_ACTIVE_SERVERS_END = "</ACTIVE_SERVERS>";

    /**
     * <code>Candidate Servers Tag</code> : Start of Candidate Servers in a Server
     * Pool
     */
    public static final String TAG_CANDIDATE_SERVERS_START = "<CANDIDATE_SERVERS>";

    /**
     * <code>Candidate Servers Tag</code> : End of Candidate Servers in a Server
     * Pool
     */
    public static final String TAG_CANDIDATE_SERVERS_END = "</CANDIDATE_SERVERS>";
    
    /**
     * <code>End of Server pools Tag</code> : End of Server Pools List
     */
    public static final String TAG_SERVERPOOLS_END = "</SERVERPOOLS>";

    /**
     * <code>Start of Active Hub Servers Tag</code> : Start of Active Hub Servers in a Server Pool
     */
    public static final String TAG_ACTIVE_HUB_SERVERS_START = "<ACTIVE_HUB_SERVERS>";

    /**
     * <code>End of Active Hub Servers Tag</code> : End of Active Hub Servers in a Server Pool
     */
    public static final String TAG_ACTIVE_HUB_SERVERS_END = "</ACTIVE_HUB_SERVERS>";

    /**
     * <code>Start of Active Leaf Servers Tag</code> : Start of Active Leaf Servers in a Server Pool
     */
    public static final String TAG_ACTIVE_LEAF_SERVERS_START = "<ACTIVE_LEAF_SERVERS>";

    /**
     * <code>End of Active Leaf Servers Tag</code> : End of Active Leaf Servers in a Server Pool
     */
    public static final String TAG_ACTIVE_LEAF_SERVERS_END = "</ACTIVE_LEAF_SERVERS>";
    

    // ####### Helper Commands start here #########

    /**
     * Command for initializing NFS
     */
    public static final String CMD_ADD_NFS = "addnfs";

    /**
     * Command for adding a NFS export
     */
    public static final String CMD_ADD_EXPORTFS = "addexportfs";

    /**
     * Command for creating GHC credentials
     */
    public static final String CMD_CREATE_GHCREDS = "ghcreds";

    /**
     * Command for calling isDirWritable option of helper.
     */
    public static final String CMD_IS_DIR_WRITEABLE = "isDirWritable";

    /**
     * Command for calling isPathWritableRecursive option of helper.
     */
    public static final String CMD_IS_PATH_WRITEABLE_RECURSIVE = "isPathWritableRecursive";

    /**
     * Command for calling getDeltaPatches option of helper using
     * lspatches.
     */
    public static final String CMD_GET_DELTA_PATCHES_LSPATCHES = "getDeltaPatchesLspatches";

    /**
     * Command for calling addUserToACFS option of helper.
     */
    public static final String CMD_ADD_USER_TO_ACFS = "addUserToACFS";

    /**
     * Command for calling removeUserFromACFS option of helper.
     */
    public static final String CMD_REMOVE_USER_FROM_ACFS = "removeUserFromACFS";

    /**
     * Command for executing CVU checks on database instances.
     */
    public static final String CMD_CVU_CHECK = "checkdbinst";

    /**
     * Command to get the size of a directory.
     */
    public static final String CMD_GET_DIR_SIZE = "getDirSize";

    /**
     * Command to find out if a path is shared storage.
     */
    public static final String CMD_IS_SHARED_PATH = "isSharedPath";
    
    /**
     * Command for calling getDeltaPatches option of helper using lsinventory.
     */
    public static final String CMD_GET_DELTA_PATCHES_LSINVENTORY = "getDeltaPatchesLsinventory";

    /**
     * Command for checking a database file
     */
    public static final String CMD_CHECK_DBFILE = "checkdbfile";

    /**
     * Command for Moving all databases from old_name to new_name directory.
     */
    public static final String CMD_MOVE_DBS = "-moveDatabases";

    /**
     * Command for Moving all databases from old_name to new_name directory.
     */
    public static final String CMD_MOVE_DBS2 = "-moveDatabases2";

    /**
     * Command for Moving one database to new_name directory.
     */
    public static final String CMD_MOVE_DB = "-move1Database";

    /**
     * Command to merge listener ora files.
     */
    public static final String CMD_MERGE_LISTENERORA = "mergeListenerOra";

    /**
     * Command to merge tnsnames.ora files.
     */
    public static final String CMD_MERGE_TNSNAMES = "mergeTnsnames";
    /**
     * Command to merge tnsnames.ora files in directories.
     */
    public static final String CMD_MERGE_TNSNAMES_DIR = "mergeTnsnamesDirs";

    /**
     * Command to merge sqlnet.ora files.
     */
    public static final String CMD_MERGE_SQLNETORA = "mergeSqlNetOra";

    /**
     * Command for getting ids of patches.
     */
    public static final String CMD_GET_ID_PATCHES = "getIdPatches";

    /**
     * Command for getting bug numbers.
     */
    public static final String CMD_GET_BUG_NUMBERS = "getBugNumbers";

    /**
     * Command for checking mapped patch is rolling one or not.
     */
    public static final String CMD_IS_ROLLING_PATCH = "isRollingPatch";

    /**
     * Command for finding out space required for unzipping a file
     */
    public static final String CMD_GET_UNZIPFILE_SIZE = "getUnzipFileSize";

    /**
     * Command for unzipping a file
     */
    public static final String CMD_UNZIP = "unzip";

    /**
     * Command for executing orachk with db
     */
    public static final String CMD_ORACHKDBS = "orachkDBs";

    /**
     * Command for platform Id
     */
    public static final String CMD_GET_PLATFORM = "getPlatformID";

    /**
     * Command for exporting client data.
     */
    public static final String CMD_EXPORT_CLIENT_DATA = "exportClientData";

    /**
     * Command for creating Multiple Admin User helper
     */
    public static final String CMD_CREATE_ADMIN_HELPER = "createAdminHelper";

    /**
     * Command for deleting Multiple Admin User helper
     */
    public static final String CMD_DELETE_ADMIN_HELPER = "deleteAdminHelper";

    /**
     * Command for Moving an array of databases to new_name directory.
     */
    public static final String CMD_BATCH_MOVE_DBS = "-batchMoveDatabases";

    /**
     * Command for getting the Oracle user.
     */
    public static final String CMD_GET_ORACLE_USER = "-getOracleUser";

    /**
     * Command for getting the password.
     */
    public static final String CMD_GET_USER_PWD = "-getUserPwd";

    /**
     * Command for getting the server pools list.
     */
    public static final String CMD_GET_SERVERPOOLS = "-getServerPools";

    /**
     * Command for executing the execpatchaction action
     */
    public static final String CMD_EXEC_PATCH_ACTION = "execpatchaction";

    /**
     * Command for copying files from the source node.
     */
    public static final String CMD_COPY_FROM = "-copyFrom";

    /**
     * Command for copying files from the local node to
     * remote.
     */
    public static final String CMD_COPY_TO = "-copyTo";

    /**
     * Command for executing user actions.
     */
    public static final String CMD_EXEC_UA = "-executeUserActions";

    /**
     * Command for deleting a directory
     */
    public static final String CMD_DELETE_DIR = "deleteDir";

    /**
     * Command for resetting repository path
     */
    public static final String CMD_RESET_REPOS = "resetRepos";

    /**
     * Command for getting names (list) of Admin managed database.
     */
    public static final String CMD_GET_ADMIN_DBS = "-getAdminDBRunOnNode";

    /**
     * Command for getting DB version (without patch bundle information)
     */
    public static final String CMD_GET_DBSW_VER = "getdbswVer";

    /**
     * Command for getting DB Full version (with patch bundle information)
     */
    public static final String CMD_GET_FULL_VER = "getfullVer";

    /**
     * Command for finding the ACFS mount point and the list of nodes on which they are mounted.
     */
    public static final String CMD_GET_ACFS_MOUNT_NODES = "getACFSMountNodes";

    /**
     * Command to check if a node is local for ACFS.
     */
    public static final String CMD_IS_ACFS_NODE_LOCAL = "isACFSNodeLocal";

    /*
     * This command is meant for copying files/directories and changing
     * ownership on them.
     */
    public static final String CMD_COPY_AND_CHOWN = "copyAndChown";

    /*
     * This command is meant for removing a group of files.
     */
    public static final String CMD_REMOVE_FILES = "removeFiles";

    /*
     * This command is used to execute the RHP helper
     */
    public static final String CMD_EXEC_RHPHELPER = "-execRHPHelper";

    /*
     * This command is used to get the SCAN name
     */
    public static final String CMD_GET_SCAN_NAME = "getScanName";

    /*
     * This command is meant for checking enough space in a file system
     */
    public static final String CMD_CHECK_ENOUGH_SPACE = "checkEnoughSpace";

    /*
     * This command is used in helper for any dynamic commands
     */
    public static final String CMD_DYNAMIC_OPS = "-dynamicOps";

    /*
     * This command is used to get the cluster type
     */
    public static final String CMD_GET_RHP_CLUSTER_TYPE = "getRHPClusterType";

    /*
     * This command is used to check which of the specified bugs are patched
     */
    public static final String CMD_CHECK_PATCHED_BUGS = "checkPatchedBugs";

    /*
     * This command adds trusted entries
     */
    public static final String CMD_ADD_TRUSTED_ENTRIES = "addTrustEntry";

    /*
     * This command is used to get the ACFS device names for volumes used by a data file path
     */
    public static final String CMD_GET_ACFS_VOLDEVICE = "getACFSVolDevice";

    /**
     * This command is used to determine if a network is VIPless
     */
    public static final String CMD_IS_VIPLESS_NET = "isViplessNetwork";

    /*
     * This command is used to execute the ractrans command in helper
     */
    public static final String CMD_EXEC_RACTRANS = "execRactrans";

    /*
     * This command is used to create a marker file
     */
    public static final String CMD_CREATE_MARKER_FILE = "createMarkerFile";

    /*
     * Command to create a wallet with autologin enabled
     */
    public static final String CMD_CREATE_AUTO_WALLET = "createAutoLoginWallet";

    /*
     * Command to add a certificate to a wallet
     */
    public static final String CMD_ADD_SSCERTIFICATE_WALLET = "addSSCertWallet";

   /*
    * Command to verify if a group exists on all nodes passed as argument
    */
    public static final String CMD_IS_GROUP_VALID = "isGroupValid";

    /*
     * Command to execute pre upgrade database check
     */
    public static final String CMD_PRE_UPGRADE_DB_CHECK = "preUpGradeDBCheck";

    /*
     * Command to execute pre node add validation phase before the host is added to the cluster.
     */
    public static final String CMD_PRE_NODE_ADD_VAL = "preNodeAddVal";

    /*
     * Command to enable local RHPS on specified node
     */
    public static final String CMD_ENABLE_LOCAL_RHPS = "enableLocalRHPS";

    /*
     * Command to get the RH plan files.
     */
    public static final String CMD_GET_PLAN_FILES = "-getPlanFiles";
    /*
     * Command to transfer the listed paths to a node.
     */
    public static final String CMD_TRANSFER_LISTED_PATHS_TO_NODE = "-transferListedPathsToNode";
    /*
     * Command to run ZDOGIP pre-patching verification.
     */
    public static final String CMD_ZDOGIP_PRECHECK = "zdogipPrecheck";
    
    /*
     * Command Option to skip the driver update.
     */
    public static final String OPTION_NO_DRIVER_UPDATE = "-noDriverUpdate";


    /**
     * Command Option to pass the destination CRS home to Helper
     */
    public static final String OPTION_DEST_CRS_HOME="-destCRSHome";
}
