package oracle.gridhome.upgrade;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.cmdtools.ASMCMDUtil;
import oracle.cluster.cmdtools.CRSCTLUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.MGMTCAUtil;
import oracle.cluster.cmdtools.SRVCTLUtil;
import oracle.cluster.common.ClusterClassification;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.gridhome.GridHomeFactory;
import oracle.cluster.gridhome.GridHomeServer;
import oracle.cluster.gridhome.GridHomeServerException;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.install.InstallException;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCgMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.gridhome.repository.ACEFactory;
import oracle.gridhome.repository.AuditFactory;
import oracle.gridhome.repository.HolderFactory;
import oracle.gridhome.repository.ImageFactory;
import oracle.gridhome.repository.ImageSeriesFactory;
import oracle.gridhome.repository.ImageTypeFactory;
import oracle.gridhome.repository.JobIdGeneratorFactory;
import oracle.gridhome.repository.JobSchedulerFactory;
import oracle.gridhome.repository.MoveDBStateFactory;
import oracle.gridhome.repository.OSUserFactory;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RoleFactory;
import oracle.gridhome.repository.SiteFactory;
import oracle.gridhome.repository.UserActionFactory;
import oracle.gridhome.repository.WorkingCopyFactory;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.util.Utils;

/**
 * UpgradeDriver class performs various repository actions involving the
 * PDB hosting the rhprepos. These actions include the export and import of 
 * the rhprepos and the patch and upgrade of the rhps schema (tables and views). 
 */
public class UpgradeDriver
{
  private static ACEFactory aFact = null;
  private static HolderFactory hFact = null;
  private static SiteFactory sFact = null;
  private static RoleFactory rFact = null;
  private static OSUserFactory uFact = null;
  private static ImageFactory iFact = null;
  private static ImageSeriesFactory isFact = null;
  private static WorkingCopyFactory wcFact = null;
  private static AuditFactory auFact = null;
  private static ImageTypeFactory itFact = null;
  private static MoveDBStateFactory mdbsFact = null;
  private static UserActionFactory uaFact = null;
  private static JobIdGeneratorFactory jigFact = null;
  private static JobSchedulerFactory jsFact = null;
  
  /** Package scheme name */
  private static final String PACKAGE = "oracle.gridhome.repository";
  /** Directory holding the rhprepos dump */
  private static final String RHP_DMP_DIR = "rhpdata";
  /** Name of file to export rhprepos */
  private static final String DMP_FILE = "rhprepos.dmp";
  
  /** Message bundle for PrCg facility */
  private static final MessageBundle msgBndl = MessageBundle.getMessageBundle(PrCgMsgID.facility);
  /** Message bundle for PrGo facility */
  private static final MessageBundle msgBndlPrGo = MessageBundle.getMessageBundle("PrGo");
  /** Message bundle for PrGr facility */
  private static final MessageBundle msgBndlPrGr = MessageBundle.getMessageBundle(PrGrMsgID.facility);
  
  /** Handle to standard out */
  private static final PrintStream m_out = System.out;
  /** Handle to standard err */
  private static final PrintStream m_err = System.err;

  /////////////////////////////////////////////////////////////////////////		
  ///////////////////////////       Methods      //////////////////////////
  /////////////////////////////////////////////////////////////////////////		
  
  /**
   * Process upgrade related actions for the rhprepos and rhps schema.
   * 
   * @param args command and its options
   */
  public static void main(String[] args) throws RepositoryException
  {
    // Set the internal debug level
    setInternalDebugLevel();
    
    String expfile = null;
    String crshome = null;
    String version = null;
    
    // Make sure we are not in a sandbox environment
    if (Utils.isSandboxEnv())
    {
      Trace.out("Using Sandbox for dry run. Skip the rhprepos actions.");
      exit(0);
    }
    
    // Print usage if no arguments are provided
    if (args.length == 0)
    {
      Trace.out("Missing command");
      // Reading args[0] below is reached with no arguments only if printFullUsage returns; it ends
      // by calling exit(1).
      printFullUsage();
    }
        
    StringBuilder sb = new StringBuilder();
    for (String arg : args)
      sb.append(arg).append(" ");
    Trace.out("Arguments received: %s", sb.toString());
    
    // Check the command-line arguments
    try
    {
      /** Export the rhprepos */ 
      final String EXPORT = "export";
      /** Import the rhprepos */
      final String IMPORT = "import";
      /** Patch (latest) rhps schema */
      final String PATCH = "patch";
      /** Upgrade rhps schema for upgrade of CRS version */
      final String UPGRADE = "upgrade";
      /** Upgrade rhps schema */
      final String UPGRADE_SCHEMA = "upgradeSchema";

      /** Option for specifying current CRS home */
      final String CRSHOME_OPT = "-crshome";
      /** Option for specifying file to export rhprepos */
      final String EXPFILE_OPT = "-expfile";
      /** Option for specifying version of rhps schema */
      final String FROMVERSION_OPT = "-fromversion";
      /** Option for specifying file that contains rhprepos */
      final String IMPFILE_OPT = "-impfile";

      // The final local Strings above are constant variables, which is what lets them serve as
      // case labels; without final this switch would not compile.
      switch (args[0])
      {
        case EXPORT:
          // Every usage helper ends with exit(1), and the code after each of these checks indexes
          // args[1] and args[2] on the assumption that a bad count never gets past it.
          if (args.length != 3)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            printExpUsage();
          }

          switch (args[1])
          {
            case CRSHOME_OPT:
              crshome = args[2];
              break;
            case EXPFILE_OPT:
              expfile = args[2];
              break;
            default:
              Trace.out("Invalid option: %s", args[1]);
              printExpUsage();
              break;
          }

          // Skip the export if the RHPS uses a local repository
          boolean isLocal = false;
          try
          {
            // With -expfile (crshome null) or a home of version 18 or later, a local RHPS skips
            // the export. A pre-18 home is never checked, so it is always exported. A
            // NotExistsException below also leaves isLocal false, so the export still runs.
            if (crshome == null || !Version.isPre18(oracle.cluster.impl.util.Utils.getHomeVer(crshome, false)))
            {
              isLocal = GridHomeFactory.getInstance().getGridHomeServer().isLocalRHPS();
            }
          }
          catch (NotExistsException ex)
          {
            Trace.out("NotExistsException: %s", ex.getMessage());
          }
          catch (GridHomeServerException | InstallException gex)
          {
            Trace.out("%s: %s", gex.getClass().getSimpleName(), gex.getMessage());
            throw new RepositoryException(gex.getMessage());
          }
          catch (SoftwareModuleException smex)
          {
            Trace.out("SoftwareModuleException: %s", smex.getMessage());
            throw new RepositoryException(smex.getMessage());
          }

          if (!isLocal)
            doExport(crshome, expfile);
          break;

        case IMPORT:
          if (args.length != 3)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            printImpUsage();
          }

          // The version passed is null, but with a file given doImport replaces it with the
          // current version.
          if (args[1].equals(IMPFILE_OPT))
            doImport(null, args[2]);
          else
          {
            Trace.out("Invalid option: %s", args[1]);
            printImpUsage();
          }
          break;

        case PATCH:
          if (args.length != 1)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            exit(1);
          }
          doPatch();
          break;

        case UPGRADE:
          if (args.length != 3)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            printUpgUsage();
          }

          if (!args[1].equals(FROMVERSION_OPT))
          {
            Trace.out("Invalid option: %s", args[1]);
            printUpgUsage();
          }

          version = args[2];
          doUpgrade(version);
          break;
          
        case UPGRADE_SCHEMA:
          if (args.length != 3)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            printUpgUsage();
          }

          if (!args[1].equals(FROMVERSION_OPT))
          {
            Trace.out("Invalid option: %s", args[1]);
            printUpgUsage();
          }

          try
          {
            ClusterwareInfo   clInfo = new ClusterwareInfo();
            String            home   = new Util().getCRSHome();
            String            node   = clInfo.getMgmtDBNodeName();
            MGMTCAUtil        mgmtcaUtil = new MGMTCAUtil(home, node);
            // A standalone cluster keeps its existing schema user and only unlocks it. Any other
            // cluster gets the old version's schema migrated under the current schema name.
            boolean           isSAClust = (clInfo.getClusterClassification() == ClusterClassification.STANDALONE_CLUSTER);

            Version fromVersion = Version.getVersion(args[2]);
            
            if (isSAClust)
            {
              Trace.out("Unlocking new schema");
              // Unlock the new user and set the password
              mgmtcaUtil.setGHSUserPass();
            }
            else
            {
              Trace.out("Creating new schema");
              String oldSchema = GridHomeFactory.getRHPSSchemaName(fromVersion);
              String currSchema =  GridHomeFactory.getRHPSSchemaName();
              // Create the new RHP schema
              mgmtcaUtil.migrateRHPSchema(oldSchema, currSchema);
            }
            
            GridHomeFactory ghFac = GridHomeFactory.getInstance();
            GridHomeServer  ghs   = ghFac.getGridHomeServer();

            if (!ghs.isLocalRHPS())
            {
              try
              {
                if (!Version.isPre12102(fromVersion))
                {
                  if (isSAClust)
                  {
                    // On a standalone cluster, import the previously exported repository
                    doImport(fromVersion, null);
                  }
                  // Upgrade the schema only if the from version is >= 12.1.0.2
                  doUpgrade(processVersion(fromVersion));
                }
              }
              catch (RepositoryException rex)
              {
                Trace.out("RepositoryException: %s", rex.getMessage());                
                // These two codes in the message are taken to mean there is no dump or data to
                // bring over. The error is then dropped and the server is still started.
                if (rex.getMessage().contains("ASMCMD-8002") ||
                    rex.getMessage().contains("PRCW-1006"))
                  Trace.out("Nothing to upgrade");
                else
                  throw rex;
              }
              // This is reached only for a non-local RHPS, after a successful upgrade, a skipped
              // one, or one treated as having nothing to upgrade.
              ghs.start();
            }
          }
          catch (NotExistsException neex)
          {
            // A missing RHPS is not an error: the command still ends with status 0.
            Trace.out("No RHPS configured. Nothing to upgrade.");
          }
          catch (AlreadyRunningException arex)
          {
            // This is also non-fatal: control falls through to exit(0).
            Trace.out("Ignoring AlreadyRunningException");
          }
          catch (CmdToolUtilException | ConfigurationException | GridHomeServerException | InstallException | UtilException cogexp)
          {
            Trace.out("%s: %s", cogexp.getClass().getSimpleName(), cogexp.getMessage());
            // Only the message survives the rewrap; the original exception type and cause are not
            // kept.
            throw new RepositoryException(cogexp.getMessage());
          }
          catch (SoftwareModuleException smex)
          {
            Trace.out("SoftwareModuleException: %s", smex.getMessage());
            throw new RepositoryException(smex.getMessage());
          }
          break;
        default:
          printFullUsage();
          break;
      }
    }
    catch (RepositoryException oex)
    {
      // The trace gets the message and full stack, while stderr gets only the message.
      sb = oex.getMessage() == null ? new StringBuilder() : new StringBuilder(oex.getMessage()).append(ResourceLiterals.LINESEP);
      for (StackTraceElement element : oex.getStackTrace())
        sb.append(element.toString()).append(ResourceLiterals.LINESEP);
      Trace.out("RepositoryException: %s", sb.toString());
      m_err.println(oex.getMessage());
      exit(1);
    }
    Trace.out("Done");
    exit(0);
  }
  
  /**
   * Print detailed usage of the export command.
   */
  private static void printExpUsage()
  {
    m_err.println(msgBndl.getMessage(PrCgMsgID.EXPORT_PURPOSE, false));
    m_err.println(msgBndl.getMessage(PrCgMsgID.EXPORT_USAGE, false));
    m_err.println(msgBndl.getMessage(PrCgMsgID.EXPFILE_OPT, false));
    exit(1);
  }
  
  /**
   * Print detailed usage of the import command.
   */
  private static void printImpUsage()
  {
    m_err.println(msgBndl.getMessage(PrCgMsgID.IMPORT_PURPOSE, false));
    m_err.println(msgBndl.getMessage(PrCgMsgID.IMPORT_USAGE, false));
    m_err.println(msgBndl.getMessage(PrCgMsgID.IMPFILE_OPTION, false));
    exit(1);
  }
  
  /**
   * Print detailed usage of the upgrade and upgradeSchema command.
   */
  private static void printUpgUsage()
  {
    m_err.println(msgBndl.getMessage(PrCgMsgID.UPG_PURPOSE, false));
    m_err.println(msgBndl.getMessage(PrCgMsgID.UPG_USAGE, false));
    m_err.println(msgBndl.getMessage(PrCgMsgID.FROMVER_OPTION, false));
    exit(1);
  }
  
  /**
   * Print complete usage of the export and import commands.
   */
  private static void printFullUsage()
  {
    m_err.println(msgBndl.getMessage(PrCgMsgID.EXPORT_USAGE, false));
    m_err.println(msgBndl.getMessage(PrCgMsgID.IMPORT_USAGE, false));
    exit(1);
  }
  
  /**
   * Export the rhprepos.
   * 
   * @param crshome CRS home to run the command with
   * @param expfile exp file name with absolute path
   * @throws RepositoryException an error occurred when exporting the rhprepos 
   */
  private static void doExport(String crshome, String expfile)
      throws RepositoryException
  {
    String fName, fPath, node, addr, port, pdb;
    Version version;

    try
    {
      // With -expfile the dump goes to a file system path and an existing file is never
      // overwritten. The -crshome branch instead removes any previous dump in ASM.
      if (crshome == null)
      {
        if (Files.exists(Paths.get(expfile)))
        {
          Trace.out("File %s already exists", expfile);
          throw new RepositoryException(msgBndlPrGo.getMessage("1698", true, new Object[] {expfile}));
        }
        
        // This runs before any export data is gathered, so nothing is read while the check fails.
        checkRHPSOffline();
        crshome = (new Util()).getCRSHome();
        // Split expfile into file and path
        int lastFSep = expfile.lastIndexOf(ResourceLiterals.PATHSEP.toString());
        fName = expfile.substring(lastFSep + 1);
        fPath = expfile.substring(0, lastFSep);
        
        // Any dot counts as an extension, so "repo.v1" is kept unchanged.
        if (!fName.contains("."))
        {
          Trace.out("Setting default extension");
          fName = fName + ".dmp";
        }
        
        Trace.out("Gathering required info. for export");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.GATHERING_INFO, false));
        
        // Get node, host, and port from Listener proxy
        Listener lsnr = NodeAppsFactory.getInstance().getListener(ResourceLiterals.MGMTLSNR.toString());
        List<Node> nodes = lsnr.crsResource().fetchRunningNodes();
        
        // Fail if the management listener is not running on any node
        if (nodes.isEmpty())
          throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
        
        // The first running node is used; which node that is depends on the order
        // fetchRunningNodes returns.
        node = nodes.get(0).getName();
        // This keeps the text after the first "/" of the address's string form. A form with no "/"
        // makes index 1 throw.
        addr = lsnr.getMgmtListenerAddresses()[0].toString().split("/")[1];
        port = String.valueOf(lsnr.getEndpoints().getTCPPortArr()[0]);
        
        DatabaseFactory dbFact = DatabaseFactory.getInstance();
        pdb = dbFact.getPDBName();
        // This is the current version, so the schema exported is the one named for the running
        // release.
        version = new Version();
      }
      // Export using the tools of the given CRS home into its RHP disk group
      else
      {
        SRVCTLUtil srvctlUtil = new SRVCTLUtil(crshome);
        fName = DMP_FILE;
        // Only the first RHP disk group is used, giving "+<diskgroup>" + PATHSEP + "rhpdata";
        // doImport builds the same location from the server's first disk group.
        fPath = ResourceLiterals.PLUS + srvctlUtil.getRHPDiskgroups()[0] + ResourceLiterals.PATHSEP + RHP_DMP_DIR;
        
        ASMCMDUtil asmcmdutil = new ASMCMDUtil(crshome);
        // Make sure the directory for the file exists and remove any previous dump
        asmcmdutil.mkdir(fPath);
        // The directory is created first so the remove and the later export have a valid parent.
        // Removing the old dump keeps the new export from meeting a stale file.
        asmcmdutil.rm(fPath + ResourceLiterals.PATHSEP + fName);
        
        Trace.out("Gathering required info. for export");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.GATHERING_INFO, false));
        
        // Get node, host, and port from SRVCTL proxy
        node = srvctlUtil.getMgmtLsnrNode();
        // Fail if the management listener is not running on any node
        if (node.isEmpty())
          throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
        
        addr = new CRSCTLUtil(crshome).getMgmtLsnrAddrs()[0];
        port = srvctlUtil.getMgmtLsnrPorts()[0];
        pdb = srvctlUtil.getMgmtDBPDB();
        // The version comes from the given home, so the schema name matches that home's release
        // rather than the running one.
        version = oracle.cluster.impl.util.Utils.getHomeVer(crshome, false);
      }
      
      String schema = GridHomeFactory.getRHPSSchemaName(version);
      // The final flag is true here and false in doImport; otherwise both call doExpImp with the
      // same kind of arguments.
      doExpImp(crshome, pdb, schema, version, fName, fPath, node, addr, port, true);
    }
    catch (CmdToolUtilException | CRSException | InstallException 
        | ListenerException | NodeException | NotExistsException | UtilException omex)
    {
      Trace.out("%s: %s", omex.getClass().getSimpleName(), omex.getMessage());
      throw new RepositoryException(omex.getMessage());
    }
    catch (SoftwareModuleException smex)
    {
      Trace.out("SoftwareModuleException: %s", smex.getMessage());
      throw new RepositoryException(smex.getMessage());
    }
  }

  /**
   * Import the rhprepos.
   * 
   * @param version version of the rhps schema, replaced by the current version when a file is given
   * @param impfile imp file name with absolute path
   * @throws RepositoryException an error occurred when importing the rhprepos 
   */
  private static void doImport(Version version, String impfile)
      throws RepositoryException
  {
    try
    {
      // This check comes first, before the home, dump location or listener are looked up.
      checkRHPSOffline();
      String fName, fPath;

      Trace.out("Gathering required info. for import");
      m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.GATHERING_INFO, false));
      
      String crshome = (new Util()).getCRSHome();
      
      // Without a file, the caller's version is kept and the dump must already exist at the fixed
      // disk-group location. Its absence is reported before any connection details are gathered.
      if (impfile == null)
      {
        GridHomeFactory ghFac = GridHomeFactory.getInstance();
        GridHomeServer ghs = ghFac.getGridHomeServer();
        fName = DMP_FILE;
        fPath = ResourceLiterals.PLUS + ((DiskGroup) ghs.diskGroups().get(0)).getUserAssignedName()
            + ResourceLiterals.PATHSEP + RHP_DMP_DIR;
        
        ASMCMDUtil asmcmdutil = new ASMCMDUtil(crshome);
        
        asmcmdutil.checkASMFilePathExists(fPath + ResourceLiterals.PATHSEP + fName);
      }
      else
      {
        // An explicit file is always imported under the current version's schema, whatever version
        // was passed in.
        version = new Version();
        // Split impfile into file and path
        int lastFSep = impfile.lastIndexOf(ResourceLiterals.PATHSEP.toString());
        // This uses the same split as doExport, with the same need for a separator. Unlike export,
        // no default extension is added and no existence check is made here.
        fName = impfile.substring(lastFSep + 1);
        fPath = impfile.substring(0, lastFSep);
      }
      
      // Get node, host, and port from Listener proxy
      Listener lsnr = NodeAppsFactory.getInstance().getListener(ResourceLiterals.MGMTLSNR.toString());
      List<Node> nodes = lsnr.crsResource().fetchRunningNodes();
      
      // Fail if the management listener is not running on any node
      if (nodes.isEmpty())
        throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
      
      String node = nodes.get(0).getName();
      String addr = lsnr.getMgmtListenerAddresses()[0].toString().split("/")[1];
      String port = String.valueOf(lsnr.getEndpoints().getTCPPortArr()[0]);

      DatabaseFactory dbFact = DatabaseFactory.getInstance();
      String pdb = dbFact.getPDBName();
      String schema = GridHomeFactory.getRHPSSchemaName(version);
      
      doExpImp(crshome, pdb, schema, version, fName, fPath, node, addr, port, false);
    }
    catch (CmdToolUtilException | CRSException | ListenerException | NodeException 
        | NotExistsException | UtilException imex)
    {
      Trace.out("%s: %s", imex.getClass().getSimpleName(), imex.getMessage());
      throw new RepositoryException(imex.getMessage());
    }
    catch (SoftwareModuleException smex)
    {
      Trace.out("SoftwareModuleException: %s", smex.getMessage());
      throw new RepositoryException(smex.getMessage());
    }
  }
}
