package oracle.cluster.cmdtools;

import java.io.File;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import oracle.cluster.common.CommonBaseException;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.gridhome.GridHomeException;
import oracle.cluster.gridhome.GridHomeFactory;
import oracle.cluster.gridhome.RHPDeployOptions;
import oracle.cluster.gridhome.RHPPref;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.ConfigurationSetup;
import oracle.cluster.remote.ExecCommandNoUserEq;
import oracle.cluster.remote.ExecException;
import oracle.cluster.remote.RemoteArgs;
import oracle.cluster.remote.RemoteFactory;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;

public class RHPHELPERUtil {

  protected CmdToolUtil m_cmdtool = null;
  protected String      m_home    = null;
  protected Version     m_homeVer = null;
  private RemoteUserInfo m_uInfo = null;
  protected String m_asUser     = null;

  private String m_rhpScriptDst   = null;
  private String m_rhpJarDst      = null;
  private String m_rhpPerlDst     = null;
  private String m_rhpPerlModDst  = null;

  private String m_versionIDStr   = null;

  // Indicates whether a remote copy shall be performed.
  // By default remote copy will be performed.
  protected boolean m_performCopy = true;
  
  // Indicating if the helper util is trying to prepare the rhphelper files on 
  // a GI boot shared storage  
  private boolean m_rhpBoot           = false;
  private String  m_jdkHome           = null;
  
  private boolean m_isOsconfigOp      = false;
  private String  m_rhposconfig_sh    = null;
  private String  m_trcDir            = null;
  protected String  m_localNode       = null;
  private boolean m_apiMode = false;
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

  public static final String LSEP = System.getProperty("line.separator");
  private int m_uid = new UID().hashCode();
  /**
   * Each instance gets its own subdirectory under the helper directory, named by the hash of a
   * fresh UID, so instances in one process do not share a helper path.
   */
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
          Trace.out("ignoring rmdir error : %s", ((ManageableEntityException) e).getMessage());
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
  
  public enum CacheStatus
  {
    NOT_STARTED, IN_PROGESS, COMPLETE
  }
  
  /**
   * This map is static, so it is shared by every instance in the process. ConcurrentHashMap allows
   * concurrent lookups from several threads.
   */
  public static ConcurrentHashMap<String, RHPHelperCacheKey> m_lockObjectMap = new ConcurrentHashMap<>();

}
