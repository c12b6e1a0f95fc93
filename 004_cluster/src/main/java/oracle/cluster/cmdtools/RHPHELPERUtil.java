package oracle.cluster.cmdtools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.server.UID;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import oracle.cluster.common.CommonBaseException;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.common.ProgressListener;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.MoveDatabaseOptionalArgs;
import oracle.cluster.database.OracleGroupsEnum;
import oracle.cluster.database.ServiceStopArgs;
import oracle.cluster.database.StopOptions;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.gridhome.GridHomeException;
import oracle.cluster.gridhome.GridHomeFactory;
import oracle.cluster.gridhome.RHPDeployOptions;
import oracle.cluster.gridhome.RHPPref;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.ConfigurationSetup;
import oracle.cluster.install.InstallException;
import oracle.cluster.remote.ExecCommandNoUserEq;
import oracle.cluster.remote.ExecException;
import oracle.cluster.remote.RemoteArgs;
import oracle.cluster.remote.RemoteFactory;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.remote.RhpAuthCommandFactory;
import oracle.cluster.remote.RhpAuthPluginException;
import oracle.cluster.remote.SecureFileTransfer;
import oracle.cluster.remote.SecureFileTransferException;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.EnumConstNotFoundException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeResult;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.util.ClusterUtil;

/**
 * Prepares a CmdToolUtil for the rhphelper tool of one home. It copies the helper script, the
 * version-matched jar and, optionally, GI move and OSConfig perl files to the target node when
 * they cannot be run in place.
 *
 * Runs rhphelper operations on cluster nodes. Each operation stages the helper on the node, runs
 * it through m_cmdtool and checks the result, then releases its use of the helper in a finally
 * block, so the release happens even when the run fails.
 *
 * Runs rhphelper commands for database, service and ZDU tasks on cluster nodes.
 *
 * A Pure java util for executing and communicating with rhphelper utility.
 *
 * Each public method follows the same sequence. It copies the helper files to the target node,
 * runs one helper command there through m_cmdtool, checks the result, and then deletes the files
 * in a finally block. Output is parsed only after that. m_cmdtool starts as null and must be set
 * before any method is called.
 *
 * Runs rhphelper commands on cluster nodes. Each call copies the helper files to the node that
 * runs it, executes there, and deletes them again in a finally block, so a failed run still cleans
 * up.
 *
 * This class allows users to run a number of rhphelper actions
 */
public class RHPHELPERUtil {

  // Defaults
  // member variables of RHPHELPERUtil Class
  // Command Tool to run rhphelper
  /*
   * A pointer to the CmdToolUtil object.
   */
  /**
   * The CmdToolUtil implementation used to perform the operations in this class.
   * Subclass and override this field to perform these operations using different tools.
   */
  protected CmdToolUtil m_cmdtool = null;
  /*
   * Oracle home
   */
  /**
   * m_home is passed as the first argument to the node-role, historical-node, stop-cluster and
   * stop-listener commands.
   */
  // Home on which the RHP operations are performed
  protected String      m_home    = null;
  // Member Data
  // Version of the home from which rhphelper will be run
  // Version of the home
  protected Version     m_homeVer = null;
  // RemoteUserInfo used when the request is to be run on a remote node
  /*
   * Remote user info
   */
  /**
   * When null, createArgs leaves the JDK home out of the home argument.
   */
  // Credentials for root user
  private RemoteUserInfo m_uInfo = null;
  // Name of the user used to execute rhphelper commands.
  // The rhphelper commands will be executed by the command tool as
  // this user.
  /**
   * Passed unchanged as the run-as user argument of every execute call in this class.
   */
  // User that owns RDBMS Oracle Home
  protected String m_asUser     = null;

  private String m_rhpScriptDst   = null;
  private String m_rhpJarDst      = null;
  private String m_rhpPerlDst     = null;
  private String m_rhpPerlModDst  = null;

  // Version ID string to use for the operation. if not specified
  // will be set to version derived from the home.
  private String m_versionIDStr   = null;

  // Indicates whether a remote copy shall be performed.
  // By default remote copy will be performed.
  // flag to check if files need to be copied
  /**
   * While false, deleteRHPFiles returns at once and removes nothing.
   */
  protected boolean m_performCopy = true;
  
  // Indicating if the helper util is trying to prepare the rhphelper files on 
  // a GI boot shared storage  
  private boolean m_rhpBoot           = false;
  // jdkHome of the home
  private String  m_jdkHome           = null;
  
  // flag to check if the request is for osconfig operation
  /**
   * When set, deleteRHPFiles also removes rhposconfig.pl from the rhpdata directory.
   */
  private boolean m_isOsconfigOp      = false;
  private String  m_rhposconfig_sh    = null;
  private String  m_trcDir            = null;
  // Cache the local node
  /**
   * Used by the local branch of deleteRHPFiles when the caller passes a null node.
   */
  // name of the local node
  protected String  m_localNode       = null;
  // API mode indicator
  /**
   * This field is read only by verifyUpgrade, which passes its negation to execute.
   */
  private boolean m_apiMode = false;
  // checkpoint path to get the bits in api mode
  private String m_checkPointPath = null;

  private static final String  RHPHELPERUTL       = "rhphelper";
  private static final String  RHPOSCONFIG_PL     = "rhposconfig.pl";

  private static final String  FSEP               = System.getProperty("file.separator");
  private static final String  RHPDATA_DIR        = "/crs/install/rhpdata/";
  /**
   * With a home of /u01/app, the script destination becomes
   * /u01/app/crs/install/rhpdata//helper/rhphelper. The doubled separator comes from joining
   * RHPDATA_DIR with "/helper/".
   */
  private static final String  HELPER_DIR        = RHPDATA_DIR + "/helper/";
  private static final String  ADMIN_DIR          = "/srvm/admin/";
  private static final String  RHPHELPER_JAR_DIR  = "/jlib/";
  private static final String  RHPHELPER112_JAR       = "rhphelper112.jar";
  private static final String  RHPHELPER12102_JAR     = "rhphelper12102.jar";
  private static final String  RHPHELPER122_JAR       = "rhphelper122.jar";
  private static final String  RHPPROV121_PERL_SCRIPT = "rhpmovegi.pl";
  private static final String  RHPPROV122_PERL_SCRIPT = "rhpmovegi.pl";
  private static final String  RHPPROV_PERL_MOD       = "crscpcfg.pm";
  private static final String  RHPPROV112_PERL_SCRIPT = "rhpmovegi112.pl";
  private static final String  INSTALL_DIR            = "/crs/install/";
  private static final String  RHPMOVDB_PERL_SCRIPT   = "rhpmovedb.pl";

  /**
   * Used to join the lines of command output before tags are searched.
   */
  public static final String LSEP = System.getProperty("line.separator");
  // defaults for actualHelperdir
  //Each class instance should have its own uid.  The uid is used to construct
  //the temp directory and version id
  // Unique id appended to the derived version ID string
  private int m_uid = new UID().hashCode();
  /**
   * Each instance gets its own subdirectory under the helper directory, named by the hash of a
   * fresh UID, so instances in one process do not share a helper path.
   */
  /**
   * The directory name is the hash of a fresh UID and may be negative, for example
   * "/crs/install/rhpdata//helper/-42/".
   */
  // Per-instance directory for holding all the rhphelper needed files.
  private String m_helperDir = HELPER_DIR + Integer.toString(m_uid) + File.separator;
  public static final String CLUSTER_NAME       = "CLUSTER_NAME";
  public static final String CLUSTER_NODES      = "CLUSTER_NODES";
  public static final String SCAN_NAME          = "SCAN_NAME";
  public static final String SCAN_PORT          = "SCAN_PORT";
  public static final String ASM_INSTANCE_NAMES = "ASM_INSTANCES";
  public static final String ASM_NODES          = "ASM_NODES";
  public static final String DISKGROUPS         = "DISKGROUPS";
  public static final String ACFS_MOUNTS        = "ACFS_MOUNTS";
  public static final String TIMEZONE           = "TIMEZONE";

  public static final String DB_HOME           = "DB_HOME";
  public static final String DB_DOMAIN         = "DB_DOMAIN";
  public static final String DB_TYPE           = "DB_TYPE";
  public static final String DB_OWNER          = "DB_USER";
  public static final String DB_VERSION        = "DB_VERSION";
  public static final String DB_PWFILE         = "DB_PWFILE";
  public static final String DB_NODES          = "DB_NODES";
  public static final String DB_INSTANCE_NAMES = "DB_INSTANCES";
  public static final String DB_SERVICES       = "DB_SERVICES";
  public static final String DB_SERVICES_ENABLED = "DB_SERVICES_ENABLED";
  public static final String DBDATA            = "DBDATA_PATH";
  public static final String DBDATA_ACFS       = "DBDATA_ACFSMOUNT";
  public static final String DBDATA_SNAP       = "DBDATA_SNAP";
  public static final String DBDATA_DG         = "DBDATA_DG";
  public static final String DBRECOVERY        = "DBRECOVERY_PATH";
  public static final String DBRECOVERY_ACFS   = "DBRECOVERY_ACFSMOUNT";
  public static final String DBRECOVERY_DG     = "DBRECOVERY_DG";
  public static final String DBREDO            = "DBREDO_PATH";
  public static final String DBREDO_ACFS       = "DBREDO_ACFSMOUNT";
  public static final String DBREDO_DG         = "DBREDO_DG";
  public static final String DBSQLPATCH        = "DBSQLPATCH";

  /**
   * Constructor for case when version information is not provided.
   * @param owner
   */
  public RHPHELPERUtil(String oHome, RemoteUserInfo uInfo, String owner) throws InvalidArgsException, CmdToolUtilException
  {
    this(oHome, uInfo, owner, true);
  }

  /**
   * Constructor for case when version information is not provided.
   * @param owner
   * @param performCopy
   */
  public RHPHELPERUtil(String oHome, RemoteUserInfo uInfo, String owner, boolean performCopy)
    throws InvalidArgsException, CmdToolUtilException
  {
    this(oHome, uInfo, owner, performCopy, false);
  }

  /**
   * Constructor for case when version information is not provided.
   * @param owner
   * @param performCopy
   * @param isRhpBoot
   */
  public RHPHELPERUtil(String oHome,
                       RemoteUserInfo uInfo,
                       String owner,
                       boolean performCopy,
                       boolean isRhpBoot)
    throws InvalidArgsException, CmdToolUtilException
  {
    this(oHome, uInfo, owner, performCopy, isRhpBoot, null);
  }

  /**
   * Constructor with optional version information.
   * @param owner
   * @param performCopy
   * @param isRhpBoot
   * @param imver
   */
  public RHPHELPERUtil(String oHome,
                       RemoteUserInfo uInfo,
                       String owner,
                       boolean performCopy,
                       boolean isRhpBoot,
                       Version imver)
    throws InvalidArgsException, CmdToolUtilException
  {
    // Only oHome and owner are checked. uInfo and imver may be null.
    Utils.assertInput(oHome, "RHPHELPERUtil-constr-oHome");
    Utils.assertInput(owner, "RHPHELPERUtil-constr-owner");
    m_homeVer         = imver;
    m_home            = oHome;
    m_uInfo           = uInfo;
    m_asUser          = owner;
    m_performCopy     = performCopy;
    m_rhpBoot         = isRhpBoot;
    try
    {
      // API mode and the checkpoint directory are read once here. A preference read failure
      // surfaces as InvalidArgsException.
      m_apiMode = RHPPref.getInstance().getRHPMode() == GridHomeFactory.RHPMode.API;
      m_checkPointPath = RHPPref.getInstance().getCheckpointDir();
    }
    catch (GridHomeException e)
    {
      Trace.out( "Unable to determine API Mode - " + e.getMessage() );
      throw new InvalidArgsException(e);
    }
  }

  /*
   * Constructor for case when the caller is trying to prepare the boot
   * mount point with rhphelper files
   * @param rhpBootMntPath
   * @param owner
   * @param imver
   */
  public RHPHELPERUtil( String rhpBootMntPath,
                        String oHome,
                        RemoteUserInfo uInfo,
                        String owner,
                        Version imver ) throws InvalidArgsException, CmdToolUtilException
  {
    Utils.assertInput(rhpBootMntPath, "RHPHELPERUtil-constr-boot");
    Utils.assertInput(oHome,          "RHPHELPERUtil-constr-oHome");
    Utils.assertInputNotNull(uInfo,   "RHPHELPERUtil-constr-uInfo");
    Utils.assertInput(owner,          "RHPHELPERUtil-constr-owner");
    Utils.assertInputNotNull(imver,   "RHPHELPERUtil-constr-version");

    m_homeVer       = imver;
    // For the boot case, m_home is the boot mount path and oHome is kept as the JDK home. Copy is
    // off and m_apiMode stays false.
    m_home          = rhpBootMntPath;
    m_uInfo         = uInfo;
    m_asUser        = owner;
    m_performCopy   = false;
    m_rhpBoot       = true;
    m_jdkHome       = oHome;

  }

  /**
   * Constructor running as the current user, with copy enabled.
   */
  public RHPHELPERUtil(String oHome) throws InvalidArgsException, CmdToolUtilException
  {
    this(oHome, true);
  }
  /**
   * Constructor running as the current user.
   * @param performCopy
   */
  public RHPHELPERUtil(String oHome, boolean performCopy)
    throws InvalidArgsException, CmdToolUtilException
  {
    this(oHome, performCopy, null);
  }

  /**
   * Constructor running as the current user.
   * @param performCopy
   * @param imver
   */
  public RHPHELPERUtil(
                        String oHome,
                        boolean performCopy,
                        Version imver )
    throws InvalidArgsException, CmdToolUtilException
  {
    // This runs as the current user. m_uInfo stays null and m_apiMode stays false, since
    // preferences are not read.
    Utils.assertInput(oHome, "RHPHELPERUtil-constr-oHome");
    m_homeVer       = imver;
    m_home          = oHome;
    m_asUser        = Utils.getCurrentUser();
    m_performCopy   = performCopy;
  }

  /**
   * Return the source location of where the rhphelper files are copied over
   * from.
   */
  protected String getSourceLocation()
  {
    // This delegates to m_cmdtool, which starts null, so it must be assigned before this is
    // called.
    return m_cmdtool.getSourceLocation();
  }

  /**
   * Return the name of the tool
   */
  protected String getToolName()
  {
    return m_cmdtool.getToolName();
  }

  /**
   * A static method to invoke copy of script and jars. This is done so users don't
   * have to create a instance of this class to invoke this method.
   *
   * @param home
   * @param isGIMove
   */
  public static void copyScriptAndJars( String home, boolean isGIMove )
    throws CmdToolUtilException
    {
      // No version is passed, so it is derived from the home.
      internalCopyScriptAndJars( home, isGIMove, null );
    }

  /**
   * A static method to invoke copy of script and jars. This is done so users don't
   * have to create a instance of this class to invoke this method.
   *
   * @param home
   * @param isGIMove
   * @param homeVer
   */
  public static void copyScriptAndJars( String home, boolean isGIMove, Version homeVer )
    throws CmdToolUtilException
    {
      internalCopyScriptAndJars( home, isGIMove, homeVer );
    }

  /*
   * @param home
   * @param isGIMove
   * @return home Version
   */
  private static Version internalCopyScriptAndJars( String home, boolean isGIMove, Version homeVer ) throws CmdToolUtilException
  {
    try
    {
      // With no version given, it is read from the home through SQLPLUSUtil. This fails if the
      // home cannot be queried.
      if( homeVer == null)
      {
        SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil( home );  // may throw exception
        homeVer = sqlplusUtl.getSQLPLUSVersion();

        Trace.out( "home exists and version is %s", homeVer.toString() );
      }
      else
      {
        Trace.out( "version is specified: %s", homeVer.toString() );
      }

      String giHome = RHPDeployOptions.getInstance().getCRSHome();
      Trace.out( "GI home is %s", giHome );
      String rhpDataDir   = home + RHPDATA_DIR;
      String destDir      = home + HELPER_DIR;
      String rhpScriptSrc = giHome + ADMIN_DIR + RHPHELPERUTL;
      String rhpScriptDst = destDir + RHPHELPERUTL;

      String rhpJarSrc = null;
      String rhpJarDst = null;

      // The jar is chosen by version: pre-12c uses the 112 jar, pre-12.2 uses the 12102 jar, and
      // anything newer uses the 122 jar.
      if( Version.isPre12c( homeVer ) )
      {
        rhpJarSrc = giHome + RHPHELPER_JAR_DIR + RHPHELPER112_JAR;
        rhpJarDst = destDir + RHPHELPER112_JAR;
      }
      else if( Version.isPre122(homeVer) )
      {
        rhpJarSrc = giHome + RHPHELPER_JAR_DIR + RHPHELPER12102_JAR;
        rhpJarDst = destDir + RHPHELPER12102_JAR;
      }
      else
      {
        rhpJarSrc = giHome + RHPHELPER_JAR_DIR + RHPHELPER122_JAR;
        rhpJarDst = destDir + RHPHELPER122_JAR;
      }

      String localHost = new Util().getLocalHostName();
      String[] nodes = {localHost};
      ClusterCmd clusterCmd = new ClusterCmd();

      // create the rhpdata and helper directories on the local node with permissions 755
      if( !clusterCmd.dirExists( localHost, rhpDataDir ) )
      {
        clusterCmd.createDirWithPermissionsOnNodes( nodes, rhpDataDir, "755" );
        clusterCmd.createDirWithPermissionsOnNodes( nodes, destDir, "755" );
      }
      else if(!clusterCmd.dirExists( localHost, destDir))
      {
        clusterCmd.createDirWithPermissionsOnNodes( nodes, destDir, "755" );
      }

      // only copy the rhpmovgi scripts and crscpcfg.pm for GI move case
      if( isGIMove )
      {
        String rhpPerlSrc = null;
        String rhpPerlDst = null;
        String rhpPerlModSrc = giHome + INSTALL_DIR + RHPPROV_PERL_MOD;
        String rhpPerlModDst = rhpDataDir + RHPPROV_PERL_MOD;

        // The crscpcfg.pm location is the same for all versions, only rhpmovegiXXX.pl differs
        if( Version.isPre12c( homeVer ) )
        {
          rhpPerlSrc = giHome + ADMIN_DIR + RHPPROV112_PERL_SCRIPT;
          rhpPerlDst = rhpDataDir + RHPPROV112_PERL_SCRIPT;
        }
        else if( Version.isPre122(homeVer) )
        {
          rhpPerlSrc = giHome + ADMIN_DIR + RHPPROV121_PERL_SCRIPT;
          rhpPerlDst = rhpDataDir + RHPPROV121_PERL_SCRIPT;
        }
        else
        {
          rhpPerlSrc = giHome + ADMIN_DIR + RHPPROV122_PERL_SCRIPT;
          rhpPerlDst = rhpDataDir + RHPPROV122_PERL_SCRIPT;
        }

        Trace.out( "Copying %s to %s on node %s", rhpPerlSrc, rhpPerlDst, localHost );
        clusterCmd.copyFileToNode( rhpPerlSrc, localHost, rhpPerlDst, false );

        Trace.out( "Copying %s to %s on node %s", rhpPerlModSrc, rhpPerlModDst, localHost );
        clusterCmd.copyFileToNode( rhpPerlModSrc, localHost, rhpPerlModDst, false );
      }

      Trace.out( "Copying %s to %s on node %s", rhpScriptSrc, rhpScriptDst, localHost );
      clusterCmd.copyFileToNode( rhpScriptSrc, localHost, rhpScriptDst, false );

      Trace.out( "Copying %s to %s on node %s", rhpJarSrc, rhpJarDst, localHost );
      clusterCmd.copyFileToNode( rhpJarSrc, localHost, rhpJarDst, false );
    }
    catch( ClusterException | UtilException | SoftwareModuleException e )
    {
      Trace.out( e );
      throw new CmdToolUtilException(e);
    }

    // The public wrappers discard this result, including any version derived from the home.
    return homeVer;
  }

  /**
   * This method copies the rhphelper file to the specified node
   *
   * @param node
   */
  protected void copyRHPHelperFiles( String node ) throws CmdToolUtilException
  {
    // The public entry point always treats the copy as a non-GI-move.
    internalcopyRHPHelperFiles( node, false );
  }

  /*
   * @param node
   * @param isGIMove
   */
  private void copyRHPHelperFiles( String node, boolean isGIMove ) throws CmdToolUtilException
  {
    internalcopyRHPHelperFiles( node, isGIMove );
  }

  private void internalCopyDBFiles( String node, String sfile, String dfile, boolean isRoll ) throws CmdToolUtilException
  {
    try
    {
      RemoteFactory rf = null;
      // source is from where we copy the file
      String giHome = null;
      // In API mode the source root is the checkpoint directory read at construction, not the CRS
      // home.
      if (m_apiMode)
      {
        // In API mode the scripts are copied from the checkpoint directory
        giHome = m_checkPointPath;
      }
      else
      {
        giHome = RHPDeployOptions.getInstance().getCRSHome();
      }
      Trace.out( "giHome = %s", giHome );

      
      String rhpDataDir       = m_home   + RHPDATA_DIR;
      String rhpPerlSrc       = null;
      rhpPerlSrc       = giHome + ADMIN_DIR + RHPMOVDB_PERL_SCRIPT;
      // This also records the destination in m_rhpPerlDst as a side effect.
      m_rhpPerlDst     = rhpDataDir + RHPMOVDB_PERL_SCRIPT;

      // copy the perl script to the node
      Trace.out( "Performing remote copy ..." );
      rf               = RemoteFactory.getInstance();
      ExecCommandNoUserEq execCmd  = rf.getExecCommandNoUserEq( new RemoteArgs( m_uInfo ) );

      // The lookup key is node, home and user, falling back to the current user when m_asUser is
      // null. The directory setup below runs only when no entry comes back or its status is
      // COMPLETE.
      RHPHelperCacheKey key =  new RHPHelperCacheKey().getLockObjectFromMap(node, m_home, m_asUser == null?Utils.getCurrentUser():m_asUser);
      // if the directory is already created by some other thread, don't create it again.
      if( key == null || key.getStatus() == CacheStatus.COMPLETE)
      {
        if( !rf.isDirExists( rhpDataDir, node, new RemoteArgs( m_uInfo ) ) )
        {
          rf.createDirOnNodes(  new String[] {node}, rhpDataDir, m_asUser, m_uInfo, 755 );
        }
        else
        {
          Trace.out("Executing chown in case directory is not owned by asUser");
          // with this chown we are making sure that directory is owned by asUser
          execCmd.runCmd("/bin/chown", new String[] {"-R", m_asUser, rhpDataDir}, new String[]{ node }, 120);
        }
      }

      // A per-call temp path under /tmp, built from a new UID hash and ending in the file
      // separator so file names can be appended.
      int uid = new UID().hashCode();
      String tmpPath = "/tmp/helper" + Integer.toString(uid) + File.separator;

      // The && binds tighter than ||, so the temp directory is created when isRoll is true, or
      // when the mode is SUDO and the sudo user differs from m_asUser.
      if (isRoll || m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.SUDO && !m_uInfo.getUsername().equals(m_asUser))
      {
        // create a temp directory
        Trace.out("creating temp dir : %s", tmpPath);
        rf.createDirOnNodes(new String[] {node}, tmpPath, m_uInfo.getUsername(), m_uInfo, 755);
        Trace.out("created temp dir : %s", tmpPath);
      }

      // copy sfile & dfile
      if (isRoll)
      {
        rf.copyFileToNodes(sfile, new String[] {node}, tmpPath, false, m_uInfo, 120);
        rf.copyFileToNodes(dfile, new String[] {node}, tmpPath, false, m_uInfo, 120);
        // m_asUser copies them on from the temp directory into rhpDataDir, beside the perl script.
        rf.getExecCommandNoUserEq(m_uInfo, m_asUser).runCmd("/bin/cp",
            new String[] {tmpPath + Utils.getFileNameFromPath(sfile), tmpPath + Utils.getFileNameFromPath(dfile),
                          rhpDataDir}, new String[] {node}, 120);
      }

      // When the sudo user is not m_asUser, the script is copied as the sudo user into the temp
      // directory, chowned to m_asUser, and then copied by m_asUser into rhpDataDir, so the final
      // copy is created by m_asUser.
      if (m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.SUDO && !m_uInfo.getUsername().equals(m_asUser))
      {
        List<String> copiedFiles = new ArrayList();
        String copiedFile = tmpPath + Utils.getFileNameFromPath(rhpPerlSrc);
        // Sudo user and asUser are not the same.
        // Copy the perl script to temp dir
        Trace.out( "Copying %s to %s on node %s", rhpPerlSrc, tmpPath, node );
        rf.copyFileToNodes(rhpPerlSrc, new String[] {node}, tmpPath, false, m_uInfo, 120);
        copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpPerlSrc));

        Trace.out("Chowning the files in temp path to " + m_asUser);
        // The chown arguments are the new owner followed by every copied file. This chown is not
        // recursive and touches only the listed files.
        List<String> chownCmdArgs = new ArrayList();
        chownCmdArgs.add(m_asUser);
        for (String copiedFileItem : copiedFiles)
          chownCmdArgs.add(copiedFileItem);
        execCmd.runCmd("/bin/chown", Utils.convertListToStringArray(chownCmdArgs), new String[] {node}, 120);

        Trace.out("Copying the perl file from temp path to final destination %s", rhpDataDir);
        // Unlike execCmd, which runs as the connecting user from m_uInfo, this command runs as
        // m_asUser.
        ExecCommandNoUserEq execCmdAsUser  = rf.getExecCommandNoUserEq( m_uInfo, m_asUser );
        execCmdAsUser.runCmd("/bin/cp", new String[] {copiedFile, rhpDataDir}, new String[] {node}, 120);
      }
      else
      {
        // copy the perl script
        Trace.out( "Copying %s to %s on node %s", rhpPerlSrc, rhpDataDir, node );
        // This is the direct path. The copy runs as the connecting user, so the whole rhpdata tree
        // is chowned to m_asUser afterwards.
        rf.copyFileToNodes( rhpPerlSrc, new String[] {node}, rhpDataDir, false , m_uInfo, 120 );
        // Chown rhpdata files
        execCmd.runCmd("/bin/chown", new String[] {"-R", m_asUser, rhpDataDir}, new String[]{ node }, 120);
      }

      // This is the same condition as the temp directory creation, so removal runs exactly when
      // the directory was created.
      if (isRoll || m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.SUDO && !m_uInfo.getUsername().equals(m_asUser))
      {
        Trace.out("removing temp dir : %s", tmpPath);
        try
        {
          // delete the temp dir
          execCmd.runCmd("/bin/rm -rf", new String[] {tmpPath}, new String[] {node}, 120);
          Trace.out("removed temp dir : %s", tmpPath);
        }
        catch( InvalidArgsException | ExecException | CompositeOperationException e )
        {
          // A failure to remove the temp directory is only logged, so it never fails an otherwise
          // completed copy.
          Trace.out("ignoring rmdir error : %s", e.getMessage());
        }
      }
    }
    catch( UtilException | CompositeOperationException | SoftwareModuleException e )
    {
      // Any of these failures is rethrown wrapped in CmdToolUtilException after its message is
      // traced.
      Trace.out( "%s: %s", e.getClass().getSimpleName(), ((CommonBaseException)(Object)e).getMessage());
      throw new CmdToolUtilException(e);

    }
  }
  
  /**
   * Enum defining different status of cache operation
   */
  /**
   * Copy state shared through an RHPHelperCacheKey among instances targeting the same node, home
   * and user.
   */
  public enum CacheStatus
  {
    NOT_STARTED, IN_PROGESS, COMPLETE
  }
  
  /**
   * This map is static, so it is shared by every instance in the process. ConcurrentHashMap allows
   * concurrent lookups from several threads.
   */
  /**
   * Map for storing LockObjects, keyed by the string generated from node,
   * user and home path.
   */
  public static ConcurrentHashMap<String, RHPHelperCacheKey> m_lockObjectMap = new ConcurrentHashMap<>();

    /**
     * RHPHelperCacheKey class which holds the cached data for one node, home
     * path and user. The object is taken out of the map if it exists, otherwise
     * a new one is created and put into the map with putIfAbsent. In case of
     * multiple threads coming in for the same key, one of them wins in writing
     * to the map and all of them proceed with the object in the map.
     */
    public class RHPHelperCacheKey {
        private int useCounter = 0;

        public void increaseCounter() {
            updateCounter(true);
        }

        public void decreaseCounter() {
            updateCounter(false);
        }

        private synchronized void updateCounter(boolean isIncrement) {
            if (isIncrement) {
                useCounter++;
            } else {
                useCounter--;
            }
        }

        public int getUseCounter() {
            return useCounter;
        }

        private CacheStatus status = CacheStatus.NOT_STARTED;

        public CacheStatus getStatus() {
            return this.status;
        }

        public void setStatus(final CacheStatus status) {
            this.status = status;
        }

        // Data to be cached
        private HashMap<String, Object> dataMap = new HashMap<String, Object>();
        private String node;
        private String homePath;
        private String user;

        /**
         * The class is an inner class, so this constructor needs an enclosing RHPHELPERUtil. Node,
         * home path and user stay null, so hashCode throws until they are set.
         */
        public RHPHelperCacheKey() {
        }

        private RHPHelperCacheKey(final String node, final String homePath, final String user) {
            this.node = node;
            this.homePath = homePath;
            this.user = user;
        }

        /**
         * Returns the cache object for the given node, home path and user from
         * the map, creating and adding it if absent, and increases its counter.
         * @param node
         * @param homePath
         * @param user
         * @return the cache object in the map
         */
        public RHPHelperCacheKey getLockObject(final String node, final String homePath, final String user) {
            // Lock-free lookup first; the synchronized block below is entered only when no entry
            // exists for this node, home and user.
            RHPHelperCacheKey key = m_lockObjectMap.get(generateKeyString(node, homePath, user));
            if (key == null) {
                // Need to synchronize to avoid clash ..
                synchronized (m_lockObjectMap) {
                    // Rechecking if map updated in the mean time
                    if (!m_lockObjectMap.containsKey(generateKeyString(node, homePath, user))) {
                        key = new RHPHelperCacheKey(node, homePath, user);
                    } else {
                        key = m_lockObjectMap.get(generateKeyString(node, homePath, user));
                    }
                }
            }

            // A new object starts with useCounter 0 and is raised here, so its counter is at
            // least 1 when it leaves this method.
            key.increaseCounter();
            // Only an object not yet in the map is reset to NOT_STARTED; an object already mapped
            // keeps its status, so callers sharing it see its progress.
            if (!m_lockObjectMap.containsKey(generateKeyString(node, homePath, user))) {
                key.setStatus(CacheStatus.NOT_STARTED);
            }
            // Updating the key ..
            RHPHelperCacheKey mapped = m_lockObjectMap.putIfAbsent(generateKeyString(node, homePath, user), key);
            if (mapped != null && mapped != key) {
                // Need to update the key object ..
                key = mapped;
                key.increaseCounter();
            }
            return key;
        }

        /**
         * Returns the cache object currently in the map without increasing the counter
         * used to just read the data
         * @param node
         * @param homePath
         * @param user
         * @return the cache object in the map, or null
         */
        public RHPHelperCacheKey getLockObjectFromMap(final String node, final String homePath, final String user) {
            return m_lockObjectMap.get(generateKeyString(node, homePath, user));
        }

        public void cleanRHPHelperCacheMap(final String node) {
            Iterator<Map.Entry<String, RHPHelperCacheKey>> iterator = m_lockObjectMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, RHPHelperCacheKey> entry = iterator.next();
                String key = entry.getKey();
                RHPHelperCacheKey keyObject = m_lockObjectMap.get(key);
                // Only entries for the given node whose use counter has dropped to 0 are removed;
                // entries still counted stay in the map.
                if (keyObject.getNode().equals(node)
                        && (keyObject.getUseCounter() == 0)) {
                    // can be deleted ..
                    iterator.remove();
                    try {
                        // A helper for the cached home is rebuilt from the stored fields so the
                        // files on the node can be deleted; a failure is only traced and the loop
                        // goes on.
                        RHPHELPERUtil rhpHelper = new RHPHELPERUtil(keyObject.getHomePath());
                        rhpHelper.copyCachedData(keyObject);
                        rhpHelper.deleteRHPFiles(node);
                    } catch (InvalidArgsException | CmdToolUtilException e) {
                        Trace.out("Warning : Deletion of data failed for key : " + keyObject);
                    }
                }
            }
        }

        public Object getData(final String key) {
            return dataMap.get(key);
        }

        public void setData(final String key, final Object value) {
            dataMap.put(key, value);
        }

        public String getNode() {
            return node;
        }

        public void setNode(final String node) {
            this.node = node;
        }

        public String getHomePath() {
            return homePath;
        }

        public void setHomePath(final String homePath) {
            this.homePath = homePath;
        }

        public String getUser() {
            return user;
        }

        public void setUser(final String user) {
            this.user = user;
        }

        @Override
        public int hashCode() {
            int temp = 14;
            int ans = 1;
            // 14 plus the sum of the three field hashes, so it matches equals on the same fields.
            // A null node, homePath or user throws NullPointerException here, while equals accepts
            // nulls.
            ans = temp * ans + node.hashCode() + homePath.hashCode() + user.hashCode();
            return ans;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            RHPHelperCacheKey other = (RHPHelperCacheKey) o;
            if (!Objects.equals(node, other.node) || !Objects.equals(user, other.user)
                    || !Objects.equals(homePath, other.homePath)) {
                return false;
            }
            return true;
        }

        public String toString() {
            return generateKeyString(node, homePath, user);
        }

        /**
         * This method generates a key of this format
         * node: &lt;node&gt; user: &lt;user&gt; homePath: &lt;homePath&gt;
         * @param node
         * @param homePath
         * @param user
         * @return the key string
         */
        private String generateKeyString(final String node, final String homePath, final String user) {
            // For example node "n1", user "u", home "/h" gives "node: n1 user: u homePath: /h"; a
            // null field appears as "null".
            return "node: " + node + " user: " + user + " homePath: " + homePath;
        }
    }
    
    /**
     * Initializes this helper's fields from the data cached in the given lock key.
     * @param lockKey
     */
    public void copyCachedData(final RHPHelperCacheKey lockKey) {
        this.m_homeVer = (Version) lockKey.getData("m_homeVer");
        this.m_versionIDStr = (String) lockKey.getData("m_versionIDStr");
        this.m_rhpScriptDst = (String) lockKey.getData("m_rhpScriptDst");
        this.m_cmdtool = (CmdToolUtil) lockKey.getData("m_cmdtool");
        this.m_rhpJarDst = (String) lockKey.getData("m_rhpJarDst");
        this.m_rhpPerlDst = (String) lockKey.getData("m_rhpPerlDst");
        this.m_rhpPerlModDst = (String) lockKey.getData("m_rhpPerlModDst");
        // The keys match the field names used when caching. The int and boolean casts unbox, so a
        // missing "m_uid", "m_performCopy" or "m_isOsconfigOp" throws NullPointerException, and a
        // value of another type throws ClassCastException.
        this.m_uid = (int) lockKey.getData("m_uid");
        this.m_helperDir = (String) lockKey.getData("m_helperDir");
        this.m_performCopy = (boolean) lockKey.getData("m_performCopy");
        this.m_isOsconfigOp = (boolean) lockKey.getData("m_isOsconfigOp");
        this.m_uInfo = (RemoteUserInfo) lockKey.getData("m_uInfo");
    }

  /**
   * Copies the rhphelper files for m_home to the node, or to the local node when node is null.
   * With a null node there is no cache key, so every call copies again.
   */
  private void internalcopyRHPHelperFiles(String node, boolean isGIMove) throws CmdToolUtilException {

    RHPHelperCacheKey lockKey = null;
    if (node != null) {
      lockKey =
          new RHPHelperCacheKey().getLockObject(node, m_home,
              (m_asUser == null ? Utils.getCurrentUser() : m_asUser));
      Trace.out("Use Count : " + lockKey.getUseCounter() + " for key : " + lockKey);
      // Only the first caller for a given node, home and user does the copy. Others block here
      // until it finishes, then reuse its cached results.
      if (lockKey.getStatus() == CacheStatus.NOT_STARTED || lockKey.getStatus() == CacheStatus.IN_PROGESS) {
        synchronized (lockKey) {
          while (lockKey.getStatus() == CacheStatus.IN_PROGESS) {
            try {
              lockKey.wait();
            } catch (InterruptedException e) {
              Trace.out("Interrupted exception caught " + e.getMessage());
            }
          }
          /*
           * If the status is still NOT_STARTED, this thread does the copy
           * and caches the rhphelper data.
           */
          if (lockKey.getStatus() == CacheStatus.NOT_STARTED) {
            lockKey.setStatus(CacheStatus.IN_PROGESS);
          }
        }
      }
      if (lockKey.getStatus() == CacheStatus.COMPLETE) {
        Trace.out("Found the rhp data in the RHPHelperCacheKey " + lockKey);
        // Reuse the data cached for this node, home and user
        copyCachedData(lockKey);
        return;
      }

    }
    SecureFileTransfer sftp = null;

    try {
      m_localNode = Cluster.getLocalNode();
      // If in booting mode, set the default home version and skip version check
      // using SQL*PLUS.
      if (m_rhpBoot && m_homeVer == null) {
        m_homeVer = new Version();
      } else if (m_homeVer == null && m_uInfo != null) {
      SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home, m_uInfo);
      m_homeVer = sqlplusUtl.getSQLPLUSVersion(node, m_asUser);
      Trace.out("home exists and version is %s", m_homeVer.toString());
      } else if (m_homeVer == null && m_uInfo == null) {
      SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home);
      m_homeVer = sqlplusUtl.getSQLPLUSVersion(m_localNode, m_asUser);
      Trace.out("Local copy: home exists and version is %s", m_homeVer.toString());
      }
      /*
       * Local operation as the current user: no need to copy (the version above is still read,
       * as createArgs needs it)
       */
      if(m_uInfo == null && Utils.getCurrentUser().equals(m_asUser)) {
        m_performCopy = false;
        m_cmdtool = new CmdToolUtil("rhphelper", m_home + "/srvm/admin/");
        return;
      }
      /*
       * In API mode, use the home itself (non-cluster) or the checkpoint path as the GI path
       */
      String giHome = null;
      // A non-cluster API caller uses the home itself as the GI home. A clustered API caller uses
      // the checkpoint path.
      if (m_apiMode && !Cluster.isCluster()) {
        giHome = m_home;
      } else if (m_apiMode) {
        giHome = m_checkPointPath;
      } else {
        giHome = RHPDeployOptions.getInstance().getCRSHome();
      }
      Trace.out("GI home is %s", giHome);
      String rhpPerlSrc = null;
      String rhpOsconfigSrc = null;
      String rhpPerlModSrc = null;
      String rhpDataDir = m_home + "/crs/install/rhpdata/";
      String destDir = m_home + "/crs/install/rhpdata//helper/";

      /*
       * When copying, use the per-instance helper directory and
       * make the version id unique for this instance
       */
      if (m_performCopy) {
        destDir = m_home + m_helperDir;
        // The uid suffix keeps version ids distinct between instances. For example, with m_uid
        // 12345 the id is the home version followed by ":12345", and the helper directory ends in
        // "/helper/12345/".
        m_versionIDStr = m_homeVer.toString() + ":" + Integer.toString(m_uid);
      } else {
        m_versionIDStr = m_homeVer.toString();
      }
      if (m_uInfo != null) {
        m_cmdtool = new CmdToolUtil(m_uInfo, "rhphelper", destDir);
      } else {
        /*
         * When the operation needs to be performed locally, then copy
         * the appropriate files to /crs/install/rhpdata/helper
         * and execute the tool as asUser
         */
        m_cmdtool = new CmdToolUtil("rhphelper", destDir);
        Trace.out("copy script and jar to %s to execute helper locally as user %s", destDir, m_asUser);
      }
      String rhpScriptSrc = giHome + "/srvm/admin/" + "rhphelper";
      m_rhpScriptDst = destDir + "rhphelper";

      // Pick the helper jar matching the home version
      String rhpJarSrc = null;
      // The pre-12c test comes first, so the narrower older range is matched before the pre-12.2
      // range.
      if (Version.isPre12c(m_homeVer)) {
        rhpJarSrc = giHome + "/jlib/" + "rhphelper112.jar";
        m_rhpJarDst = destDir + "rhphelper112.jar";
      } else if (Version.isPre122(m_homeVer)) {
        rhpJarSrc = giHome + "/jlib/" + "rhphelper12102.jar";
        m_rhpJarDst = destDir + "rhphelper12102.jar";
      } else {
        rhpJarSrc = giHome + "/jlib/" + "rhphelper122.jar";
        m_rhpJarDst = destDir + "rhphelper122.jar";
        Trace.out("RHP jar src path = %s", rhpJarSrc);
        Trace.out("RHP jar dest path = %s", m_rhpJarDst);
      }

      // Check whether we need to perform GI perl and GI perl module copy
      if (isGIMove) {
        if (Version.isPre12c(m_homeVer)) {
          rhpPerlSrc = giHome + "/srvm/admin/" + "rhpmovegi112.pl";
          m_rhpPerlDst = rhpDataDir + "rhpmovegi112.pl";
        } else if (Version.isPre122(m_homeVer)) {
          rhpPerlSrc = giHome + "/srvm/admin/" + "rhpmovegi.pl";
          m_rhpPerlDst = rhpDataDir + "rhpmovegi.pl";
        } else {
          rhpPerlSrc = giHome + "/srvm/admin/" + "rhpmovegi.pl";
          m_rhpPerlDst = rhpDataDir + "rhpmovegi.pl";
        }
        rhpPerlModSrc = giHome + "/crs/install/" + "crscpcfg.pm";
        m_rhpPerlModDst = rhpDataDir + "crscpcfg.pm";
      }

      // Check whether we need to perform OSConfig operation
      if (m_isOsconfigOp) {
        rhpOsconfigSrc = giHome + "/srvm/admin/" + "rhposconfig.pl";
      }

      // Perform the actual copy now
      if (m_performCopy && (m_uInfo == null)) {
        // Copy to a single node
        String[] nodeArr = new String[1];
        nodeArr[0] = (node != null ? node : m_localNode);
        Trace.out("copying to node %s...", nodeArr[0]);

        ClusterCmd clusterCmd = new ClusterCmd();
        // Create the directories explicitly if they are missing
        if (!clusterCmd.dirExists(nodeArr[0], rhpDataDir)) {
          clusterCmd.createDirWithParentPermsOnNodes(nodeArr, rhpDataDir, "755");
          clusterCmd.createDirWithParentPermsOnNodes(nodeArr, destDir, "755");
        }
        if (!clusterCmd.dirExists(nodeArr[0], destDir)) {
          clusterCmd.createDirWithParentPermsOnNodes(nodeArr, destDir, "755");
        }

        // Copy the binaries to node
        clusterCmd.copyFileToNode(rhpJarSrc, nodeArr[0], m_rhpJarDst);
        clusterCmd.copyFileToNode(rhpScriptSrc, nodeArr[0], m_rhpScriptDst);
      } else if (m_performCopy && (m_uInfo != null)) {
        Trace.out("Performing remote copy ...");
        RemoteFactory rf = RemoteFactory.getInstance();
        ExecCommandNoUserEq execCmd = rf.getExecCommandNoUserEq(new RemoteArgs(m_uInfo));
        // do a remote copy
        if (m_uInfo.getMode() != ConfigurationSetup.ConfigMethod.PLUGIN) {
          sftp = rf.getSecureFileTransfer(node, m_uInfo);
        }
        // Create the directories only if they do not exist
        if (!rf.isDirExists(rhpDataDir, node, new RemoteArgs(m_uInfo))) {
          rf.createDirOnNodes(new String[] { node }, rhpDataDir, m_asUser, m_uInfo, 755);
          rf.createDirOnNodes(new String[] { node }, destDir, m_asUser, m_uInfo, 755);
        } else {
          // May not be owned by asUser.
          Trace.out("Executing chown in case directory is not owned by asUser");
          // An existing rhpDataDir may belong to another user, so it is chowned recursively to
          // asUser before files are placed under it.
          execCmd.runCmd("/bin/chown", new String[] { "-R", m_asUser, rhpDataDir }, new String[] { node }, 120);
        }
        if (!rf.isDirExists(destDir, node, new RemoteArgs(m_uInfo))) {
          rf.createDirOnNodes(new String[] { node }, destDir, m_asUser, m_uInfo, 755);
        }
        // A sudo user cannot write straight into a directory owned by asUser. Files are staged in
        // a fresh /tmp directory, chowned to asUser, and then copied by asUser into place.
        if (m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.SUDO && !m_uInfo.getUsername().equals(m_asUser)) {
          /*
           * If the asUser is different from the SUDO user, copy the files
           * to a tmp location, chown them to the asUser,
           * then copy them as asUser to the rhpdata/helper dir
           */
          int uid = new UID().hashCode();
          String tmpPath = "/tmp/helper" + Integer.toString(uid) + File.separator;
          
          Trace.out("creating temp dir : %s", tmpPath);
          rf.createDirOnNodes(new String[] { node }, tmpPath, m_uInfo.getUsername(), m_uInfo, 755);
          Trace.out("created temp dir : %s", tmpPath);

          List<String> copiedFiles = new ArrayList<String>();

          Trace.out("Copying %s to %s on node %s", rhpScriptSrc, tmpPath, node);
          sftp.put(rhpScriptSrc, tmpPath);
          sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpScriptSrc));
          copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpScriptSrc));

          Trace.out("Copying %s to %s on node %s", rhpJarSrc, tmpPath, node);
          sftp.put(rhpJarSrc, tmpPath);
          sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpJarSrc));
          copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpJarSrc));

          if (isGIMove) {
            Trace.out("Copying %s to %s on node %s", rhpPerlSrc, tmpPath, node);
            sftp.put(rhpPerlSrc, tmpPath);
            sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpPerlSrc));
            copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpPerlSrc));

            Trace.out("Copying %s to %s on node %s", rhpPerlModSrc, tmpPath, node);
            sftp.put(rhpPerlModSrc, tmpPath);
            sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpPerlModSrc));
            copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpPerlModSrc));

          }

          if (m_isOsconfigOp) {
            Trace.out("Copying %s to %s on node %s", rhpOsconfigSrc, tmpPath, node);
            sftp.put(rhpOsconfigSrc, tmpPath);
            sftp.chmod(0755, tmpPath + "rhposconfig.pl");
            copiedFiles.add(tmpPath + "rhposconfig.pl");
          }
          
          Trace.out("Chowning the files in temp path to " + m_asUser);
          List<String> chownCmdArgs = new ArrayList<String>();
          chownCmdArgs.add(m_asUser);
          for (String copiedFile : copiedFiles) {
            chownCmdArgs.add(copiedFile);
          }
          execCmd.runCmd("/bin/chown", Utils.convertListToStringArray(chownCmdArgs), new String[] { node }, 120);
          Trace.out("Copying the files from tmp path to final destination");
          ExecCommandNoUserEq execCmdAsUser = rf.getExecCommandNoUserEq(m_uInfo, m_asUser);
          // The cp calls rely on the order in which copiedFiles was filled: 0 is the script, 1 the
          // jar, 2 the GI perl script, 3 the perl module.
          execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(0), destDir }, new String[] { node }, 120);
          execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(1), destDir }, new String[] { node }, 120);
          /*
           * If this is GIMove, then also copy the perl scripts
           */
          if (isGIMove) {
            execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(2), rhpDataDir }, new String[] { node }, 120);
            execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(3), rhpDataDir }, new String[] { node }, 120);
          }

          // Perform the OSConfig copying here.
          if(m_isOsconfigOp) {
            Trace.out("Moving " + tmpPath + "rhposconfig.pl");
            execCmdAsUser.runCmd("/bin/cp", new String[] { tmpPath + "rhposconfig.pl", rhpDataDir }, new String[] { node }, 120);
          }
          
          
          Trace.out("removing temp dir : %s", tmpPath);
          try {
            // Failure to remove the temp directory is only traced.
            execCmd.runCmd("/bin/rm -rf", new String[] { tmpPath }, new String[] { node }, 120);
            Trace.out("removed temp dir : %s", tmpPath);
          } catch (InvalidArgsException | ExecException | CompositeOperationException e) {
            Trace.out("ignoring rmdir error : %s", e.getMessage());
          }
          
        } else if (m_uInfo.getMode() != ConfigurationSetup.ConfigMethod.PLUGIN) {
          Trace.out("Copying %s to %s on node %s", rhpScriptSrc, destDir, node);
          sftp.put(rhpScriptSrc, destDir);
          sftp.chmod(0755, destDir + File.separator + Utils.getFileNameFromPath(rhpScriptSrc));

          Trace.out("Copying %s to %s on node %s", rhpJarSrc, destDir, node);
          sftp.put(rhpJarSrc, destDir);
          sftp.chmod(0755, destDir + File.separator + Utils.getFileNameFromPath(rhpJarSrc));

          if (isGIMove) {
            Trace.out("Copying %s to %s on node %s", rhpPerlSrc, rhpDataDir, node);
            sftp.put(rhpPerlSrc, rhpDataDir);
            sftp.chmod(0755, rhpDataDir + File.separator + Utils.getFileNameFromPath(rhpPerlSrc));
            Trace.out("Copying %s to %s on node %s", rhpPerlModSrc, rhpDataDir, node);
            sftp.put(rhpPerlModSrc, rhpDataDir);
            sftp.chmod(0755, rhpDataDir + File.separator + Utils.getFileNameFromPath(rhpPerlModSrc));
          }

          // Perform OSConfig copy here.
          if (m_isOsconfigOp) {
            Trace.out("Copying %s to %s on node %s", rhpOsconfigSrc, rhpDataDir, node);
            sftp.put(rhpOsconfigSrc, rhpDataDir);
            sftp.chmod(0755, rhpDataDir + File.separator + "rhposconfig.pl");
          }
          // Copied files may not be owned by asUser. Change if different
          // from asUser
          execCmd.runCmd("/bin/chown", new String[] { "-R", m_asUser, destDir }, new String[] { node }, 120);
        } else {
          String pluginName = m_uInfo.getPluginName();
          String[] nodeList = { node };
          HashMap<String,String> pluginArgs = m_uInfo.getPluginArgs();
          Trace.out("Copying %s to %s on node %s using plugin %s", rhpScriptSrc, destDir, node, pluginName);
          RhpAuthCommandFactory authFactory = new RhpAuthCommandFactory();
          authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpScriptSrc, destDir);

          Trace.out("Copying %s to %s on node %s", rhpJarSrc, destDir, node);
          authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpJarSrc, destDir);

          if (isGIMove) {
            // Copy the GI Perl script and Perl module
            Trace.out("Copying %s to %s on node %s", rhpPerlSrc, rhpDataDir, node);
            authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpPerlSrc, rhpDataDir);
            Trace.out("Copying %s to %s on node %s", rhpPerlModSrc, rhpDataDir, node);
            authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpPerlModSrc, rhpDataDir);
          }

          if (m_isOsconfigOp) {
            Trace.out("Copying %s to %s on node %s", rhpOsconfigSrc, rhpDataDir, node);
            authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpOsconfigSrc, rhpDataDir);
          }
        }
      }
      /*
       * Save the found objects back to cached bucket
       */

      if (lockKey != null) {
        // Later instances with the same node, home and user restore these values through
        // copyCachedData instead of copying again. This includes this instance's m_uid and
        // m_helperDir, so they reuse this helper directory.
        lockKey.setData("m_homeVer", m_homeVer);
        lockKey.setData("m_versionIDStr", m_versionIDStr);
        lockKey.setData("m_rhpScriptDst", m_rhpScriptDst);
        lockKey.setData("m_cmdtool", m_cmdtool);
        lockKey.setData("m_rhpJarDst", m_rhpJarDst);
        lockKey.setData("m_rhpPerlDst", m_rhpPerlDst);
        lockKey.setData("m_rhpPerlModDst", m_rhpPerlModDst);
        lockKey.setData("m_uid", m_uid);
        lockKey.setData("m_helperDir", m_helperDir);
        lockKey.setData("m_performCopy", m_performCopy);
        lockKey.setData("m_isOsconfigOp", m_isOsconfigOp);
        lockKey.setData("m_uInfo", m_uInfo);
        Trace.out("Caching the rhphelper paths for u_id" + m_uid + " and key " + lockKey);

        /*
         * Now notify the other threads that we are done
         */
        synchronized (lockKey) {
          lockKey.setStatus(CacheStatus.COMPLETE);
          lockKey.notifyAll();
        }
      }
    } catch (CompositeOperationException combe) {
      Trace.out("%s: %s", combe.getClass().getSimpleName(), combe.getMessage());
      throw new CmdToolUtilException(combe);
    } catch (ClusterException | ExecException | InvalidArgsException | UtilException excp) {
      Trace.out("failed to copy rhphelper files due to %s : %s", excp.getClass().getName(), excp.getMessage());
      throw new CmdToolUtilException(excp);
    } catch (SecureFileTransferException ste) {
      Trace.out("SecureFileTransferException: " + ste);
      throw new CmdToolUtilException(ste);
    } catch (RhpAuthPluginException rape) {
      Trace.out("authentication plugin failed: " + rape);
      throw new CmdToolUtilException(rape);
    } catch (SoftwareModuleException sme) {
      Trace.out("%s: %s", sme.getClass().getSimpleName(), sme.getMessage());
      throw new CmdToolUtilException(sme);
    } finally {
      Trace.out("Clean up sftp");
      if (sftp != null && sftp.isConnected()) {
        sftp.disconnect();
      }
      // If the method ends while this thread still owns the copy (an exception, or the early local
      // return), the status goes back to NOT_STARTED. Waiters are woken so one of them can claim
      // and retry, rather than wait forever.
      if (lockKey != null && lockKey.getStatus() == CacheStatus.IN_PROGESS) {
        lockKey.setStatus(CacheStatus.NOT_STARTED);
        synchronized (lockKey) {
          lockKey.notifyAll();
        }
      }
    }
  }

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
         Trace.out("failed to cleanup helper files %s : %s",
                   new Object[]{e.getClass().getName(), e.getMessage()});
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
    
    // Only the location and node are traced. sysPasswd reaches the remote command on its standard
    // input, not in args.
    Trace.out("Attempt to create wallets at location '%s' on remote node %s",
              walletLoc, node);

    try
    {
      //copy over files
      copyRHPHelperFiles(node);

      //prepare arguments
      List<String> inputArgs = Arrays.asList(walletLoc, dbHome);
      // The argument order walletLoc, dbHome is fixed, and the values follow the
      // -createWallets option.
      String[] args = createArgs("-createWallets", inputArgs);
      String[] env = getTraceEnvs(node);
      //execute
      CommandResult result = m_cmdtool.execute(node, args, env, new String[] { sysPasswd }, m_asUser, 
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
                        new Object[]{e.getClass().getName(), e.getMessage()});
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

            try (Stream<Path> walk = Files.walk(dirPath)) {
                walk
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
            }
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
