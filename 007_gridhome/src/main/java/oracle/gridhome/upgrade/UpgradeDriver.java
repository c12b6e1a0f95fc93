/*
 * Runs command-line maintenance of the provisioning server repository: it exports and imports the
 * repository schema with Data Pump, patches stored move-DB states, and copies every repository
 * object from an older versioned schema into the current one. main reads a command and one option,
 * then hands off to doExport, doImport, doPatch or doUpgrade. Export and import both end in
 * doExpImp, which writes a one-entry tnsnames file, runs the dump tool and moves the dump file,
 * using dgCP when the file sits in a disk group. doUpgrade loads the old version's factory classes
 * by reflection, binds the shared static factories to the current repository, and then invokes the
 * copy<Type><Version> methods in a fixed order, because later objects look up earlier ones by
 * name. Each copy method rebuilds every old object in the current repository and throws one
 * combined exception for all objects that failed.
 */
package oracle.gridhome.upgrade;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMFactory;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.cmdtools.ASMCMDUtil;
import oracle.cluster.cmdtools.CRSCTLUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.DataPumpUtil;
import oracle.cluster.cmdtools.MGMTCAUtil;
import oracle.cluster.cmdtools.SQLPLUSUtil;
import oracle.cluster.cmdtools.SRVCTLUtil;
import oracle.cluster.common.ClusterClassification;
import oracle.cluster.common.ClusterMode;
import oracle.cluster.common.ClusterType;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.database.OracleGroupsEnum;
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
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.gridhome.common.GHConstants;
import oracle.gridhome.impl.repository.MoveDBStateImpl2;
import oracle.gridhome.impl.repository12201.AuditFactoryImpl;
import oracle.gridhome.impl.repository12201.AuditImpl;
import oracle.gridhome.repository.ACE;
import oracle.gridhome.repository.ACEException;
import oracle.gridhome.repository.ACEFactory;
import oracle.gridhome.repository.ACEType;
import oracle.gridhome.repository.AuditException;
import oracle.gridhome.repository.AuditFactory;
import oracle.gridhome.repository.BaseImageType;
import oracle.gridhome.repository.EntityAlreadyExistsException;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.GHSPersistence;
import oracle.gridhome.repository.Holder;
import oracle.gridhome.repository.HolderException;
import oracle.gridhome.repository.HolderFactory;
import oracle.gridhome.repository.HolderType;
import oracle.gridhome.repository.ImageException;
import oracle.gridhome.repository.ImageFactory;
import oracle.gridhome.repository.ImageSeriesException;
import oracle.gridhome.repository.ImageSeriesFactory;
import oracle.gridhome.repository.ImageState;
import oracle.gridhome.repository.ImageType;
import oracle.gridhome.repository.ImageTypeException;
import oracle.gridhome.repository.ImageTypeFactory;
import oracle.gridhome.repository.JobIdGeneratorException;
import oracle.gridhome.repository.JobIdGeneratorFactory;
import oracle.gridhome.repository.JobSchedulerException;
import oracle.gridhome.repository.JobSchedulerFactory;
import oracle.gridhome.repository.JobStatusException;
import oracle.gridhome.repository.JobStatusType;
import oracle.gridhome.repository.MoveDBState;
import oracle.gridhome.repository.MoveDBStateFactory;
import oracle.gridhome.repository.OSUserException;
import oracle.gridhome.repository.OSUserFactory;
import oracle.gridhome.repository.PersistenceException;
import oracle.gridhome.repository.Repository;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RepositoryFactory;
import oracle.gridhome.repository.RepositoryFactoryException;
import oracle.gridhome.repository.RoleException;
import oracle.gridhome.repository.RoleFactory;
import oracle.gridhome.repository.Site;
import oracle.gridhome.repository.SiteAccessType;
import oracle.gridhome.repository.SiteException;
import oracle.gridhome.repository.SiteFactory;
import oracle.gridhome.repository.SiteType;
import oracle.gridhome.repository.StorageType;
import oracle.gridhome.repository.TargetType;
import oracle.gridhome.repository.UserAction;
import oracle.gridhome.repository.UserActionException;
import oracle.gridhome.repository.UserActionFactory;
import oracle.gridhome.repository.UserActionOperationType;
import oracle.gridhome.repository.WorkingCopyFactory;
import oracle.gridhome.repository12102.Image;
import oracle.gridhome.repository12102.ImageSeries;
import oracle.gridhome.repository12102.OSUser;
import oracle.gridhome.repository12102.Privilege;
import oracle.gridhome.repository12102.Role;
import oracle.gridhome.repository12102.StoreException;
import oracle.gridhome.repository12102.WorkingCopy;
import oracle.gridhome.repository12102.WorkingCopyException;
import oracle.gridhome.repository12201.Audit;
import oracle.gridhome.repository12201.UserActionGetter;
import oracle.gridhome.repository18.JobIdGenerator;
import oracle.gridhome.repository18.JobScheduler;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.has.ClusterUtil;
import oracle.ops.mgmt.has.ClusterUtilException;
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
  /*
   * Every copy method dereferences these factories without a null check, so each factory a method
   * uses must be set before that method runs. Users need rFact and uFact. Images need rFact,
   * uFact, iFact, itFact and aFact. Series need uFact, iFact and isFact. Working copies need
   * rFact, uFact, aFact and wcFact. Audits need auFact.
   * Factories of the current repository. Every copy method calls them without a null check, so
   * they must refer to usable factories before any copy runs.
   * Each of these starts as null. copyHolders18 uses hFact, copySites18 uses sFact, and
   * copyRoles18 uses rFact. copyUsers18 uses rFact and uFact, and copyImages18 uses rFact,
   * uFact, iFact and itFact.
   * These factories are used without a null check, so they must be assigned before any copy
   * method runs.
   * Holds static factories for the current repository. Every copy method dereferences these fields,
   * so each must be assigned before the matching copy runs. aFact and rFact are also needed by
   * copyJobs18.
   */
  // Current repository item factories
  private static ACEFactory aFact = null;
  /**
   * Assigned in doUpgrade from the current repository before any copy runs; only the copyHolders
   * methods read it, to build each holder from its holder type and write it back.
   */
  private static HolderFactory hFact = null;  // current holder factory
  /**
   * Assigned in doUpgrade; only the copySites methods read it, building each site by name and then
   * updating it with every copied attribute.
   */
  private static SiteFactory sFact = null;  // current site factory
  /**
   * Assigned in doUpgrade. Besides copyRoles, the copies of users, images, working copies and jobs
   * look up roles by name through it, so roles have to be copied before any of those.
   */
  private static RoleFactory rFact = null;  // current role factory
  /**
   * Assigned in doUpgrade; users are written through it, and the later image, series and working
   * copy copies fetch owners and subscribed users by name through it.
   */
  private static OSUserFactory uFact = null;  // current user factory
  /**
   * Assigned in doUpgrade; copyImages writes through it, and copySeries later fetches the copied
   * images back by name through it.
   */
  private static ImageFactory iFact = null;  // current image factory
  /**
   * Assigned in doUpgrade for every source version; only the copySeries methods use it to build
   * and update each image series.
   */
  private static ImageSeriesFactory isFact = null;
  /**
   * Assigned in doUpgrade for every source version; only the copyWorkingCopies methods use it.
   */
  private static WorkingCopyFactory wcFact = null;
  /**
   * Assigned in doUpgrade only when the source version is above 12102, which is also the only case
   * in which a copyAudits method is invoked.
   */
  private static AuditFactory auFact = null;
  /**
   * Assigned in doUpgrade for every source version. copyImageTypes builds through it, and every
   * copyImages method resolves the old image's type name through it.
   */
  private static ImageTypeFactory itFact = null;  // current imageType factory
  /**
   * Assigned by doPatch, and by doUpgrade when the source version is above 12102; the
   * copyMoveDBStates methods build and update states through it.
   */
  private static MoveDBStateFactory mdbsFact = null;
  /**
   * Assigned in doUpgrade only for sources above 12102. copyUserActions writes through it and
   * copyImageTypes fetches user actions by name through it.
   */
  private static UserActionFactory uaFact = null;
  /**
   * Assigned in doUpgrade only for sources above 12201, the same condition under which copyJobIDs
   * is invoked.
   */
  private static JobIdGeneratorFactory jigFact = null;
  /**
   * Assigned in doUpgrade only for sources above 12201; copyJobs builds and updates each job
   * through it.
   */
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
    
    // The export command fills exactly one of expfile and crshome, depending on the option it
    // receives, and doExport chooses its path by whether crshome is null.
    String expfile = null;
    String crshome = null;
    // Holds the digit form of the source version for the upgrade command, such as 12201 or 18000,
    // which doUpgrade parses as an integer.
    String version = null;
    
    // Make sure we are not in a sandbox environment
    if (Utils.isSandboxEnv())
    {
      // A sandbox dry run performs no repository action at all and ends with status 0 before any
      // argument is checked.
      Trace.out("Using Sandbox for dry run. Skip the rhprepos actions.");
      // exit calls System.exit, so nothing after this point runs in the sandbox case.
      exit(0);
    }
    
    // Print usage if no arguments are provided
    if (args.length == 0)
    {
      // printFullUsage ends the process with status 1, so the switch below never reads args[0]
      // from an empty array.
      Trace.out("Missing command");
      printFullUsage();
    }
        
    // The arguments are joined only for the trace, each followed by one space; for example export
    // -expfile /tmp/r is traced as 'export -expfile /tmp/r '.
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

      // The command names are final locals initialized with string literals, which makes them
      // constant expressions that Java accepts as case labels in a string switch.
      switch (args[0])
      {
        case EXPORT:
          // Export takes one option and its value, three arguments in all. The usage printer
          // exits, so a wrong count never reaches the option switch.
          if (args.length != 3)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            printExpUsage();
          }

          // Only one option is read per run; any other option text prints the export usage and
          // exits with status 1.
          switch (args[1])
          {
            case CRSHOME_OPT:
              // With -crshome the dump is written into the RHP disk group of that home, using the
              // tools of that home.
              crshome = args[2];
              break;
            case EXPFILE_OPT:
              // With -expfile the dump ends up at the given local file path, produced with the
              // tools of the running home.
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
            // The local-repository check is asked only when no home is given or the given home is
            // 18 or later; for a pre-18 home isLocal stays false and the export always runs.
            if (crshome == null || !Version.isPre18(oracle.cluster.impl.util.Utils.getHomeVer(crshome, false)))
            {
              // A server that keeps its repository locally is not exported; the command then still
              // ends with status 0.
              isLocal = GridHomeFactory.getInstance().getGridHomeServer().isLocalRHPS();
            }
          }
          catch (NotExistsException ex)
          {
            // No configured server is not treated as an error here: isLocal stays false and the
            // export still runs.
            Trace.out("NotExistsException: %s", ex.getMessage());
          }
          catch (GridHomeServerException | InstallException gex)
          {
            Trace.out("%s: %s", gex.getClass().getSimpleName(), gex.getMessage());
            // Rethrown as RepositoryException so the handler at the end of main traces it, prints
            // its message and exits with status 1.
            throw new RepositoryException(gex.getMessage());
          }
          catch (SoftwareModuleException smex)
          {
            Trace.out("SoftwareModuleException: %s", smex.getMessage());
            throw new RepositoryException(smex.getMessage());
          }

          // When the repository is local nothing is exported, and main still finishes through the
          // normal exit(0).
          if (!isLocal)
            doExport(crshome, expfile);
          break;

        case IMPORT:
          // Import needs exactly -impfile followed by a path, three arguments in all; the usage
          // printer exits otherwise.
          if (args.length != 3)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            printImpUsage();
          }

          // No version is passed because doImport replaces it with the current version whenever a
          // file name is given.
          if (args[1].equals(IMPFILE_OPT))
            doImport(null, args[2]);
          else
          {
            Trace.out("Invalid option: %s", args[1]);
            printImpUsage();
          }
          break;

        case PATCH:
          // Patch takes no option; any extra argument ends the run with status 1 before the
          // repository is touched.
          if (args.length != 1)
          {
            Trace.out("Unexpected number of arguments: %d", args.length);
            exit(1);
          }
          doPatch();
          break;

        case UPGRADE:
          // Upgrade expects -fromversion followed by the digit form of the old version, such as
          // 12201 or 18000, since doUpgrade parses it as an integer and trims it to a package
          // suffix.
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

          // Passed on unchanged; unlike upgradeSchema, no dotted Version is parsed here.
          version = args[2];
          doUpgrade(version);
          break;
          
        case UPGRADE_SCHEMA:
          // upgradeSchema takes a dotted version, prepares the new schema, may import a dump,
          // copies the old objects and starts the server.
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
            // Cluster details give the node of the management database, on which schema
            // preparation runs, and the cluster classification, which picks how the schema is
            // prepared.
            ClusterwareInfo   clInfo = new ClusterwareInfo();
            String            home   = new Util().getCRSHome();
            String            node   = clInfo.getMgmtDBNodeName();
            MGMTCAUtil        mgmtcaUtil = new MGMTCAUtil(home, node);
            // A standalone cluster only unlocks the new schema user; every other classification
            // migrates the old schema into one named for the current version.
            boolean           isSAClust = (clInfo.getClusterClassification() == ClusterClassification.STANDALONE_CLUSTER);

            // For example 12.2.0.1.0 is parsed here, and processVersion later turns it into 12201
            // for doUpgrade.
            Version fromVersion = Version.getVersion(args[2]);
            
            if (isSAClust)
            {
              // On a standalone cluster only the new user's password is set here; the old data
              // arrives later by importing the dump.
              Trace.out("Unlocking new schema");
              // Unlock the new user and set the password
              mgmtcaUtil.setGHSUserPass();
            }
            else
            {
              Trace.out("Creating new schema");
              // The old schema name comes from the source version and the current name from the
              // running version; migrateRHPSchema receives both.
              String oldSchema = GridHomeFactory.getRHPSSchemaName(fromVersion);
              String currSchema =  GridHomeFactory.getRHPSSchemaName();
              // Create the new RHP schema
              mgmtcaUtil.migrateRHPSchema(oldSchema, currSchema);
            }
            
            GridHomeFactory ghFac = GridHomeFactory.getInstance();
            GridHomeServer  ghs   = ghFac.getGridHomeServer();

            // A server with a local repository gets no import, no copy and no start from this
            // command.
            if (!ghs.isLocalRHPS())
            {
              try
              {
                if (!Version.isPre12102(fromVersion))
                {
                  // Only a standalone cluster imports here; the null file name makes doImport read
                  // the rhprepos.dmp kept under rhpdata in the server's first disk group.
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
                // The message is read once for the trace and once for each code check below.
                Trace.out("RepositoryException: %s", rex.getMessage());                
                // A message carrying either of these two codes is logged as nothing to upgrade and
                // the server is still started; any other repository error is rethrown.
                if (rex.getMessage().contains("ASMCMD-8002") ||
                    rex.getMessage().contains("PRCW-1006"))
                  Trace.out("Nothing to upgrade");
                else
                  throw rex;
              }
              // Reached after a successful copy or a tolerated error; a server that is already
              // running raises AlreadyRunningException, which is ignored below.
              ghs.start();
            }
          }
          catch (NotExistsException neex)
          {
            // No configured server means there is nothing to migrate, and the command ends with
            // status 0.
            Trace.out("No RHPS configured. Nothing to upgrade.");
          }
          catch (AlreadyRunningException arex)
          {
            // Comes from ghs.start when the server already runs and is treated as success.
            Trace.out("Ignoring AlreadyRunningException");
          }
          catch (CmdToolUtilException | ConfigurationException | GridHomeServerException | InstallException | UtilException cogexp)
          {
            Trace.out("%s: %s", cogexp.getClass().getSimpleName(), cogexp.getMessage());
            // Every tool, configuration or install failure becomes a RepositoryException with the
            // same message, so the single handler at the end of main reports it.
            throw new RepositoryException(cogexp.getMessage());
          }
          catch (SoftwareModuleException smex)
          {
            Trace.out("SoftwareModuleException: %s", smex.getMessage());
            throw new RepositoryException(smex.getMessage());
          }
          break;
        default:
          // An unknown command prints the usage and exits with status 1.
          printFullUsage();
          break;
      }
    }
    catch (RepositoryException oex)
    {
      // The trace receives the message and the whole stack, one element per line; a null message
      // starts an empty builder, so only the stack is traced.
      sb = oex.getMessage() == null ? new StringBuilder() : new StringBuilder(oex.getMessage()).append(ResourceLiterals.LINESEP);
      for (StackTraceElement element : oex.getStackTrace())
        sb.append(element.toString()).append(ResourceLiterals.LINESEP);
      Trace.out("RepositoryException: %s", sb.toString());
      // Only the message reaches standard error; the stack stays in the trace file.
      m_err.println(oex.getMessage());
      exit(1);
    }
    // Reached only when the chosen command returned without calling exit itself.
    Trace.out("Done");
    exit(0);
  }
  
  /**
   * Print detailed usage of the export command.
   */
  private static void printExpUsage()
  {
    // Usage goes to standard error and the process then exits with status 1, so no caller ever
    // continues after this method.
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
    // Like the export usage, this ends the process with status 1, which is why main needs no
    // return after calling it.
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
    // Shared by upgrade and upgradeSchema, which both take -fromversion; it ends the process with
    // status 1.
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
    // Only the export and import lines are printed, then the process exits with status 1.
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
    // Both branches fill the same values that doExpImp needs: file name, directory, listener node,
    // address, port, PDB name and the version that picks the schema.
    String fName, fPath, node, addr, port, pdb;
    Version version;

    try
    {
      // The -expfile form exports from the running home into a local file chosen by the caller.
      if (crshome == null)
      {
        // An existing file is never overwritten; this check runs before the server state is
        // checked or anything is created.
        if (Files.exists(Paths.get(expfile)))
        {
          Trace.out("File %s already exists", expfile);
          throw new RepositoryException(msgBndlPrGo.getMessage("1698", true, new Object[] {expfile}));
        }
        
        // Fails with UPG_RHPS_RUNNING while the server runs, so a schema in use is never exported.
        checkRHPSOffline();
        // crshome is set only now, so doExpImp runs the tools of the running home.
        crshome = (new Util()).getCRSHome();
        // Split expfile into file and path
        int lastFSep = expfile.lastIndexOf(ResourceLiterals.PATHSEP.toString());
        // The path is split at its last separator: /tmp/exp/rhp gives fName rhp and fPath
        // /tmp/exp.
        fName = expfile.substring(lastFSep + 1);
        fPath = expfile.substring(0, lastFSep);
        
        // A name without a dot gets .dmp appended, so rhp becomes rhp.dmp, while rhp.bak keeps its
        // own extension.
        if (!fName.contains("."))
        {
          Trace.out("Setting default extension");
          fName = fName + ".dmp";
        }
        
        Trace.out("Gathering required info. for export");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.GATHERING_INFO, false));
        
        // Get node, host, and port from Listener proxy
        Listener lsnr = NodeAppsFactory.getInstance().getListener(ResourceLiterals.MGMTLSNR.toString());
        // The nodes where the management listener runs; the first one hosts the database directory
        // through which the dump passes.
        List<Node> nodes = lsnr.crsResource().fetchRunningNodes();
        
        // Fail if the management listener is not running on any node
        if (nodes.isEmpty())
          throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
        
        // Only the first running node is used; any further running nodes are ignored.
        node = nodes.get(0).getName();
        // Keeps the text after the first '/' in the string form of the first listener address,
        // which with the usual host/address form leaves just the address.
        addr = lsnr.getMgmtListenerAddresses()[0].toString().split("/")[1];
        // Only the first TCP port of the listener endpoints goes into the connect string.
        port = String.valueOf(lsnr.getEndpoints().getTCPPortArr()[0]);
        
        DatabaseFactory dbFact = DatabaseFactory.getInstance();
        // The PDB that holds the repository schema, used both as the tnsnames alias and as the
        // service name.
        pdb = dbFact.getPDBName();
        // A Version built without arguments stands for the running version, so the current schema
        // is exported.
        version = new Version();
      }
      // Export using the tools of the given CRS home into its RHP disk group
      else
      {
        // The -crshome form reads every value through that home's command wrappers instead of the
        // running home's objects.
        SRVCTLUtil srvctlUtil = new SRVCTLUtil(crshome);
        fName = DMP_FILE;
        // The dump always lands under rhpdata in the first RHP disk group with the fixed name
        // rhprepos.dmp, the same layout doImport reads when no file is given.
        fPath = ResourceLiterals.PLUS + srvctlUtil.getRHPDiskgroups()[0] + ResourceLiterals.PATHSEP + RHP_DMP_DIR;
        
        ASMCMDUtil asmcmdutil = new ASMCMDUtil(crshome);
        // Make sure the directory for the file exists and remove any previous dump
        asmcmdutil.mkdir(fPath);
        asmcmdutil.rm(fPath + ResourceLiterals.PATHSEP + fName);
        
        Trace.out("Gathering required info. for export");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.GATHERING_INFO, false));
        
        // Get node, host, and port from SRVCTL proxy
        node = srvctlUtil.getMgmtLsnrNode();
        // Fail if the management listener is not running on any node
        if (node.isEmpty())
          throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
        
        // The address and port come from the CRSCTL and SRVCTL wrappers of the given home, taking
        // the first entry of each list.
        addr = new CRSCTLUtil(crshome).getMgmtLsnrAddrs()[0];
        port = srvctlUtil.getMgmtLsnrPorts()[0];
        pdb = srvctlUtil.getMgmtDBPDB();
        // The home's own version picks the schema name and, in doExpImp, whether the pre-18 export
        // path is taken.
        version = oracle.cluster.impl.util.Utils.getHomeVer(crshome, false);
      }
      
      // The schema name follows the version, so exporting from an older home exports that home's
      // schema.
      String schema = GridHomeFactory.getRHPSSchemaName(version);
      // The final true selects export in doExpImp.
      doExpImp(crshome, pdb, schema, version, fName, fPath, node, addr, port, true);
    }
    catch (CmdToolUtilException | CRSException | InstallException 
        | ListenerException | NodeException | NotExistsException | UtilException omex)
    {
      // Every cluster, listener and tool failure is rethrown as RepositoryException with only the
      // original message.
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
      // Fails with UPG_RHPS_RUNNING while the server runs, so its schema is never replaced while
      // in use.
      checkRHPSOffline();
      String fName, fPath;

      Trace.out("Gathering required info. for import");
      m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.GATHERING_INFO, false));
      
      // The running home's tools perform the import in both cases.
      String crshome = (new Util()).getCRSHome();
      
      // No file name means the dump left by a disk-group export; its path is rebuilt from the
      // server's first disk group.
      if (impfile == null)
      {
        GridHomeFactory ghFac = GridHomeFactory.getInstance();
        GridHomeServer ghs = ghFac.getGridHomeServer();
        fName = DMP_FILE;
        // The path has the same layout as the disk-group export: first disk group, then rhpdata,
        // then rhprepos.dmp.
        fPath = ResourceLiterals.PLUS + ((DiskGroup) ghs.diskGroups().get(0)).getUserAssignedName()
            + ResourceLiterals.PATHSEP + RHP_DMP_DIR;
        
        ASMCMDUtil asmcmdutil = new ASMCMDUtil(crshome);
        
        // Fails early when the dump is absent, before any database directory is created or the
        // listener is queried.
        asmcmdutil.checkASMFilePathExists(fPath + ResourceLiterals.PATHSEP + fName);
      }
      else
      {
        // A dump given as a file is always imported as the current version, whatever version the
        // caller passed.
        version = new Version();
        // Split impfile into file and path
        int lastFSep = impfile.lastIndexOf(ResourceLiterals.PATHSEP.toString());
        // Split at the last separator like the export file; no default extension is added on
        // import.
        fName = impfile.substring(lastFSep + 1);
        fPath = impfile.substring(0, lastFSep);
      }
      
      // Get node, host, and port from Listener proxy
      Listener lsnr = NodeAppsFactory.getInstance().getListener(ResourceLiterals.MGMTLSNR.toString());
      // As in export, the first node running the management listener hosts the database directory
      // used for the import.
      List<Node> nodes = lsnr.crsResource().fetchRunningNodes();
      
      // Fail if the management listener is not running on any node
      if (nodes.isEmpty())
        throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
      
      String node = nodes.get(0).getName();
      String addr = lsnr.getMgmtListenerAddresses()[0].toString().split("/")[1];
      String port = String.valueOf(lsnr.getEndpoints().getTCPPortArr()[0]);

      DatabaseFactory dbFact = DatabaseFactory.getInstance();
      String pdb = dbFact.getPDBName();
      // With the version, this picks the schema named in SCHEMAS=; during an upgrade it is the old
      // schema while doExpImp connects as the current one.
      String schema = GridHomeFactory.getRHPSSchemaName(version);
      
      // The final false selects import in doExpImp.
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

  /*
   * Exports or imports the given schema of pdb with Data Pump.
   * fName is the dump file name.
   * path is either an ASM location (starting w/ '+') or a location on the local node that holds fName.
   * node is the node where the database directory lives.
   * When upgrading, the import is done as the schema of the current version.
   */
  private static void doExpImp(String oHome, String pdb, String schema, Version ver, String fName, String path,
                               String node, String addr, String port, boolean export) throws RepositoryException {
    // Pieces of the single tnsnames entry and of the dump tool's arguments, assembled below.
    final String TNSNAMES_FILE = "tnsnames.ora";
    final String CONN_STRING_1 = "=(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=";
    final String CONN_STRING_2 = ")(PORT=";
    final String CONN_STRING_3 = ")))(CONNECT_DATA=(SERVICE_NAME=";
    final String CONN_STRING_4 = ")))";
    final String SCHEMAS_OPT = "SCHEMAS=";
    final String DIRECTORY_OPT = "DIRECTORY=";
    final String DUMPFILE_OPT = "DUMPFILE=";
    final String NOLOGFILE_OPT = "NOLOGFILE=YES";
    final String TNS_ADMIN_VAR = "TNS_ADMIN=";
    // On import, tables that already exist are replaced by those in the dump.
    final String TABLE_EXISTS_ACTION_OPT = "TABLE_EXISTS_ACTION=REPLACE";
    // On import, the user definition in the dump is excluded, so the data goes into a schema user
    // that already exists.
    final String EXCLUDE_OPT = "EXCLUDE=SCHEMA_EXPORT/USER";
    // Searched for in a failure message to decide that the tool run actually finished.
    final String SUCCESS_STR = "successfully completed";

    try {
      Trace.out("Setting up Data Pump");
      m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.DATAPMP_SETUP, false));
      // A version older than the running one marks an upgrade, which changes the password source,
      // the connecting schema and how the dump is copied.
      boolean upgrade = Version.isPreCurrentVersion(ver);
      SQLPLUSUtil sqlplusUtil = new SQLPLUSUtil(oHome, false);
      String sqlDir = null;
      ClusterCmd clCmd = new ClusterCmd();
      // For example 12.2.0.1.0 gives 12201 and 18.0.0.0.0 gives 18000.
      String verStr = processVersion(ver);

      // Values above 12201 keep only two digits, so 18000 becomes 18 and matches the repository18
      // package loaded by reflection below.
      if (Integer.parseInt(verStr) > 12201)
        verStr = verStr.substring(0, 2);

      /*
       * When exporting from pre-18, the database directory is created at path;
       * otherwise the existing directory is looked up and created on the node.
       */
      if (export && Version.isPre18(ver)) {
        // The database directory RHP_DIR is pointed straight at path, so the dump is written there
        // and sqlDir stays null, which skips the copy and removal steps at the end.
        Trace.out("Exporting for upgrade from pre-18");
        sqlplusUtil.createDir(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb, "RHP_DIR", path);
      } else {
        // In every other case RHP_DIR already exists; its file system path is read so the dump can
        // be moved into or out of it on node.
        sqlDir = sqlplusUtil.getDirPath(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb, "RHP_DIR");
        Trace.out("Creating directory %s in node %s", new Object[]{sqlDir, node});
        // The directory is created on node so the dump tool and the later copies find it there.
        clCmd.createDirInNode(node, sqlDir);

  /*
   * On a standalone cluster the schema user must be created before importing during an upgrade.
   * Its password is read from the GHSPersistence class of the old version.
   */
        if (!export && upgrade && new ClusterwareInfo().getClusterClassification() ==
            ClusterClassification.STANDALONE_CLUSTER) {
          // The old version's GHSPersistence class is loaded by name and its static
          // getDBSchemaPassword invoked, so the user for ver is created with that version's
          // password.
          sqlplusUtil.createGHSUSER(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb,
                                    (String)(Class.forName("oracle.gridhome.repository" + verStr +'.' +
                                    "GHSPersistence").getMethod("getDBSchemaPassword").invoke(null)), ver);
        }
      }

      // Export grants the RHP permissions for ver before the dump tool runs.
      if (export)
        sqlplusUtil.grantRHPPerms(node, ResourceLiterals.MGMTDB_INST_NAME.toString(), pdb, ver);

      List<String> argList = new ArrayList<>(6);

      /*
       * When importing during an upgrade, connect as the schema of the current version.
       */
      if (upgrade && !export) {
        // An upgrade import connects as the current schema but names the old schema in SCHEMAS=,
        // so the old objects are loaded through the new user.
        Trace.out("Importing old schema using new one");
        argList.add(GridHomeFactory.getRHPSSchemaName(new Version()) + ResourceLiterals.AT + pdb);
      } else
        argList.add(schema + ResourceLiterals.AT + pdb);
      // The schema listed here is always the one for ver, even when the connection uses the
      // current schema.
      argList.add(SCHEMAS_OPT + schema);
      // The directory object name must match the RHP_DIR created or looked up above.
      argList.add(DIRECTORY_OPT + "RHP_DIR");
      argList.add(DUMPFILE_OPT + fName);
      argList.add(NOLOGFILE_OPT);

      DataPumpUtil datapmpUtl;

      // The flag given to DataPumpUtil follows the direction: true for export, false for import.
      if (export) {
        datapmpUtl = new DataPumpUtil(oHome, true);
        Trace.out("Exporting");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.EXPORTING, false));
      } else {
        argList.add(TABLE_EXISTS_ACTION_OPT);
        argList.add(EXCLUDE_OPT);
        Trace.out("Copying %s from %s to %s on node %s", new Object[]{fName, path, sqlDir, node});
        // Before import the dump is placed in sqlDir on node: through dgCP when path starts with
        // the disk-group prefix, otherwise by a plain copy from the local path.
        if (path.startsWith(ResourceLiterals.PLUS.toString()))
          dgCP(oHome, path, fName, node, sqlDir, false);
        else
          clCmd.copyFileToNode(path + ResourceLiterals.PATHSEP + fName, node, sqlDir);
        datapmpUtl = new DataPumpUtil(oHome, false);
        Trace.out("Importing");
        m_out.println(msgBndlPrGr.getMessage(PrGrMsgID.IMPORTING, false));
      }

      // Converted to an array before argList is reused for the tnsnames line.
      String[] args = argList.toArray(new String[0]);

      // Create tnsnames.ora in a temp dir and make it available to datapump
      final Path dir = Files.createTempDirectory("");
      // The connect alias is resolved through a tnsnames.ora in a fresh temporary directory, which
      // TNS_ADMIN points to below.
      final Path tnsnamesFile = Files.createFile(dir.resolve(TNSNAMES_FILE));

      // The file and its directory are deleted at JVM shutdown, which exit triggers through
      // System.exit; the file goes first because Files.delete fails on a directory that is not
      // empty.
      Runtime.getRuntime().addShutdownHook(new Thread() {
        @Override
        public void run() {
          try {
            Files.delete(tnsnamesFile);
            Files.delete(dir);
          } catch (IOException e) {
            e.printStackTrace(m_err);
          }
        }
      });

      // Add just one connect string for pdb to tnsnames.ora
      argList = new ArrayList<>(1);
      // The entry reads
      // <pdb>=(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=<addr>)(PORT=<port>)))(CONNECT_DATA=(SERVICE_NAME=<pdb>))),
      // so the alias and the service name are both the PDB name.
      argList.add(pdb + CONN_STRING_1 + addr + CONN_STRING_2 + port + CONN_STRING_3 + pdb + CONN_STRING_4);
      // WRITE without CREATE is enough because createFile has already made the empty file.
      Files.write(tnsnamesFile, argList, Charset.defaultCharset(), StandardOpenOption.WRITE);
      // The env array given to runCmd holds only TNS_ADMIN, naming the temporary directory.
      String[] env = {TNS_ADMIN_VAR + dir.toString()};
      String pwd;
 
      /*
       * Run the command; when exporting during an upgrade the schema password
       * is read from the GHSPersistence class of the old version.
       */
      try {
        // An upgrade export logs in as the old schema, so its password comes from the old
        // version's GHSPersistence loaded by name; every other case uses the current class.
        if (upgrade && export) {
          pwd = (String)(Class.forName("oracle.gridhome.repository" + verStr + '.' +
                 "GHSPersistence").getMethod("getDBSchemaPassword").invoke(null));
        } else {
          pwd = GHSPersistence.getDBSchemaPassword();
        }

        // The password goes in its own array, apart from the arguments that hold the connect user
        // and options.
        datapmpUtl.runCmd(args, new String[] {pwd}, env);

      /* (CmdToolUtilException can carry failure messages written to stdout)
       * The exception is ignored only if the output reports success. If it is
       * ORA-12514 and the db is down, throw an exception that says the db is down.
       */
      } catch (CmdToolUtilException e) {
        String msg = e.getMessage();

        // A non-null message that contains 'successfully completed' counts as success even though
        // the tool raised an exception.
        if (msg == null || !msg.contains(SUCCESS_STR)) {
          Trace.out("CmdToolUtilException: %s", msg); 

          final String UNKNOWN_SERVICE_ERR = "ORA-12514";

          // Only a literal 'null' message or an unknown-service error leads to a check of the
          // management database; a running database falls through to the general failure.
          if (msg != null && (msg.equals("null") || msg.contains(UNKNOWN_SERVICE_ERR))) {
            try {
              if (!DatabaseFactory.getInstance().getMgmtDatabase().isRunning())
                throw new RepositoryException(msgBndlPrGo.getMessage("1100", true));
            } catch (NotExistsException | SoftwareModuleException e1) {
              Trace.out("%s: %s", new Object[]{e1.getClass().getSimpleName(),
                        e1.getMessage()});
              throw new RepositoryException(e1.getMessage());
            }
          }

          // Every other failure ends as EXP_IMP_FAILED with the tool exception as cause; the outer
          // handler below wraps it once more.
          throw new RepositoryException(e, PrGrMsgID.EXP_IMP_FAILED);
        } else
          Trace.out("Output reported success. Ignoring exception.");
      } catch (PersistenceException e) {
        Trace.out("PersistenceException: %s", e.getMessage()); 
        // A failure while reading the password also ends as EXP_IMP_FAILED.
        throw new RepositoryException(e, PrGrMsgID.EXP_IMP_FAILED);
      }

      // sqlDir is null only for a pre-18 export, where the dump was written straight to path and
      // nothing needs moving.
      if (sqlDir != null) {
        String dumpFile = sqlDir + ResourceLiterals.PATHSEP + fName;

        // After export the dump is moved out of sqlDir to path; after import the copy in sqlDir is
        // only removed.
        if (export) {
          Trace.out("Copying %s from node %s to %s on local node", new Object[]{dumpFile, node, path});

        /*
         * During an upgrade the dump file is copied to path through dgCP from the local node;
         * if node is not the local node, it is first copied to tmp on the local node.
         */
          if (upgrade) {
            // An upgrade export writes into the disk group through dgCP from the local node, so a
            // dump made on another node is first pulled into the local temporary directory.
            String srcPath = sqlDir;
            // Lower-cased and then compared ignoring case, so node names that differ only in case
            // count as the same node.
            String localNode = new ClusterInfo(oHome).getLocalNodeName().toLowerCase();

            // Only a remote node needs the extra hop; on the local node the dump is copied
            // straight from sqlDir.
            if (!node.equalsIgnoreCase(localNode)) {
              Trace.out("Copying first to tmp on local node");
              clCmd.copyFileFromNode(node, dumpFile, GHConstants.TMP_DIR);
              srcPath = GHConstants.TMP_DIR;
            } 
            // copyTo true: the file goes from srcPath on the local node into the disk-group path.
            dgCP(oHome, srcPath, fName, localNode, path, true);
          } else 
            clCmd.copyFileFromNode(node, dumpFile, path);
        }
 
        Trace.out("Removing %s from node %s", new Object[]{dumpFile, node});
        // The dump is removed from the node's directory after export and after import alike.
        clCmd.removeFileFromNode(node, dumpFile);
      }
    } catch (ClassNotFoundException | ClusterException | ClusterInfoException | CmdToolUtilException | IllegalAccessException | InstallException | InvalidArgsException | InvocationTargetException | IOException | NoSuchMethodException | RepositoryException e) {
      Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
      // Every checked failure, including reflection errors while loading an old GHSPersistence, is
      // reported as EXP_IMP_FAILED with the original as cause.
      throw new RepositoryException(e, PrGrMsgID.EXP_IMP_FAILED);
    }
  }

  /**
   * Copies fName between a node directory and a disk-group path with ASMCMDUtil: with copyTo true
   * it goes from src on node into dst in the disk group, with false from src in the disk group to
   * dst on node. When ASM is remote and not running locally, the copy goes through the temporary
   * directory of a node that runs ASM.
   */
  private static void dgCP(String oHome, String src, String fName, String node, String dst, boolean copyTo)
                           throws RepositoryException {
    try {
      ClusterCmd clCmd = new ClusterCmd();
      ASMCMDUtil asmcmdutil = new ASMCMDUtil(oHome);

      /*
       * Find out from the ASM resource status whether ASM is running on the local node.
       */
      ASM asm = ASMFactory.getInstance().getASM();
      // The ASM resource status on every node; the local node's entry decides whether asmcmd can
      // work locally.
      Map<Node, CRSResource.ResourceStatusOnNode> statusMap = asm.crsResource().fetchStatusByNodes();
      String localNode = new ClusterInfo(oHome).getLocalNodeName();
      // A local node missing from the map has no status and is treated as not running ASM.
      CRSResource.ResourceStatusOnNode nodeStatus = statusMap.get(ServerFactory.getInstance().getNode(localNode));

      /*
       * If ASM is remote and not running on the local node, go through tmp
       * on a node where ASM is running.
       */
      if (asm.getPresence() == ASMPresence.REMOTE && (nodeStatus == null || nodeStatus != CRSResource.ResourceStatusOnNode.RUNNING_ON_NODE)) {
        // The first node found running ASM serves as the relay; map order decides which one when
        // several run it.
        String asmNode = null;

        for (Map.Entry<Node, CRSResource.ResourceStatusOnNode> entry : statusMap.entrySet()) {
          if (entry.getValue() == CRSResource.ResourceStatusOnNode.RUNNING_ON_NODE) {
            asmNode = entry.getKey().getName();
            break;
          }
        } 

        // Into the disk group: the file moves from node to the relay's temporary directory, then
        // asmcmd on the relay copies it into dst.
        if (copyTo) {
          Trace.out("Copying first to tmp on node %s", asmNode);
          clCmd.copyFileBetweenNodes(node, src + ResourceLiterals.PATHSEP + fName, asmNode, GHConstants.TMP_DIR);
          asmcmdutil.cp(asmNode, GHConstants.TMP_DIR + ResourceLiterals.PATHSEP + fName, dst);
        } else { 
          // Out of the disk group: asmcmd on the relay copies it to the relay's temporary
          // directory, then the file moves from the relay to dst on node.
          Trace.out("Copying first from dg to tmp on node %s", asmNode);
          asmcmdutil.cp(asmNode, src + ResourceLiterals.PATHSEP + fName, GHConstants.TMP_DIR);
          clCmd.copyFileBetweenNodes(asmNode, GHConstants.TMP_DIR + ResourceLiterals.PATHSEP + fName, node, dst);
        }
      } else if (copyTo || node.equalsIgnoreCase(localNode)) {
        // Direct case: asmcmd runs on the local node, either copying into the disk group or
        // copying out for the local node.
        Trace.out("Copying");
        asmcmdutil.cp(src + ResourceLiterals.PATHSEP + fName, dst);
      } else {
        // Out of the disk group for a remote node: copied to the local temporary directory first,
        // then pushed to dst on node.
        Trace.out("Copying first from dg to tmp on local node");
        asmcmdutil.cp(src + ResourceLiterals.PATHSEP + fName, GHConstants.TMP_DIR);
        clCmd.copyFileToNode(GHConstants.TMP_DIR + ResourceLiterals.PATHSEP + fName, node, dst);
      }
    } catch (ASMException | ClusterException | ClusterInfoException | CmdToolUtilException | CRSException | NodeException | NotExistsException | ServerException e) {
      Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
      // ASM, cluster and node failures are all rethrown as RepositoryException with only the
      // message.
      throw new RepositoryException(e.getMessage());
    } catch (SoftwareModuleException e) {
      Trace.out("SoftwareModuleException: %s", e.getMessage());
      throw new RepositoryException(e.getMessage());
    }
  }

  /**
   * Patches the MoveDBState entries: sets the DB names stored in the
   * MoveDBStateImpl2 objects on each MoveDBState and updates it.
   */
  private static void doPatch() throws RepositoryException {
    try {
      // Patching works on the current repository in place; nothing is copied from an old schema.
      Trace.out("Patching schema");

      // Fails with UPG_RHPS_RUNNING while the server runs, so the states are not changed under a
      // running server.
      checkRHPSOffline();

      // The current repository, opened with the current GHSPersistence name and properties.
      Repository repos = RepositoryFactory.getInstance(GHSPersistence.getPersistenceName(),
                                                       GHSPersistence.getPersistenceProperties()).getRepository();

      Trace.out("Patching MoveDBState entries");

      // Stored in the shared mdbsFact field as well as used locally.
      mdbsFact = MoveDBStateFactory.getInstance(repos);
      List<MoveDBState> mdbsList = mdbsFact.fetchAllMoveDBStates();

      for (MoveDBState mdbs : mdbsList) {
        // The key joins target site and source home with ';;;', for example siteA;;;/u01/home1.
        String id = mdbs.getTargetSite() + ";;;" + mdbs.getSrcHome();
        Trace.out("  Patching %s", id);
        // The same record is read again through MoveDBStateImpl2 to get its plain list of database
        // names.
        List<String> dbNames = ((MoveDBState) repos.fetch(MoveDBStateImpl2.class, id)).getDBNames();

        // Only a list that is present, not empty and free of null entries is written back;
        // otherwise the state is left as it was.
        if (dbNames != null && !dbNames.isEmpty() && !dbNames.contains(null)) {
          Trace.out("    Setting DBs");
          // The names become the database infos of the current-format state, which is then saved.
          mdbs.setDBInfos(dbNames);
          mdbsFact.updateMoveDBState(mdbs);
        }
      }
    } catch (EntityNotExistsException | InvalidArgsException | PersistenceException |
             RepositoryFactoryException e) {
      Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    } 
  }

  // Drop the last version component and the dots (e.g. 12.2.0.1.0 -> 12201)
  private static String processVersion(Version ver) {
    String verStr = ver.toString();
    int  aux = verStr.lastIndexOf('.');

    // replaceAll takes a regular expression, so the dot is escaped; an unescaped dot would match
    // and remove every character.
    return verStr.substring(0, aux).replaceAll("\\.", "");
  }

  /**
   * Main driver of repository upgrade.  Invokes the per-object upgrade
   * methods by reflection.
   *
   * All methods invoked from here follow the naming convention
   * copy<ObjType><PrevVer>(<ObjType><PrevVer>Factory oldFact)
   *
   * where:
   *   <ObjType> - the type of object being upgraded (e.g. Role, Holder, etc.)
   *   <PrevVer> - the previous version number (e.g. 12102, 12201, etc.)
   *   oldFact   - an instance of the object factory object relevant to the
   *               previous version (e.g. oracle.gridhome.repository12102.
   *               RoleFactory)
   */
  private static void doUpgrade(String ver) throws RepositoryException
  {
    try
    {

      // Fails with UPG_RHPS_RUNNING while the server runs, so the current repository is not
      // written while in use.
      checkRHPSOffline();

      // versions after 12201 use only their first two digits in the package name
      int verInt = Integer.parseInt(ver);
      // verInt keeps the full number for the version checks below, while ver becomes the package
      // and method suffix: 18000 gives repository18 and copyHolders18, and 12201 stays 12201.
      if (verInt > 12201)
        ver = ver.substring(0, 2);

      // Each old class is resolved by package name; a version with no such package fails here with
      // ClassNotFoundException, reported as UPG_INVALID_VER.
      Class clsGHSPersistence =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "GHSPersistence");
      Class clsRepository = 
        Class.forName("oracle.gridhome.repository" + ver + '.' + "Repository");
      Class clsRepositoryFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "RepositoryFactory");
      Class clsHolderFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "HolderFactory");
      Class clsSiteFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "SiteFactory");
      Class clsRoleFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "RoleFactory");
      Class clsOSUserFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "OSUserFactory");
      Class clsImageFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "ImageFactory");
      Class clsImageSeriesFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "ImageSeriesFactory");
      Class clsWorkingCopyFactory =
        Class.forName("oracle.gridhome.repository" + ver + '.' + "WorkingCopyFactory");

      // The old version's static persistence name and properties open the old repository.
      Properties props = (Properties) clsGHSPersistence.getMethod("getPersistenceProperties").invoke(null);
      String puName = (String) clsGHSPersistence.getMethod("getPersistenceName").invoke(null);

      Trace.out("puName1: %s", puName);

      // The static getInstance is invoked with a null receiver; getRepository is then called on
      // the returned factory instance.
      Object repoFact =
        clsRepositoryFactory.getMethod("getInstance", String.class, Properties.class).invoke(null, puName, props);

      Object oldRepos =
        clsRepositoryFactory.getMethod("getRepository").invoke(repoFact);

      // The same variables are reused for the current persistence settings, now read from the
      // current GHSPersistence class.
      props = GHSPersistence.getPersistenceProperties();
      puName = GHSPersistence.getPersistenceName();

      Trace.out("puName2: %s", puName);

      // The current repository receives every copied object; the old one is only read.
      Repository repos = RepositoryFactory.getInstance(puName, props).getRepository();

      Trace.out("Initing repos");
      // The current repository is initialized before any factory is taken from it or any copy
      // writes into it.
      repos.initRepos();
      Trace.out("repos inited");

      // Each old factory is built on the old repository; the Class object passed as receiver is
      // ignored because getInstance is static.
      Object oldHFact =
        clsHolderFactory.getMethod("getInstance", clsRepository).invoke(clsHolderFactory, oldRepos);
      Object oldSFact =
        clsSiteFactory.getMethod("getInstance", clsRepository).invoke(clsSiteFactory, oldRepos);
      Object oldRFact =
        clsRoleFactory.getMethod("getInstance", clsRepository).invoke(clsRoleFactory, oldRepos);
      Object oldUFact =
        clsOSUserFactory.getMethod("getInstance", clsRepository).invoke(clsOSUserFactory, oldRepos);
      Object oldIFact =
        clsImageFactory.getMethod("getInstance", clsRepository).invoke(clsImageFactory, oldRepos);
      Object oldISFact =
        clsImageSeriesFactory.getMethod("getInstance", clsRepository).invoke(clsImageSeriesFactory, oldRepos);
      Object oldWCFact =
        clsWorkingCopyFactory.getMethod("getInstance", clsRepository).invoke(clsWorkingCopyFactory, oldRepos);

      // The shared static factories are all bound to the current repository here, before the first
      // copy method reads them.
      aFact = ACEFactory.getInstance(repos);
      hFact = HolderFactory.getInstance(repos);
      sFact = SiteFactory.getInstance(repos);
      rFact = RoleFactory.getInstance(repos);
      uFact = OSUserFactory.getInstance(repos);
      iFact = ImageFactory.getInstance(repos);
      isFact = ImageSeriesFactory.getInstance(repos);
      wcFact = WorkingCopyFactory.getInstance(repos);
      itFact = ImageTypeFactory.getInstance(repos);

      Trace.out("Copying objects");

      // Each copy method is found by name and exact old factory type; a missing one ends the
      // upgrade with NoSuchMethodException.
      UpgradeDriver.class.getMethod("copyHolders" + ver, clsHolderFactory).invoke(null, oldHFact);
      UpgradeDriver.class.getMethod("copySites" + ver, clsSiteFactory).invoke(null, oldSFact);
      // Roles precede users, images, working copies and jobs, because those copies fetch roles by
      // name and fail on a missing one.
      UpgradeDriver.class.getMethod("copyRoles" + ver, clsRoleFactory).invoke(null, oldRFact);
      // Users precede working copies, images and series, which fetch owners and subscribers by
      // user name.
      UpgradeDriver.class.getMethod("copyUsers" + ver, clsOSUserFactory).invoke(null, oldUFact);
      // Working copies keep only the image name as text, so they can be copied before the images
      // exist.
      UpgradeDriver.class.getMethod("copyWorkingCopies" + ver, clsWorkingCopyFactory).invoke(null, oldWCFact);

      // Audits, user actions, image types and move-DB states exist only in sources above 12102, so
      // a 12102 source skips them and their factories stay unset.
      if (verInt > 12102)     // objects for 12201 based repository
      {
        Class clsAuditFactory =
          Class.forName("oracle.gridhome.repository" + ver + '.' + "AuditFactory");
        Class clsImageTypeFactory = 
          Class.forName("oracle.gridhome.repository" + ver + '.' + "ImageTypeFactory");
        Class clsMoveDBStateFactory =
          Class.forName("oracle.gridhome.repository" + ver + '.' + "MoveDBStateFactory");
        Class clsUserActionFactory =
          Class.forName("oracle.gridhome.repository" + ver + '.' + "UserActionFactory");
        // These factories are assigned only inside this branch, just before the copies that use
        // them.
        auFact = AuditFactory.getInstance(repos);
        mdbsFact = MoveDBStateFactory.getInstance(repos);
        uaFact = UserActionFactory.getInstance(repos);

        Object oldAFact =
          clsAuditFactory.getMethod("getInstance", clsRepository).invoke(clsAuditFactory, oldRepos);
        Object oldITFact = 
          clsImageTypeFactory.getMethod("getInstance", clsRepository).invoke(clsImageTypeFactory, oldRepos);
        Object oldMDBSFact =
          clsMoveDBStateFactory.getMethod("getInstance", clsRepository).invoke(clsMoveDBStateFactory, oldRepos);
        Object oldUAFact =
          clsUserActionFactory.getMethod("getInstance", clsRepository).invoke(clsUserActionFactory, oldRepos);

        UpgradeDriver.class.getMethod("copyAudits" + ver, clsAuditFactory).invoke(null, oldAFact);
        // User actions precede image types, whose copy fetches user actions by name.
        UpgradeDriver.class.getMethod("copyUserActions" + ver, clsUserActionFactory).invoke(null, oldUAFact);
        // Image types precede images, whose copy resolves each image's type by name.
        UpgradeDriver.class.getMethod("copyImageTypes" + ver, clsImageTypeFactory).invoke(null, oldITFact);
        UpgradeDriver.class.getMethod("copyMoveDBStates" + ver, clsMoveDBStateFactory).invoke(null, oldMDBSFact);
      }

      // Images precede series, whose copy fetches each member image by name.
      UpgradeDriver.class.getMethod("copyImages" + ver, clsImageFactory).invoke(null, oldIFact);
      UpgradeDriver.class.getMethod("copySeries" + ver, clsImageSeriesFactory).invoke(null, oldISFact);

      // Job ID generators and jobs are copied only for sources above 12201, such as 18000.
      if (verInt > 12201)	// objects for versions after 12201
      {
        Class clsJobIdGeneratorFactory =
          Class.forName("oracle.gridhome.repository" + ver + '.' + "JobIdGeneratorFactory");
        Class clsJobSchedulerFactory =
          Class.forName("oracle.gridhome.repository" + ver + '.' + "JobSchedulerFactory");
        jigFact = JobIdGeneratorFactory.getInstance(repos);
        jsFact = JobSchedulerFactory.getInstance(repos);

        Object oldJIGFact =
          clsJobIdGeneratorFactory.getMethod("getInstance", clsRepository).invoke(clsJobIdGeneratorFactory, oldRepos);
        Object oldJSFact =
          clsJobSchedulerFactory.getMethod("getInstance", clsRepository).invoke(clsJobSchedulerFactory, oldRepos);

        // Job IDs are copied before the jobs themselves.
        UpgradeDriver.class.getMethod("copyJobIDs" + ver, clsJobIdGeneratorFactory).invoke(null, oldJIGFact);
        UpgradeDriver.class.getMethod("copyJobs" + ver, clsJobSchedulerFactory).invoke(null, oldJSFact);
      }

    }
    catch(ACEException | AuditException | HolderException | IllegalAccessException | ImageException | ImageSeriesException | ImageTypeException | NoSuchMethodException | OSUserException | PersistenceException | RepositoryException | RepositoryFactoryException | RoleException | SiteException | UserActionException e)
    {
      Trace.out("%s: %s", new Object[] { e.getClass().getSimpleName(), e.getMessage() });
      // Failures from opening repositories, building factories or looking up methods are rethrown
      // with their message only.
      throw new RepositoryException(e.getMessage());
    }
    catch(ClassNotFoundException e)
    {
      Trace.out("ClassNotFoundException: %s", e.getMessage());
      // Reported as an invalid source version, naming the trimmed suffix.
      throw new RepositoryException(e, PrGrMsgID.UPG_INVALID_VER, ver);
    }
    catch(InvocationTargetException e)
    {
      Trace.out("InvocationTargetException: %s", e.getMessage());
      // The real failure of a copy method is its cause; its class, message and stack go to the
      // trace and only its message is rethrown.
      Throwable t = e.getCause();
      StringJoiner origEx = new StringJoiner("\n  ");
      origEx.add(t.getClass().getSimpleName() + ": " + t.getMessage());
      for(StackTraceElement ste : t.getStackTrace())
        origEx.add(ste.toString());
      Trace.out("Original Exception:\n%s", origEx.toString());
      throw new RepositoryException(t.getMessage());
    }
  }

  /**
   * Turns on Java, native and JNI tracing at a fixed level and sends it to the file named by the
   * srvm.rhprepos.tracefile system property.
   */
  private static void setInternalDebugLevel()
  {
    // If the property is unset, null is passed to enableLogging as the file name.
    String traceFileName = System.getProperty("srvm.rhprepos.tracefile");
    Trace.traceEnabled(true);
    Trace.nativeTraceEnabled(true);
    Trace.JNITraceEnabled(true);
    // Level 2 is fixed; no command option changes it.
    int traceLevel = 2;
    Trace.setTraceLevel(traceLevel);
    Trace.enableLogging(traceFileName, true);
    Trace.out("Tracing set to level " + traceLevel + " + Native & JNI tracing");
  }

  /**
   * Throws UPG_RHPS_RUNNING when the server is running outside NOGI mode; every export, import,
   * patch and upgrade calls it before changing anything.
   */
  private static void checkRHPSOffline() throws RepositoryException
  {
    try    {
      GridHomeFactory ghFac = GridHomeFactory.getInstance();

      // In NOGI mode the running state is not asked at all, so callers always proceed.
      if (!ghFac.isNOGIModeEnabled() && ghFac.getGridHomeServer().isRunning())
        throw new RepositoryException(PrGrMsgID.UPG_RHPS_RUNNING);
    }
    catch (NotExistsException e) {
      // Not fatal: just trace and continue.
      Trace.out("NotExistsException: %s", e.getMessage());
    }
    catch(GridHomeServerException e)
    {
      Trace.out("GridHomeServerException: %s", e.getMessage());
      // Other server lookup failures stop the caller with the original message.
      throw new RepositoryException(e.getMessage());
    }
    catch(SoftwareModuleException e)
    {
      Trace.out("SoftwareModuleException: %s", e.getMessage());
      throw new RepositoryException(e.getMessage());
    }
  }

  /****************************************************************************
   *                            12102 Upgrade Methods                         *
   ****************************************************************************/

  public static void copyHolders12102(oracle.gridhome.repository12102.HolderFactory oldHFact)
    throws RepositoryException
  {
    // A failed fetch of the old list stops at once; a failure on one holder is recorded and the
    // loop goes on; all recorded failures are then thrown together as one UPG_FAILED for the type.
    Trace.out("Copying holders");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12102.Holder> hList = null;

    try
    {
      // The whole old list is read before anything is written.
      hList = oldHFact.fetchAllHolders();
    }
    catch(oracle.gridhome.repository12102.HolderException | oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[] { e.getClass(), e.getMessage() });
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12102.Holder h : hList)
    {
      try
      {
        Trace.out("  Holder %s", h.toString());

        Version ver = h.getVersion();
        String creator = h.getCreator();
        Date date = h.getCreationTime();
        String enumStr = h.getHolderType().toString();
        // Enums are converted by name: the old member's text selects the current member with the
        // same name.
        HolderType hType = HolderType.getEnumMember(enumStr);

        // ACEs are rebuilt through aFact before the holder is built, so an ACE failure skips this
        // holder completely.
        List<ACE> aces = upgradeACEs12102(h.getACEList());

        // The new holder is built from its type alone; the remaining attributes are set on it
        // before the update.
        oracle.gridhome.repository.Holder holder = hFact.buildHolder(hType);

        holder.setCreator(creator);
        holder.setVersion(ver);
        holder.setCreationTime(date);
        holder.setACEList(aces);

        // updateHolder writes the rebuilt holder into the current repository.
        hFact.updateHolder(holder);
      }
      catch(ACEException | HolderException | RepositoryException e)
      {
        Trace.out("%s: %s", new Object[] { e.getClass().getSimpleName(), e.getMessage() });
        // Each failure adds one line: a separator, the old holder's text, ': ' and the message.
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
      }
      catch(oracle.gridhome.repository12102.ACEException | oracle.gridhome.repository12102.HolderException e)
      {
        Trace.out("%s: %s", new Object[] { e.getClass(), e.getMessage() });
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
      }
      catch(oracle.gridhome.repository12102.StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
      }
    }

    // For two failing holders the exception carries two such lines under the Holder label.
    if(err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Holder", err.toString());
    }
  }

  /**
   * Copies 12102 sites into the current repository, turning GHC sites into NORHP sites and marking
   * all others as RHP enabled.
   */
  public static void copySites12102(oracle.gridhome.repository12102.SiteFactory oldSFact)
    throws RepositoryException
  {
    Trace.out("Copying sites");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12102.Site> sList = null;

    try
    {
      sList = oldSFact.fetchAllSites();
    }
    catch(oracle.gridhome.repository12102.RepositoryException | oracle.gridhome.repository12102.SiteException e)
    {
      Trace.out("%s: %s", new Object[] { e.getClass(), e.getMessage() });
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12102.Site s : sList)
    {
      try
      {
        Trace.out("  Site %s", s.toString());

        // Every attribute is read from the old site before the new one is built, so a read failure
        // leaves no partly built site.
        Version ver = s.getVersion();
        String creator = s.getCreator();
        Date date = s.getCreationTime();
        String name = s.getSiteName();
        String enumStr = s.getSiteType().toString();
        SiteType sType = SiteType.getEnumMember(enumStr);
        boolean isAux = s.isAuxiliary();
        boolean acfsAvail = s.isACFSAvailable();
        boolean hasNFSServ = s.hasNFSServer();
        boolean hasNFSClient = s.hasNFSClient();
        boolean enabled = s.isEnabled();
        String hostName = s.getHostName();
        String port = s.getPort();
        String guid = s.getClusterGUID();
        String ghcVer = s.getghcVersion();
        String subnet = s.getSubnet();
        String dgName = s.getDiskGroupName();
        String user = s.getCRSUser();

        // Sites are built by name in the current repository.
        oracle.gridhome.repository.Site site = sFact.buildSite(name);

        site.setCreator(creator);
        site.setVersion(ver);
        site.setCreationTime(date);

        // GHC sites are converted to NORHP sites; all others are RHP enabled
        if (sType == SiteType.GHC)
          site.setSiteType(SiteType.NORHP);
        else
        {
          // Every site that is not GHC keeps its type and is marked RHP enabled; a GHC site
          // becomes NORHP and its RHP flag is left unset.
          site.setSiteType(sType);
          site.setIsRHPEnabled(true);
        }

        site.setAuxiliary(isAux);
        site.setACFSAvailable(acfsAvail);
        site.setHasNFSServer(hasNFSServ);
        site.setHasNFSClient(hasNFSClient);
        site.setEnabled(enabled);
        site.setHostName(hostName);
        site.setPort(port);
        site.setClusterGUID(guid);
        site.setghcVersion(ghcVer);
        site.setSubnet(subnet);
        site.setDiskGroupName(dgName);
        site.setCRSUser(user);

        // Written only after all attributes are set.
        sFact.updateSite(site);
      }
      catch(EntityNotExistsException | RepositoryException | SiteException e)
      {
        Trace.out("%s: %s", new Object[] { e.getClass().getSimpleName(), e.getMessage() });
        // New-side failures, including a missing site entity, are recorded per site and the loop
        // continues.
        err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
      }
      catch(oracle.gridhome.repository12102.SiteException e)
      {
        Trace.out("repository12102.SiteException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
      }
      catch(oracle.gridhome.repository12102.StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
      }
    }

    if(err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      // Thrown only after every site has been tried.
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Site", err.toString());
    }
  }

  /**
   * Copies 12102 roles, resolving parent and child roles by name and creating empty ones for names
   * not yet present, then writing each role with its privileges.
   */
  public static void copyRoles12102(oracle.gridhome.repository12102.RoleFactory oldRFact)
    throws RepositoryException
  {
    Trace.out("Copying roles");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12102.Role> rList = null;

    try
    {
      // A missing-entity error while listing roles aborts the whole copy, like any other listing
      // error.
      rList = oldRFact.fetchAllRoles();
    }
    catch(oracle.gridhome.repository12102.EntityNotExistsException | oracle.gridhome.repository12102.RepositoryException | oracle.gridhome.repository12102.RoleException e)
    {
      Trace.out("%s: %s", new Object[] { e.getClass(), e.getMessage() });
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12102.Role r : rList)
    {
      try
      {
        Trace.out("  Role %s", r.toString());

        Version ver = r.getVersion();
        String creator = r.getCreator();
        Date date = r.getCreationTime();
        String name = r.getRoleName();
        List<oracle.gridhome.repository12102.Role> oldPRoles = r.getParentRoles();
        List<oracle.gridhome.repository12102.Role> oldRoles = r.getRoles();
        List<oracle.gridhome.repository12102.Privilege> oldPrivs = r.getPrivileges();
        // New lists are sized from the old ones; each old role reference is resolved by name in
        // the current repository.
        List<oracle.gridhome.repository.Role> pRoles = new ArrayList<oracle.gridhome.repository.Role>(oldPRoles.size());
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        List<oracle.gridhome.repository.Privilege> privs = new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());
        String auxName;
        oracle.gridhome.repository.Role auxRole;
        for(oracle.gridhome.repository12102.Role pR : oldPRoles)
        {
          auxName = pR.getRoleName();

          try
          {
            // A referenced role may come later in the list than the role naming it; when it is
            // missing, an empty role is stored under that name so the reference can be kept.
            auxRole = rFact.fetchRole(auxName);
          }
          catch(EntityNotExistsException e)
          {
            auxRole = rFact.buildRole(auxName);
            rFact.storeRole(auxRole);
          }

          pRoles.add(auxRole);
        }
        for(oracle.gridhome.repository12102.Role rl : oldRoles)
        {
          auxName = rl.getRoleName();

          try
          {
            // Child roles are resolved the same way, storing an empty role under any name not yet
            // present.
            auxRole = rFact.fetchRole(auxName);
          }
          catch(EntityNotExistsException e)
          {
            auxRole = rFact.buildRole(auxName);
            rFact.storeRole(auxRole);
          }

          roles.add(auxRole);
        }
        for(oracle.gridhome.repository12102.Privilege p : oldPrivs)
        {
          String enumStr = p.toString();
          // Each privilege maps by name to the current Privilege enum.
          privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
        }

        // The role itself is then built with its full data and written with updateRole.
        oracle.gridhome.repository.Role role = rFact.buildRole(name);

        role.setCreator(creator);
        role.setVersion(ver);
        role.setCreationTime(date);
        role.setParentRoles(pRoles);
        role.setRoles(roles);
        role.setPrivileges(privs);

        rFact.updateRole(role);
      }
      catch(ACEException | EntityAlreadyExistsException | RepositoryException | RoleException | oracle.gridhome.repository12102.ACEException e)
      {
        Trace.out("%s: %s", new Object[] { e.getClass(), e.getMessage() });
        // Any new-side or old ACE failure records this role and moves on to the next one.
        err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
      }
      catch(oracle.gridhome.repository12102.StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
      }
    }

    if(err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Role", err.toString());
    }
  }


  /**
   * Copies 12102 users with their roles and built-in flag; every role must already exist in the
   * current repository.
   */
  public static void copyUsers12102(oracle.gridhome.repository12102.OSUserFactory oldUFact) throws RepositoryException
  {
    // fetch 12.1.0.2 version of users
    Trace.out("Copying users");
    StringBuilder err = new StringBuilder("");
    List<OSUser> uList = null;
    try
    {
      // Listing failures stop the copy before any user is written.
      uList = oldUFact.fetchAllUsers();
    }
    catch (oracle.gridhome.repository12102.OSUserException |
           oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    }
    // for each 12.1.0.2 user
    for (OSUser u : uList)
    {
      try
      {
        // fetch attributes
        Trace.out("  User %s", u.toString());
        Version ver = u.getVersion();
        String creator = u.getCreator();
        Date date = u.getCreationTime();
        String name = u.getUserName();
        boolean builtIn = u.isBuiltIn();
        // convert roles
        List<Role> oldRoles = u.getRoles();
        List<oracle.gridhome.repository.Role>
            roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        // Roles are only fetched, never created; a role missing from the current repository fails
        // this user with EntityNotExistsException.
        for (Role r : oldRoles) roles.add(rFact.fetchRole(r.getRoleName()));
        // build current-format user and add attributes
        oracle.gridhome.repository.OSUser user = uFact.buildUser(name);
        user.setCreator(creator);
        user.setVersion(ver);
        user.setCreationTime(date);
        user.setBuiltIn(builtIn);
        user.setRoles(roles);
        // update repository with new user
        uFact.updateUser(user);
      }
      catch (oracle.gridhome.repository.EntityNotExistsException |
             oracle.gridhome.repository.OSUserException |
             oracle.gridhome.repository.RepositoryException |
             oracle.gridhome.repository.RoleException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        // The failure is recorded against the old user's text and the loop continues.
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.OSUserException e)
      {
        Trace.out("repository12102.OSUserException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "OSUser", err.toString());
    }
  }

  /**
   * Copies 12102 images with their roles, ACEs, owner and type, relying on roles, users and image
   * types already present in the current repository.
   */
  public static void copyImages12102(oracle.gridhome.repository12102.ImageFactory oldIFact) throws RepositoryException
  {
    // fetch 12.1.0.2 version of images
    Trace.out("Copying images");
    StringBuilder err = new StringBuilder("");
    List<Image> iList = null;
    try
    {
      iList = oldIFact.fetchAllImages();
    }
    catch (oracle.gridhome.repository12102.ImageException |
           oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    }
    // for each 12.1.0.2 image
    for (Image i : iList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Image %s", i.toString());
        Version ver = i.getVersion();
        String creator = i.getCreator();
        Date date = i.getCreationTime();
        String name = i.getImageName();
        String site = i.getSiteName();
        List<String> patchList = i.getPatchesList();
        List<String> bugNumList = i.getBugNumbersList();
        boolean onACFS = i.isOnACFS();
        String prevImage = i.getPrevImage();
        String homePath = i.getHomePath();
        String enumStr = i.getImageState().toString();
        ImageState state = ImageState.getEnumMember(enumStr);
        enumStr = i.getImageType().toString();
        // For a 12102 source no image types are copied, so the old type's name must already match
        // a type in the current repository.
        ImageType imgType = itFact.fetchImageType(enumStr);
        int size = i.getImageSize();
        String dg = i.getDiskGroup();
        String vol = i.getVolume();
        Version imgVer = i.getdbswVersion();
        // The owner is looked up by user name, so users must have been copied already.
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(i.getOwner().getUserName());
        boolean complete = i.isComplete();
        String plat = i.getPlatform();
        // convert roles
        List<Role> oldRoles = i.getRoles();
        List<oracle.gridhome.repository.Role>
            roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        // Each role is fetched by name; a missing one fails the whole image.
        for (Role r : oldRoles) roles.add(rFact.fetchRole(r.getRoleName()));
        // convert ACEs
        List<ACE> aces = upgradeACEs12102(i.getACEList());
        // build current-format image and add attributes
        oracle.gridhome.repository.Image image = iFact.buildImage(name);
        image.setCreator(creator);
        image.setVersion(ver);
        image.setCreationTime(date);
        image.setSiteName(site);
        image.setRoles(roles);
        image.setACEList(aces);
        image.setPatchesList(patchList);
        image.setBugNumbersList(bugNumList);
        image.setIsOnACFS(onACFS);
        image.setPrevImage(prevImage);
        image.setHomePath(homePath);
        image.setImageState(state);
        image.setImageType(imgType);
        image.setImageSize(size);
        image.setDiskGroup(dg);
        image.setVolume(vol);
        // The software version is copied only when present and the old image is not of the
        // SOFTWARE type.
        if (imgVer != null && !i.getImageType().equals(oracle.gridhome.repository12102.ImageType.SOFTWARE))
          image.setdbswVersion(imgVer);
        image.setOwner(owner);
        image.setComplete(complete);
        image.setPlatform(plat);
        // update repository with new image
        iFact.updateImage(image);
      }
      catch (ACEException | EntityNotExistsException |
             ImageException | ImageTypeException | OSUserException |
             RepositoryException | RoleException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        // Failures are recorded per image; the other images are still copied.
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.ACEException |
             oracle.gridhome.repository12102.ImageException |
             oracle.gridhome.repository12102.OSUserException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Image", err.toString());
    }
  }

  /**
   * Copies 12102 image series, resolving the owner, member images and subscribed users by name in
   * the current repository.
   */
  public static void copySeries12102(oracle.gridhome.repository12102.ImageSeriesFactory oldISFact)
      throws RepositoryException
  {
    // fetch 12.1.0.2 version of Image Series
    Trace.out("Copying image series");
    StringBuilder err = new StringBuilder("");
    List<ImageSeries> isList = null;
    try
    {
      isList = oldISFact.fetchAllImageSeries();
    }
    catch (oracle.gridhome.repository12102.ImageSeriesException |
           oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    }
    // for each 12.1.0.2 ImageSeries
    for (ImageSeries is : isList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Image series %s", is.toString());
        Version ver = is.getVersion();
        String creator = is.getCreator();
        Date date = is.getCreationTime();
        String name = is.getSeriesName();
        // The owner must already exist as a copied user.
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(is.getOwner().getUserName());
        // convert images
        List<Image> oldImages = is.getImages();
        List<oracle.gridhome.repository.Image>
            images = new ArrayList<oracle.gridhome.repository.Image>(oldImages.size());
        // Member images are fetched by name from the current repository, which relies on
        // copyImages having run first.
        for (Image i : oldImages) images.add(iFact.fetchImage(i.getImageName()));
        // convert subscribed users
        List<OSUser> oldUsers = is.getSubscribedUsers();
        List<oracle.gridhome.repository.OSUser>
            users = new ArrayList<oracle.gridhome.repository.OSUser>(oldUsers.size());
        // Subscribed users resolve by name too; any missing one fails the whole series.
        for (OSUser oldUser : oldUsers) users.add(uFact.fetchUser(oldUser.getUserName()));
        // build current-format image series and add attributes
        oracle.gridhome.repository.ImageSeries series = isFact.buildImageSeries(name);
        series.setCreator(creator);
        series.setVersion(ver);
        series.setCreationTime(date);
        series.setOwner(owner);
        series.setImages(images);
        // The series is then written with updateImageSeries.
        series.setSubscribedUsers(users);
        // update repository with new image series
        isFact.updateImageSeries(series);
      }
      catch (oracle.gridhome.repository.EntityNotExistsException |
             oracle.gridhome.repository.ImageException |
             oracle.gridhome.repository.ImageSeriesException |
             oracle.gridhome.repository.OSUserException |
             oracle.gridhome.repository.RepositoryException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.ImageException |
             oracle.gridhome.repository12102.ImageSeriesException |
             oracle.gridhome.repository12102.OSUserException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageSeries", err.toString());
    }
  }

  /**
   * Copies 12102 working copies, setting target STANDALONE on those whose site is not the local
   * cluster.
   */
  public static void copyWorkingCopies12102(oracle.gridhome.repository12102.WorkingCopyFactory oldWCFact)
      throws RepositoryException
  {
    // fetch 12.1.0.2 version of working copies
    Trace.out("Copying working copies");
    StringBuilder err = new StringBuilder("");
    List<WorkingCopy> wcList = null;
    String rhpsCluName = "";
    try
    {
      wcList = oldWCFact.fetchAllWorkingCopies();
      // The local cluster name is read once, together with the list; failure of either aborts the
      // whole copy.
      rhpsCluName = new ClusterUtil().getClusterName();
    }
    catch (ClusterUtilException | oracle.gridhome.repository12102.RepositoryException | WorkingCopyException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    }
    // for each 12.1.0.2 working copy
    for (WorkingCopy wc : wcList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Working copy %s", wc.toString());
        Version ver = wc.getVersion();
        String creator = wc.getCreator();
        Date date = wc.getCreationTime();
        String name = wc.getWorkingCopyName();
        // The owner is fetched by name before anything else, so a missing user fails this working
        // copy early.
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(wc.getOwner().getUserName());
        String site = wc.getSiteName();
        boolean onACFS = wc.isOnACFS();
        String imgName = wc.getImageName();
        String homePath = wc.getHomePath();
        String serverPath = wc.getServerPath();
        String clientPath = wc.getClientPath();
        int size = wc.getWorkingCopySize();
        String dg = wc.getDiskGroup();
        String vol = wc.getVolume();
        String obase = wc.getOBase();
        String mntPath = wc.getMntPath();
        boolean complete = wc.isComplete();
        String enumStr = wc.getStorageType().toString();
        // The storage type maps by name to the current enum.
        StorageType sType = StorageType.getEnumMember(enumStr);
        String clientDG = wc.getClientDiskGroup();
        String clientVol = wc.getClientVolume();
        boolean clientOnACFS = wc.isClientOnACFS();
        boolean shared = wc.isShared();
        // convert roles
        List<Role> oldRoles = wc.getRoles();
        List<oracle.gridhome.repository.Role>
            roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        // Roles are fetched by name; missing ones fail this working copy.
        for (Role r : oldRoles) roles.add(rFact.fetchRole(r.getRoleName()));
        // convert ACEs
        List<ACE> aces = upgradeACEs12102(wc.getACEList());
        // build current-format working copy and add attributes
        oracle.gridhome.repository.WorkingCopy workingCopy = wcFact.buildWorkingCopy(name);
        workingCopy.setCreator(creator);
        workingCopy.setVersion(ver);
        workingCopy.setCreationTime(date);
        workingCopy.setOwner(owner);
        workingCopy.setSiteName(site);
        // A working copy whose site is not this cluster gets target STANDALONE: site clu2 on
        // cluster clu1 sets it, site clu1 leaves it unset.
        if (!site.equals(rhpsCluName)) workingCopy.setTarget(TargetType.STANDALONE.toString());
        workingCopy.setRoles(roles);
        workingCopy.setIsOnACFS(onACFS);
        workingCopy.setImageName(imgName);
        workingCopy.setHomePath(homePath);
        workingCopy.setServerPath(serverPath);
        workingCopy.setClientPath(clientPath);
        workingCopy.setWorkingCopySize(size);
        workingCopy.setDiskGroup(dg);
        workingCopy.setVolume(vol);
        workingCopy.setACEList(aces);
        workingCopy.setOBase(obase);
        workingCopy.setMntPath(mntPath);
        workingCopy.setComplete(complete);
        workingCopy.setStorageType(sType);
        workingCopy.setClientDiskGroup(clientDG);
        workingCopy.setClientVolume(clientVol);
        workingCopy.setClientOnACFS(clientOnACFS);
        workingCopy.setShared(shared);
        // update repository with new working copy
        wcFact.updateWorkingCopy(workingCopy);
      }
      catch (ACEException | EntityNotExistsException |
             oracle.gridhome.repository.OSUserException |
             RepositoryException | RoleException |
             oracle.gridhome.repository.WorkingCopyException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12102.ACEException |
             oracle.gridhome.repository12102.OSUserException |
             WorkingCopyException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
      catch (StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "WorkingCopy", err.toString());
    }
  }

  /**
   * Rebuilds each old ACE through aFact with the same name, type and privileges, mapped by enum
   * name. An empty list gives an empty list; the first failing ACE throws, and the caller then
   * skips the whole object.
   */
  private static List<ACE>
    upgradeACEs12102(List<oracle.gridhome.repository12102.ACE> oldAces) throws
      ACEException, oracle.gridhome.repository12102.ACEException
  {
    List<ACE> aces = new ArrayList<ACE>(oldAces.size());
    for (oracle.gridhome.repository12102.ACE a : oldAces)
    {
      // convert each ACE
      String enumStr = a.getACEType().toString();
      // The ACE type maps by name, as do the privileges below.
      ACEType aceType = ACEType.getEnumMember(enumStr);
      String aceName = a.getName();
      List<Privilege> oldPrivs = a.getPrivileges();
      List<oracle.gridhome.repository.Privilege>
          privs = new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());
      for (Privilege p : oldPrivs)
      {
        enumStr = p.toString();
        privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
      }
      // build current-format ACE and add it to a list
      ACE ace = aFact.buildACE(aceName);
      ace.setACEType(aceType);
      ace.setPrivileges(privs);
      aces.add(ace);
    }
    return aces;
  }

  /**
   * Copies 12201 audit records, including the LIMIT record, keeping both the internal ID and the
   * numeric id of each.
   */
  public static void copyAudits12201(oracle.gridhome.repository12201.AuditFactory oldAFact) throws RepositoryException
  {
    // fetch 12.2.0.1 version of audit records
    Trace.out("Copying audits");
    StringBuilder err = new StringBuilder("");
    List<Audit> aList = null;
    try
    {
      // The list returned by fetchAll receives one more element: the first record found for the
      // LIMIT operation.
      aList = oldAFact.fetchAll();
      //Retrieving the LIMIT record too.
      aList.add((oldAFact.fetchByOperation(AuditFactoryImpl.LIMIT_OPERATION)).get(0));
    }
    catch (oracle.gridhome.repository12201.AuditException |
           oracle.gridhome.repository12201.RepositoryException e)
    {
      // A listing failure, including the LIMIT lookup, stops the copy before any audit is written.
      Trace.out("%s: %s",
          new Object[]{e.getClass(), e.getMessage()});
      throw new RepositoryException(e.getMessage());
    }
    // for each 12.2.0.1 audit
    for (Audit a : aList)
    {
      try
      {
        // fetch attributes
        Trace.out("  Audit %s", a.toString());
        Version ver = a.getVersion();
        String creator = a.getCreator();
        Date date = a.getCreationTime();
        // The internal ID is read through the implementation class; the new audit is built under
        // that same ID.
        String internalID = ((AuditImpl)a).getInternalID();
        String oper = a.getOperation();
        String ent = a.getEntity();
        String cli = a.getCli();
        String user = a.getUser();
        String node = a.getNodeName();
        String client = a.getClient();
        String exitVal = a.getExitValue();
        Date dateEnd = a.getDateEnd();
        // The numeric id is carried too and set on the new audit through its implementation class.
        int id = a.getId();
        // The command-line arguments map is copied as read.
        Map<String, String> clArgs = a.getCliArgs();

        // build current-format audit and add attributes
        oracle.gridhome.repository.Audit audit = auFact.buildAudit(internalID);
        audit.setCreator(creator);
        audit.setVersion(ver);
        audit.setCreationTime(date);
        audit.setOperation(oper);
        audit.setEntity(ent);
        audit.setCli(cli);
        audit.setUser(user);
        audit.setNodeName(node);
        audit.setClient(client);
        audit.setExitValue(exitVal);
        audit.setDateEnd(dateEnd);
        ((oracle.gridhome.impl.repository.AuditImpl)audit).setId(id);
        audit.setCliArgs(clArgs);
        // update repository with new audit
        auFact.update(audit);
      }
      catch (AuditException e)
      {
        Trace.out("AuditException: %s", e.getMessage());
        // Failures are recorded per audit and the copy continues.
        err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
      }
    }
    // if any errors occurred, throw aggregate exception
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Audit", err.toString());
    }
  }

  /**
   * Copies 12201 image types with their base type, ACEs and user actions; user actions must
   * already be copied.
   */
  public static void copyImageTypes12201(oracle.gridhome.repository12201.ImageTypeFactory oldITFact)
      throws RepositoryException
  {
    Trace.out("Copying image types");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.ImageType> itList = null;

    // Fetch all ImageTypes from the 12.2.0.1 repository
    try {
      // A listing failure aborts the copy before any image type is written.
      itList = oldITFact.fetchAllImageTypes();
    } catch (oracle.gridhome.repository12201.ImageTypeException | oracle.gridhome.repository12201.RepositoryException e) {
      // Failing to fetch the list aborts the whole copy before any image type is written.
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }



    for (oracle.gridhome.repository12201.ImageType it : itList) {
      try {
        Trace.out("  Image type %s", it.toString());

        // Get ImageType parameters
        Version ver = it.getVersion();
        String creator = it.getCreator();
        Date date = it.getCreationTime();
        String name = it.getImageTypeName();
        BaseImageType base;
        try {
          // A base type that cannot be read leaves base null, and the type is stored without one
          // instead of failing.
          String enumStr = it.getBaseImageType().toString();
          base = BaseImageType.getEnumMember(enumStr);
        } catch (oracle.gridhome.repository12201.ImageTypeException e) {
          base = null;
        }
        // ACEs are rebuilt with the 12201 converter through aFact.
        List<ACE> aces = upgradeACEs12201(it.getACEList());
        List<UserActionGetter> oldUserActions = it.getUserActionList();
        List<UserAction> userActions = new ArrayList<UserAction>(oldUserActions.size());
        for (UserActionGetter ua : oldUserActions) {
          // Each user action is fetched by name, which works because doUpgrade runs
          // copyUserActions just before this copy.
          userActions.add(uaFact.fetchUserAction(ua.getUserActionName()));
        }

        // Build a new ImageType in the current repository
        ImageType imageType = itFact.buildImageType(name);
        imageType.setCreator(creator);
        imageType.setVersion(ver);
        imageType.setCreationTime(date);
        // Only a readable base type is set on the new image type.
        if (base != null) {
          imageType.setBaseImageType(base);
        }
        imageType.setACEList(aces);
        imageType.setUserActionList(userActions);

        // One update per image type, after all fields are set.
        itFact.updateImageType(imageType);
      }
      catch (ACEException | EntityNotExistsException | ImageTypeException | UserActionException e) {
        // Failed to build a new ImageType in the current repository
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.ImageTypeException e) {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e) {
        // Failed to get ImageType parameters from the 12.2.0.1 repository
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0) {
      Trace.out("Throwing exception with concatenated errors");
      throw (new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageType", err.toString()));
    }
  }

  /**
   * Copies 12201 move-DB states field by field, keyed by each old state's text form.
   */
  public static void copyMoveDBStates12201(oracle.gridhome.repository12201.MoveDBStateFactory oldMDBSFact)
      throws RepositoryException
  {
    Trace.out("Copying move DB states");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.MoveDBState> mdbsList = null;

    // Fetch all mdbs from the 12.2.0.1 repository
    try {
      mdbsList = oldMDBSFact.fetchAllMoveDBStates();
    } catch (oracle.gridhome.repository12201.RepositoryException e) {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12201.MoveDBState mdbs : mdbsList) {
      try {
        // The old state's text form is used as the key of the new state and in the trace.
        String id = mdbs.toString();
        Trace.out("  Move DB state %s", id);

        // Get the mdbs parameters
        Version ver = mdbs.getVersion();
        String creator = mdbs.getCreator();
        Date date = mdbs.getCreationTime();
        String srcHome = mdbs.getSrcHome();
        String destHome = mdbs.getDstHome();
        String srcWC = mdbs.getSrcWC();
        String destWC = mdbs.getDstWC();
        String cmdCluName = mdbs.getClusterName();
        String tgtSite = mdbs.getTargetSite();
        List <String> dbNames = mdbs.getDBNames();
        List <String> batches = mdbs.getBatchList();
        boolean isSmartMv = mdbs.isSmartmove();
        boolean isRevert = mdbs.isRevert();
        boolean isKeepPlace = mdbs.isKeepPlacement();
        String stopOpt = mdbs.getStopOpt();
        boolean isDisconnect = mdbs.isDisconnect();
        boolean isNoReplay = mdbs.isNoreplay();
        boolean isDstOHome = mdbs.isDestOracleHome();
        int drainTimeout = mdbs.getDrainTimeout();
        List <String> initServices = mdbs.getInitServiceState();
        int lastBatchDone = mdbs.getLastBatchDone();
        List <Integer> skippedBatches = mdbs.getSkippedBatches();
        boolean isDefaultGIMv = mdbs.isDefaultGIMove();
        boolean areBugNumsEq = mdbs.areBugNumbersSame();
        boolean isRollback = mdbs.isRollback();
        boolean isNonRolling = mdbs.isNonrolling();
        List <String> initDBs = mdbs.getInitDBState();

        // Build a mdbs in the current repository
        MoveDBState moveDBState = mdbsFact.buildMoveDBState(id);
        moveDBState.setCreator(creator);
        moveDBState.setVersion(ver);
        moveDBState.setCreationTime(date);
        moveDBState.setSrcHome(srcHome);
        moveDBState.setDstHome(destHome);
        // A blank or missing source working copy name is not set.
        if (srcWC != null && !srcWC.trim().isEmpty()) {
          moveDBState.setSourceWorkingCopyName(srcWC);
        }
        moveDBState.setDstWC(destWC);
        moveDBState.setClusterName(cmdCluName);
        moveDBState.setTargetSite(tgtSite);
        // Database names are set only when present and not empty; they are stored as database
        // infos.
        if (dbNames != null  && !dbNames.isEmpty()) {
          moveDBState.setDBInfos(dbNames);
        }
        // Batch list, flags, timeout, progress and initial states are copied unchanged.
        moveDBState.setBatchList(batches);
        moveDBState.setSmartMove(isSmartMv);
        moveDBState.setRevert(isRevert);
        moveDBState.setKeepPlacement(isKeepPlace);
        moveDBState.setStopOpt(stopOpt);
        moveDBState.setDisconnect(isDisconnect);
        moveDBState.setNoReplay(isNoReplay);
        moveDBState.setIsDstOHome(isDstOHome);
        moveDBState.setDrainTimeout(drainTimeout);
        moveDBState.setInitServiceState(initServices);
        moveDBState.setLastBatchDone(lastBatchDone);
        moveDBState.setSkippedBatches(skippedBatches);
        moveDBState.setIsDefaultGIMove(isDefaultGIMv);
        moveDBState.setAreBugNumbersSame(areBugNumsEq);
        moveDBState.setRollback(isRollback);
        moveDBState.setNonrolling(isNonRolling);
        moveDBState.setInitialDBState(initDBs);

        // One update per state after every field is set.
        mdbsFact.updateMoveDBState(moveDBState);
      }
      catch (InvalidArgsException e) {
        // Failed to build a new mdbs in the current repository
        Trace.out("InvalidArgsException: %s", e.getMessage());
        // Failures are recorded per state and the loop continues.
        err.append(ResourceLiterals.LINESEP).append(mdbs.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e) {
        // Failed to get mdbs parameters from the 12.2.0.1 repository
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(mdbs.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0) {
      Trace.out("Throwing exception with concatenated errors");
      throw (new RepositoryException(PrGrMsgID.UPG_FAILED, "MoveDBState", err.toString()));
    }
  }

  /**
   * Copies 12201 user actions, mapping their three enum fields by name.
   */
  public static void copyUserActions12201(oracle.gridhome.repository12201.UserActionFactory oldUAFact)
      throws RepositoryException
  {
    Trace.out("Copying user actions");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.UserAction> uaList = null;

    // Fetch all UserActions from the 12.2.0.1 repository
    try {
      uaList = oldUAFact.fetchAllUserActions();
    } catch (oracle.gridhome.repository12201.UserActionException | oracle.gridhome.repository12201.RepositoryException e) {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12201.UserAction ua : uaList) {
      try {
        Trace.out("  User action %s", ua.toString());

        // Get the UserAction parameters
        Version ver = ua.getVersion();
        String creator = ua.getCreator();
        Date date = ua.getCreationTime();
        String name = ua.getUserActionName();
        // On-error, run scope and operation type each map by name to the current enums.
        String enumStr = ua.getOnError().toString();
        UserAction.OnError onError = UserAction.OnError.getEnumMember(enumStr);
        enumStr = ua.getRunScope().toString();
        UserAction.RunScope runScope = UserAction.RunScope.getEnumMember(enumStr);
        String actionScript = ua.getActionScript();
        String actionFile = ua.getActionFile();
        enumStr = ua.getOpType().toString();
        UserActionOperationType opType = UserActionOperationType.getEnumMember(enumStr);
        boolean isPre = ua.isPre();

        // Build a UserAction in the current repository
        UserAction userAction = uaFact.buildUserAction(name);
        userAction.setCreator(creator);
        userAction.setVersion(ver);
        userAction.setCreationTime(date);
        userAction.setOnError(onError);
        userAction.setRunScope(runScope);
        userAction.setActionScript(actionScript);
        userAction.setActionFile(actionFile);
        userAction.setOpType(opType);
        // The isPre flag is stored through setPreOrPost.
        userAction.setPreOrPost(isPre);

        uaFact.updateUserAction(userAction);
      }
      catch (UserActionException e) {
        // Failed to build a new UserAction in the current repository
        Trace.out("UserActionException: %s", e.getMessage());
        // Failures on either side are recorded per user action; the loop continues.
        err.append(ResourceLiterals.LINESEP).append(ua.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.UserActionException e) {
        // Failed to get UserAction parameters from the 12.2.0.1 repository
        Trace.out("repository12201.UserActionException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(ua.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e) {
        // Failed to get UserAction parameters from the 12.2.0.1 repository
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(ua.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0) {
      Trace.out("Throwing exception with concatenated errors");
      throw (new RepositoryException(PrGrMsgID.UPG_FAILED, "UserAction", err.toString()));
    }
  }

  /**
   * Copies 12201 holders in the same way as the 12102 holder copy, using the 12201 ACE converter.
   */
  public static void copyHolders12201(oracle.gridhome.repository12201.HolderFactory oldHFact)
      throws RepositoryException
  {
    Trace.out("Copying holders");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.Holder> hList = null;

    // Fetch all Holders from the 12.2.0.1 repository
    try {
      hList = oldHFact.fetchAllHolders();
    } catch (oracle.gridhome.repository12201.HolderException | oracle.gridhome.repository12201.RepositoryException e) {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12201.Holder h : hList) {
      try {
        Trace.out("  Holder %s", h.toString());

        // Get the Holder parameters
        Version ver = h.getVersion();
        String creator = h.getCreator();
        Date date = h.getCreationTime();
        String enumStr = h.getHolderType().toString();
        HolderType hType = HolderType.getEnumMember(enumStr);
        // ACEs are rebuilt before the holder, so an ACE failure skips this holder.
        List<ACE> aces = upgradeACEs12201(h.getACEList());

        // Build a new Holder in the current repository
        oracle.gridhome.repository.Holder holder = hFact.buildHolder(hType);
        holder.setCreator(creator);
        holder.setVersion(ver);
        holder.setCreationTime(date);
        holder.setACEList(aces);

        // Written into the current repository with its creator, version, date and ACEs.
        hFact.updateHolder(holder);
      }
      catch (ACEException | HolderException e) {
        // Failed to build a new Holder in the current repository
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.HolderException e) {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e) {
        // Failed to get Holder parameters from the 12.2.0.1 repository
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0) {
      Trace.out("Throwing exception with concatenated errors");
      throw (new RepositoryException(PrGrMsgID.UPG_FAILED, "Holder", err.toString()));
    }
  }

  /**
   * Copies 12201 sites, defaulting the version when it cannot be read with a PRGR-109 error.
   */
  public static void copySites12201(oracle.gridhome.repository12201.SiteFactory oldSFact)
      throws RepositoryException
  {
    Trace.out("Copying sites");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.Site> sList = null;

    // Fetch all sites from the 12.2.0.1 repository
    try {
      sList = oldSFact.fetchAllSites();
    } catch (oracle.gridhome.repository12201.RepositoryException | oracle.gridhome.repository12201.SiteException e) {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12201.Site s : sList) {
      try {
        Trace.out("  Site %s", s.toString());

        Version ver;
        // Get the site parameters
        try {
          // A version read failing with a message that contains PRGR-109 gets the fixed version
          // 12.2.0.1.0; any other failure is rethrown and recorded by the outer catch.
          ver = s.getVersion();
        } catch (oracle.gridhome.repository12201.StoreException e) {
          Trace.out("repository12201.StoreException: %s", e.getMessage());
          if (e.getMessage().contains("PRGR-109")) {
            Trace.out("Manually setting the version");
            ver = Version.getVersion("12.2.0.1.0");
          } else {
            throw e;
          }
        }
        String creator = s.getCreator();
        Date date = s.getCreationTime();
        String name = s.getSiteName();
        String enumStr = s.getSiteType().toString();
        SiteType sType = SiteType.getEnumMember(enumStr);
        boolean isAux = s.isAuxiliary();
        // The RHP, standalone and managed flags exist in the source and are copied as they are,
        // with no GHC conversion.
        boolean isRHPEnabled = s.isRHPEnabled();
        boolean isStandalone = s.isStandAlone();
        boolean isManaged = s.isManaged();
        boolean acfsAvail = s.isACFSAvailable();
        boolean hasNFSServ = s.hasNFSServer();
        boolean hasNFSClient = s.hasNFSClient();
        boolean enabled = s.isEnabled();
        String hostName = s.getHostName();
        String port = s.getPort();
        String guid = s.getClusterGUID();
        String ghcVer = s.getghcVersion();
        String subnet = s.getSubnet();
        String dgName = s.getDiskGroupName();
        String user = s.getCRSUser();

        // Build a new site in the current repository
        oracle.gridhome.repository.Site site = sFact.buildSite(name);
        site.setCreator(creator);
        site.setVersion(ver);
        site.setCreationTime(date);
        site.setSiteType(sType);
        site.setAuxiliary(isAux);
        site.setIsRHPEnabled(isRHPEnabled);
        site.setIsStandAlone(isStandalone);
        site.setIsManaged(isManaged);
        site.setACFSAvailable(acfsAvail);
        site.setHasNFSServer(hasNFSServ);
        site.setHasNFSClient(hasNFSClient);
        site.setEnabled(enabled);
        site.setHostName(hostName);
        site.setPort(port);
        site.setClusterGUID(guid);
        site.setghcVersion(ghcVer);
        site.setSubnet(subnet);
        site.setDiskGroupName(dgName);
        site.setCRSUser(user);

        // Written once after every attribute is set.
        sFact.updateSite(site);
      } catch (ConfigurationException | EntityNotExistsException | RepositoryException | SiteException e) {
        // Failed to build a new Site in the current repository
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
      } catch (oracle.gridhome.repository12201.SiteException e) {
        Trace.out("repository12201.SiteException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
      } catch (oracle.gridhome.repository12201.StoreException e) {
        // Failed to get site parameters from the 12.2.0.1 repository
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0) {
      Trace.out("Throwing exception with concatenated errors");
      throw (new RepositoryException(PrGrMsgID.UPG_FAILED, "Site", err.toString()));
    }
  }

  /**
   * Copies 12201 roles, creating empty roles for referenced names that are not yet present, as the
   * 12102 role copy does.
   */
  public static void copyRoles12201(oracle.gridhome.repository12201.RoleFactory oldRFact)
      throws RepositoryException
  {
    Trace.out("Copying roles");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.Role> rList = null;

    // Fetch all roles from the 12.2.0.1 repository
    try {
      rList = oldRFact.fetchAllRoles();
    } catch (oracle.gridhome.repository12201.RepositoryException | oracle.gridhome.repository12201.RoleException e) {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12201.Role r : rList) {
      try {
        Trace.out("  Role %s", r.toString());

        // Get the role parameters
        Version ver = r.getVersion();
        String creator = r.getCreator();
        Date date = r.getCreationTime();
        String name = r.getRoleName();
        List<oracle.gridhome.repository12201.Role> oldPRoles = r.getParentRoles();
        List<oracle.gridhome.repository12201.Role> oldRoles = r.getRoles();
        List<oracle.gridhome.repository12201.Privilege> oldPrivs = r.getPrivileges();

        oracle.gridhome.repository.Role auxRole;
        List<oracle.gridhome.repository.Role> pRoles = new ArrayList<oracle.gridhome.repository.Role>(oldPRoles.size());
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        List<oracle.gridhome.repository.Privilege> privs = new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());
        String enumStr;

        // Fetch the parent roles from the current repository, creating missing ones
        for (oracle.gridhome.repository12201.Role pR : oldPRoles) {
          try {
            // A missing parent role is stored now as an empty role under that name so the
            // reference can be kept.
            auxRole = rFact.fetchRole(pR.getRoleName());
          } catch (EntityNotExistsException e) {
            auxRole = rFact.buildRole(pR.getRoleName());
            rFact.storeRole(auxRole);
          }
          pRoles.add(auxRole);
        }

        // Fetch the roles contained in the current role, creating missing ones
        for (oracle.gridhome.repository12201.Role rl : oldRoles) {
          try {
            // Child roles follow the same fetch-or-store rule.
            auxRole = rFact.fetchRole(rl.getRoleName());
          } catch (EntityNotExistsException e) {
            auxRole = rFact.buildRole(rl.getRoleName());
            rFact.storeRole(auxRole);
          }
          roles.add(auxRole);
        }

        // Get the privileges associated with the role
        for (oracle.gridhome.repository12201.Privilege p : oldPrivs) {
          enumStr = p.toString();
          // Each privilege maps by name to the current enum.
          privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
        }

        // Build a new role in the current repository
        oracle.gridhome.repository.Role role = rFact.buildRole(name);
        role.setCreator(creator);
        role.setVersion(ver);
        role.setCreationTime(date);
        role.setParentRoles(pRoles);
        role.setRoles(roles);
        role.setPrivileges(privs);

        // The full role is written after its references are resolved.
        rFact.updateRole(role);
      } catch (ACEException | EntityAlreadyExistsException | RepositoryException | RoleException |oracle.gridhome.repository12201.ACEException e) {
        // Failed to build a new Role in the current repository
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
      } catch (oracle.gridhome.repository12201.RoleException e) {
        Trace.out("repository12201.RoleException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
      } catch (oracle.gridhome.repository12201.StoreException e) {
        // Failed to get role parameters from the 12.2.0.1 repository
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0) {
      Trace.out("Throwing exception with concatenated errors");
      throw (new RepositoryException(PrGrMsgID.UPG_FAILED, "Role", err.toString()));
    }
  }


  //
  // Note: Catching generic exceptions in current repository to avoid repeated code
  //
  public static void copyUsers12201(oracle.gridhome.repository12201.OSUserFactory oldUFact)
    throws RepositoryException
  {
    // Copies 12201 users, adding the email address to what the 12102 copy carries.
    Trace.out("Copying users");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.OSUser> uList = null;

    // read old objects
    try
    {
      uList = oldUFact.fetchAllUsers();
    }
    catch (oracle.gridhome.repository12201.OSUserException | oracle.gridhome.repository12201.RepositoryException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    // copy them to current repository
    for (oracle.gridhome.repository12201.OSUser u : uList)
    {
      try
      {
        Trace.out("  User %s", u.toString());

        // fetch data
        Version ver = u.getVersion();
        String creator = u.getCreator();
        Date date = u.getCreationTime();
        String name = u.getUserName();
        boolean builtIn = u.isBuiltIn();

        List<oracle.gridhome.repository12201.Role> oldRoles = u.getRoles();
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        // Roles are only fetched, never created; a missing role fails this user.
        for (oracle.gridhome.repository12201.Role r : oldRoles)
          roles.add(rFact.fetchRole(r.getRoleName()));

        // The email address is read after the roles and set on the new user.
        String email = u.getEmailAddress();

        // populate new object
        oracle.gridhome.repository.OSUser user = uFact.buildUser(name);
        user.setCreator(creator);
        user.setVersion(ver);
        user.setCreationTime(date);
        user.setBuiltIn(builtIn);
        user.setRoles(roles);
        user.setEmailAddress(email);        

        // Written once after all fields are set.
        uFact.updateUser(user);
      }
      catch (EntityNotExistsException | OSUserException | RepositoryException | RoleException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.OSUserException e)
      {
        Trace.out("repository12201.OSUserException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {        
        Trace.out("repository12201.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "OSUser", err.toString());
    }
  }

  /**
   * Copies 12201 images, adding group settings and deciding about the software version from the
   * current image type.
   */
  public static void copyImages12201(oracle.gridhome.repository12201.ImageFactory oldIFact)
    throws RepositoryException
  {
    Trace.out("Copying images");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.Image> iList = null;

    // read old objects
    try
    {
      iList = oldIFact.fetchAllImages();
    }
    catch (oracle.gridhome.repository12201.ImageException | oracle.gridhome.repository12201.RepositoryException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }


    // copy them to current repository
    for (oracle.gridhome.repository12201.Image i : iList)
    {
      try
      {
        Trace.out("  Image %s", i.toString());

        // fetch data
        Version ver = i.getVersion();
        String creator = i.getCreator();
        Date date = i.getCreationTime();
        String name = i.getImageName();
        String site = i.getSiteName();        
        List<String> patchList = i.getPatchesList();
        List<String> bugNumList = i.getBugNumbersList();
        boolean onACFS = i.isOnACFS();        
        String prevImage = i.getPrevImage();
        String homePath = i.getHomePath();

        String enumStr = i.getImageState().toString();
        ImageState state = ImageState.getEnumMember(enumStr);

        enumStr = i.getImageType().toString();
        // The image type is fetched by name from the current repository, where copyImageTypes has
        // already placed the 12201 types.
        ImageType imgType = itFact.fetchImageType(enumStr);

        int size = i.getImageSize();

        String dg = i.getDiskGroup();
        String vol = i.getVolume();

        // This version is set later only if non-null and the current type is missing or its base
        // type is not SOFTWARE, judged by the new type rather than the old one.
        Version imgVer = i.getdbswVersion();

        // The owner must already exist as a copied user.
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(i.getOwner().getUserName());

        boolean complete = i.isComplete();        
        String plat = i.getPlatform();

        List<oracle.gridhome.repository12201.Role> oldRoles = i.getRoles();
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (oracle.gridhome.repository12201.Role r : oldRoles)
          roles.add(rFact.fetchRole(r.getRoleName()));

        List<ACE> aces = upgradeACEs12201(i.getACEList());
        // Group settings are copied as the EnumMap read from the old image.
        EnumMap<OracleGroupsEnum, String> groups = i.getGroups();

        // populate new object
        oracle.gridhome.repository.Image image = iFact.buildImage(name);
        image.setCreator(creator);
        image.setVersion(ver);
        image.setCreationTime(date); 
        image.setSiteName(site);        
        image.setRoles(roles);
        image.setACEList(aces);
        image.setPatchesList(patchList);
        image.setBugNumbersList(bugNumList);
        image.setIsOnACFS(onACFS);       
        image.setPrevImage(prevImage);
        image.setHomePath(homePath);
        image.setImageState(state);
        image.setImageType(imgType);
        image.setImageSize(size);
        image.setDiskGroup(dg);
        image.setVolume(vol);
        // set the dbsw version only if it is non-null and the image type
        // is not a software image type
        if (imgVer != null)
          if (imgType == null || imgType.getBaseType() != BaseImageType.SOFTWARE)
            image.setdbswVersion(imgVer);
        image.setOwner(owner);
        image.setComplete(complete);        
        image.setPlatform(plat);
        image.setGroups(groups);

        // Written once after all attributes are set.
        iFact.updateImage(image);
      }
      catch (ACEException | EntityNotExistsException | ImageException | ImageTypeException | OSUserException | RepositoryException | RoleException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.ImageException | oracle.gridhome.repository12201.OSUserException e)
      {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12201.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Image", err.toString());
    }
  }

  /**
   * Copies 12201 image series, resolving the owner, member images and subscribed users by name.
   */
  public static void copySeries12201(oracle.gridhome.repository12201.ImageSeriesFactory oldISFact)
    throws RepositoryException
  {
    Trace.out("Copying image series");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.ImageSeries> isList = null;

    // read old objects
    try
    {
      isList = oldISFact.fetchAllImageSeries();
    }
    catch (oracle.gridhome.repository12201.ImageSeriesException | oracle.gridhome.repository12201.RepositoryException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    // copy them to current repository
    for (oracle.gridhome.repository12201.ImageSeries is : isList)
    {
      try
      {
        Trace.out("  Image series %s", is.toString());        

        // fetch data
        Version ver = is.getVersion();
        String creator = is.getCreator();
        Date date = is.getCreationTime();
        String name = is.getSeriesName();

        // The owner is fetched first, so a missing user fails the series early.
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(is.getOwner().getUserName());

        List<oracle.gridhome.repository12201.Image> oldImages = is.getImages();
        List<oracle.gridhome.repository.Image> images = new ArrayList<oracle.gridhome.repository.Image>(oldImages.size());
        // Member images come from the current repository, copied just before this.
        for (oracle.gridhome.repository12201.Image i : oldImages)
          images.add(iFact.fetchImage(i.getImageName()));

        List<oracle.gridhome.repository12201.OSUser> oldUsers = is.getSubscribedUsers();
        List<oracle.gridhome.repository.OSUser> users = new ArrayList<oracle.gridhome.repository.OSUser>(oldUsers.size());
        for (oracle.gridhome.repository12201.OSUser u : oldUsers)
          users.add(uFact.fetchUser(u.getUserName()));

        // populate new object
        oracle.gridhome.repository.ImageSeries series = isFact.buildImageSeries(name);
        series.setCreator(creator);
        series.setVersion(ver);
        series.setCreationTime(date);
        series.setOwner(owner);
        series.setImages(images);
        series.setSubscribedUsers(users);

        // Written once after owner, images and users are set.
        isFact.updateImageSeries(series);
      }
      catch (EntityNotExistsException | ImageException | ImageSeriesException | OSUserException | RepositoryException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());        
      }
      catch (oracle.gridhome.repository12201.ImageException | oracle.gridhome.repository12201.ImageSeriesException | oracle.gridhome.repository12201.OSUserException e)
      {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12201.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageSeries", err.toString());
    }
  }

  /**
   * Copies 12201 working copies with their command-line values, committed flags and cluster
   * settings, without deriving any target.
   */
  public static void copyWorkingCopies12201(oracle.gridhome.repository12201.WorkingCopyFactory oldWCFact)
    throws RepositoryException
  {
    Trace.out("Copying working copies");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.WorkingCopy> wcList = null;

    // read old objects
    try
    {
      wcList = oldWCFact.fetchAllWorkingCopies();
    }
    catch (oracle.gridhome.repository12201.RepositoryException | oracle.gridhome.repository12201.WorkingCopyException e)
    {
      Trace.out("%s: %s", e.getClass(), e.getMessage());
      throw new RepositoryException(e.getMessage());
    }

    // copy them to current repository
    for (oracle.gridhome.repository12201.WorkingCopy wc : wcList)
    {
      try
      {
        Trace.out("  Working copy %s", wc.toString());

        // fetch data
        Version ver = wc.getVersion();
        String creator = wc.getCreator();
        Date date = wc.getCreationTime();
        String name = wc.getWorkingCopyName();
        // A missing owner fails this working copy before any other value is read.
        oracle.gridhome.repository.OSUser owner = uFact.fetchUser(wc.getOwner().getUserName());        
        String site = wc.getSiteName();
        boolean onACFS = wc.isOnACFS();
        String imgName = wc.getImageName();
        String homePath = wc.getHomePath();
        String serverPath = wc.getServerPath();
        String clientPath = wc.getClientPath();
        int size = wc.getWorkingCopySize();
        // Group settings are copied as the old EnumMap.
        EnumMap<OracleGroupsEnum, String> groups = wc.getGroups();
        String dg = wc.getDiskGroup();
        String vol = wc.getVolume();
        String obase = wc.getOBase();
        String oraInv = wc.getOraInventory();
        String mntPath = wc.getMntPath();
        boolean complete = wc.isComplete();

        String enumStr = wc.getStorageType().toString();
        // The storage type maps by name to the current enum.
        StorageType sType = StorageType.getEnumMember(enumStr);

        String clientDG = wc.getClientDiskGroup();
        String clientVol = wc.getClientVolume();
        boolean clientOnACFS = wc.isClientOnACFS();

        boolean shared = wc.isShared();
        enumStr = wc.getCmdLineStorageType().toString();
        // The command-line storage type maps by name in the same way.
        StorageType clSType = StorageType.getEnumMember(enumStr);
        // The command-line values and their committed flags are copied one for one with no
        // conversion.
        boolean sTypeCommitted = wc.isStorageTypeCommitted();
        String clUser = wc.getCmdLineUser();
        boolean userCommitted = wc.isUserCommitted();
        String clPath = wc.getCmdLinePath();
        boolean pathCommitted = wc.isPathCommitted();
        String auPath = wc.getAUPath();
        String clAUPath = wc.getCmdLineAUPath();
        String clAGPath = wc.getCmdLineAGPath();
        boolean auPathCommitted = wc.isAUPathCommitted();
        boolean agPathCommitted = wc.isAGPathCommitted();
        String agPath = wc.getAGPath();
        String clSite = wc.getCmdLineSite();
        boolean siteCommitted = wc.isSiteCommitted();
        String clImage = wc.getCmdLineImage();
        boolean imgCommitted = wc.isImageCommitted();
        ClusterType cluType = wc.getClusterType();
        ClusterMode cluMode = wc.getClusterMode();
        ClusterClassification cluClass = wc.getClusterClassification();
        boolean localNodeCommitted = wc.islocalnodeCommitted();
        boolean cluNodesCommitted = wc.isclusternodesCommitted();
        boolean rspFileCommitted = wc.isrspfileCommitted();
        // The target is copied directly, so no STANDALONE target is derived from the cluster name
        // as in 12102.
        String target = wc.getTarget();
        String node = wc.getNodeList();
        boolean tgtCommitted = wc.isTargetCommitted();
        boolean obaseCommitted = wc.isOracleBaseCommitted();
        boolean swOnly = wc.isSWOnly();
        String snpType = wc.getSingleNodeProvisioningType();

        List<oracle.gridhome.repository12201.Role> oldRoles = wc.getRoles();
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (oracle.gridhome.repository12201.Role r : oldRoles)
          roles.add(rFact.fetchRole(r.getRoleName()));

        // ACEs are rebuilt with the 12201 converter.
        List<ACE> aces = upgradeACEs12201(wc.getACEList());

        oracle.gridhome.repository.WorkingCopy workingCopy = wcFact.buildWorkingCopy(name);
        workingCopy.setCreator(creator);
        workingCopy.setVersion(ver);
        workingCopy.setCreationTime(date);
        workingCopy.setOwner(owner);        
        workingCopy.setSiteName(site);
        workingCopy.setRoles(roles);
        workingCopy.setIsOnACFS(onACFS);
        workingCopy.setImageName(imgName);
        workingCopy.setHomePath(homePath);
        workingCopy.setServerPath(serverPath);
        workingCopy.setClientPath(clientPath);
        workingCopy.setWorkingCopySize(size);
        workingCopy.setGroups(groups);
        workingCopy.setDiskGroup(dg);
        workingCopy.setVolume(vol);
        workingCopy.setACEList(aces);
        workingCopy.setOBase(obase);
        workingCopy.setOraInventory(oraInv);
        workingCopy.setMntPath(mntPath);
        workingCopy.setComplete(complete);
        workingCopy.setStorageType(sType);
        workingCopy.setClientDiskGroup(clientDG);
        workingCopy.setClientVolume(clientVol);
        workingCopy.setClientOnACFS(clientOnACFS);
        workingCopy.setShared(shared);
        workingCopy.setCmdLineStorageType(clSType);
        workingCopy.setStorageTypeCommitted(sTypeCommitted);
        workingCopy.setCmdLineUser(clUser);
        workingCopy.setUserCommitted(userCommitted);
        workingCopy.setCmdLinePath(clPath);
        workingCopy.setPathCommitted(pathCommitted);
        workingCopy.setAUPath(auPath);
        workingCopy.setCmdLineAUPath(clAUPath);
        workingCopy.setCmdLineAGPath(clAGPath);
        workingCopy.setAUPathCommitted(auPathCommitted);
        workingCopy.setAGPathCommitted(agPathCommitted);
        workingCopy.setAGPath(agPath);
        workingCopy.setCmdLineSite(clSite);
        workingCopy.setSiteCommitted(siteCommitted);
        workingCopy.setCmdLineImage(clImage);
        workingCopy.setImageCommitted(imgCommitted);
        workingCopy.setClusterType(cluType);
        workingCopy.setClusterMode(cluMode);
        workingCopy.setClusterClassification(cluClass);
        workingCopy.setlocalnodeCommitted(localNodeCommitted);
        workingCopy.setclusternodesCommitted(cluNodesCommitted);
        workingCopy.setrspfileCommitted(rspFileCommitted);
        workingCopy.setTarget(target);
        workingCopy.setNodeList(node);
        workingCopy.setTargetCommitted(tgtCommitted);
        workingCopy.setOracleBaseCommitted(obaseCommitted);
        workingCopy.setSWOnly(swOnly);
        workingCopy.setSingleNodeProvisioningType(snpType);

        // Written once after every field is set.
        wcFact.updateWorkingCopy(workingCopy);
      }
      catch (ACEException | EntityNotExistsException | OSUserException | RepositoryException | RoleException | oracle.gridhome.repository.WorkingCopyException e)
      {
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.OSUserException | oracle.gridhome.repository12201.WorkingCopyException e)
      {
        Trace.out("%s: %s", e.getClass(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());        
        err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
      }
    }

    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "WorkingCopy", err.toString());
    }
  }

  /**
   * Rebuilds each 12201 ACE through aFact with its name, type and privileges mapped by enum name;
   * an empty list gives an empty list and the first failure throws.
   */
  private static List<ACE> upgradeACEs12201(List<oracle.gridhome.repository12201.ACE> oldAces)
    throws ACEException, oracle.gridhome.repository12201.ACEException
  {
    List<ACE> aces = new ArrayList<ACE>(oldAces.size());
    for (oracle.gridhome.repository12201.ACE a : oldAces)
    {
      String enumStr = a.getACEType().toString();
      // The type maps by name to the current ACEType.
      ACEType aceType = ACEType.getEnumMember(enumStr);
      String aceName = a.getName();
      List<oracle.gridhome.repository12201.Privilege> oldPrivs = a.getPrivileges();
      List<oracle.gridhome.repository.Privilege> privs = new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());

      for (oracle.gridhome.repository12201.Privilege p : oldPrivs)
      {
        enumStr = p.toString();
        privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
      }

      // Each ACE is built by name and then receives its type and privileges.
      ACE ace = aFact.buildACE(aceName);
      ace.setACEType(aceType);
      ace.setPrivileges(privs);      
      aces.add(ace);
    }

    return aces;
  }

    

    /**
     * Copies version 18 holders exactly as the 12201 holder copy does, using the version 18 ACE
     * converter.
     */
    public static void copyHolders18(oracle.gridhome.repository18.HolderFactory oldHFact)
        throws RepositoryException
    {
        Trace.out("Copying holders");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Holder> hList = null;
        try {
            hList = oldHFact.fetchAllHolders();
        } catch (oracle.gridhome.repository18.HolderException
                 | oracle.gridhome.repository18.RepositoryException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Holder h : hList) {
            try {
                Trace.out("  Holder %s", h.toString());
                Version ver = h.getVersion();
                String creator = h.getCreator();
                java.util.Date date = h.getCreationTime();
                String enumStr = h.getHolderType().toString();
                HolderType hType = HolderType.getEnumMember(enumStr);
                // ACEs are rebuilt before the holder, so an ACE failure skips this holder.
                List<ACE> aces = upgradeACEs18(h.getACEList());
                Holder holder = hFact.buildHolder(hType);
                holder.setCreator(creator);
                holder.setVersion(ver);
                holder.setCreationTime(date);
                holder.setACEList(aces);
                // Written into the current repository with creator, version, date and ACEs.
                hFact.updateHolder(holder);
            } catch (ACEException
                     | HolderException e) {
                Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.ACEException
                     | oracle.gridhome.repository18.HolderException e) {
                Trace.out("%s: %s", e.getClass(), e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
            }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Holder", err.toString());
        }
    }

    /**
     * Copies version 18 sites with the attributes of 12201 plus their image, series and type
     * lists, backup, policy, GNS and osconfig settings.
     */
    public static void copySites18(oracle.gridhome.repository18.SiteFactory oldSFact)
        throws RepositoryException
    {
        Trace.out("Copying sites");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Site> sList = null;
        try {
            sList = oldSFact.fetchAllSites();
        } catch (oracle.gridhome.repository18.RepositoryException
                 | oracle.gridhome.repository18.SiteException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Site s : sList)  {
          try {
            Trace.out("  Site %s", s.toString());
            Version ver;
            try {
                ver = s.getVersion();
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                // A version read failing with PRGR-109 gets the fixed version 18.0.0.0.0; any
                // other failure is rethrown and recorded by the outer catch.
                if (e.getMessage().contains("PRGR-109")) {
                    Trace.out("Manually setting the version");
                    ver = Version.getVersion("18.0.0.0.0");
                } else {
                    throw e;
                }
            }
            String creator = s.getCreator();
            java.util.Date date = s.getCreationTime();
            String name = s.getSiteName();
            String enumStr = s.getSiteType().toString();
            SiteType sType = SiteType.getEnumMember(enumStr);
            boolean isAux = s.isAuxiliary();
            boolean isRHPEnabled = s.isRHPEnabled();
            boolean isStandalone = s.isStandAlone();
            boolean isManaged = s.isManaged();
            boolean acfsAvail = s.isACFSAvailable();
            boolean hasNFSServ = s.hasNFSServer();
            boolean hasNFSClient = s.hasNFSClient();
            boolean enabled = s.isEnabled();
            String hostName = s.getHostName();
            String port = s.getPort();
            String guid = s.getClusterGUID();
            String ghcVer = s.getghcVersion();
            String subnet = s.getSubnet();
            String dgName = s.getDiskGroupName();
            String user = s.getCRSUser();
            // The lists and settings from here on are present in version 18 sites and are copied
            // unchanged.
            List<String> imgList = s.getImageList();
            int osCfgFreq = s.getOsconfigCollectFreq();
            int retainCopies = s.getRetainCopies();
            String gnsDiscovery = s.getGNSDiscoveryString();
            List<String> imgSrsList = s.getImageSeriesList();
            String bkpTime = s.getBackupTime();
            enumStr = s.getSiteAccessType().toString();
            // The site access type maps by name to the current enum.
            SiteAccessType siteAccessTyp = SiteAccessType.getEnumMember(enumStr);
            boolean bkpEnabled = s.isBackupEnabled();
            int policyTyp = s.getPolicyType();
            String gnsSubdomain = s.getGNSSubdomain();
            long osCfgID = s.getOSCfgID();
            boolean isUnregPeer = s.isUnregisteredPeer();
            List<String> imgTypList = s.getImageTypeList();
            long osCfgJobID = s.getOsconfigJobID();
            Site site = sFact.buildSite(name);
            site.setCreator(creator);
            site.setVersion(ver);
            site.setCreationTime(date);
            site.setSiteType(sType);
            site.setAuxiliary(isAux);
            site.setIsRHPEnabled(isRHPEnabled);
            site.setIsStandAlone(isStandalone);
            site.setIsManaged(isManaged);
            site.setACFSAvailable(acfsAvail);
            site.setHasNFSServer(hasNFSServ);
            site.setHasNFSClient(hasNFSClient);
            site.setEnabled(enabled);
            site.setHostName(hostName);
            site.setPort(port);
            site.setClusterGUID(guid);
            site.setghcVersion(ghcVer);
            site.setSubnet(subnet);
            site.setDiskGroupName(dgName);
            site.setCRSUser(user);
            site.setImageList(imgList);
            site.setOsconfigCollectFreq(osCfgFreq);
            site.setRetainCopies(retainCopies);
            site.setGNSDiscoveryString(gnsDiscovery);
            site.setImageSeriesList(imgSrsList);
            site.setBackupTime(bkpTime);
            site.setSiteAccessType(siteAccessTyp);
            site.setIsBackupEnabled(bkpEnabled);
            site.setPolicyType(policyTyp);
            site.setGNSSubdomain(gnsSubdomain);
            site.setOSCfgID(osCfgID);
            site.setUnregisteredPeer(isUnregPeer);
            site.setImageTypeList(imgTypList);
            site.setOsconfigJobID(osCfgJobID);
            // Written once after every attribute is set.
            sFact.updateSite(site);
          } catch (ConfigurationException
                   | EntityNotExistsException
                   | RepositoryException
                   | SiteException e) {
              Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.SiteException e) {
              Trace.out("repository18.SiteException: %s", e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.StoreException e) {
              Trace.out("repository18.StoreException: %s", e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(s.toString()).append(": ").append(e.getMessage());
          }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Site", err.toString());
        }
    }

    /**
     * Copies version 18 roles with the same fetch-or-store handling of referenced roles as the
     * older role copies.
     */
    public static void copyRoles18(oracle.gridhome.repository18.RoleFactory oldRFact)
        throws RepositoryException
    {
        Trace.out("Copying roles");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Role> rList = null;
        try {
            rList = oldRFact.fetchAllRoles();
        } catch (oracle.gridhome.repository18.RepositoryException
                 | oracle.gridhome.repository18.RoleException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Role r : rList) {
            try {
                Trace.out("  Role %s", r.toString());
                Version ver = r.getVersion();
                String creator = r.getCreator();
                java.util.Date date = r.getCreationTime();
                String name = r.getRoleName();
                List<oracle.gridhome.repository18.Role> oldPRoles = r.getParentRoles();
                List<oracle.gridhome.repository18.Role> oldRoles = r.getRoles();
                List<oracle.gridhome.repository18.Privilege> oldPrivs = r.getPrivileges();
                List<oracle.gridhome.repository.Role> pRoles = new java.util.ArrayList<>(oldPRoles.size());
                List<oracle.gridhome.repository.Role> roles = new java.util.ArrayList<>(oldRoles.size());
                List<oracle.gridhome.repository.Privilege> privs = new java.util.ArrayList<>(oldPrivs.size());
                for (oracle.gridhome.repository18.Role pR : oldPRoles) {
                    oracle.gridhome.repository.Role auxRole;
                    try {
                        // A missing parent role is stored as an empty role under that name so the
                        // reference can be kept.
                        auxRole = rFact.fetchRole(pR.getRoleName());
                    } catch (EntityNotExistsException e) {
                        auxRole = rFact.buildRole(pR.getRoleName());
                        rFact.storeRole(auxRole);
                    }
                    pRoles.add(auxRole);
                }
                for (oracle.gridhome.repository18.Role rl : oldRoles) {
                    oracle.gridhome.repository.Role auxRole;
                    try {
                        // Child roles follow the same rule.
                        auxRole = rFact.fetchRole(rl.getRoleName());
                    } catch (EntityNotExistsException e) {
                        auxRole = rFact.buildRole(rl.getRoleName());
                        rFact.storeRole(auxRole);
                    }
                    roles.add(auxRole);
                }
                for (oracle.gridhome.repository18.Privilege p : oldPrivs) {
                    String enumStr = p.toString();
                    // Each privilege maps by name to the current enum.
                    privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
                }
                oracle.gridhome.repository.Role role = rFact.buildRole(name);
                role.setCreator(creator);
                role.setVersion(ver);
                role.setCreationTime(date);
                role.setParentRoles(pRoles);
                role.setRoles(roles);
                role.setPrivileges(privs);
                // The full role is written after its references are resolved.
                rFact.updateRole(role);
            } catch (ACEException
                     | EntityAlreadyExistsException
                     | RepositoryException
                     | RoleException
                     | oracle.gridhome.repository18.ACEException e) {
                Trace.out("%s: %s", e.getClass(), e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.RoleException e) {
                Trace.out("repository18.RoleException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
            }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Role", err.toString());
        }
    }

    /**
     * Copies version 18 users, adding the RHP user name and REST flag to the 12201 fields.
     */
    public static void copyUsers18(oracle.gridhome.repository18.OSUserFactory oldUFact)
        throws RepositoryException
    {
        Trace.out("Copying users");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.OSUser> uList = null;
        try {
            uList = oldUFact.fetchAllUsers();
        } catch (oracle.gridhome.repository18.OSUserException
                 | oracle.gridhome.repository18.RepositoryException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.OSUser u : uList) {
            try {
                Trace.out("  User %s", u.toString());
                Version ver = u.getVersion();
                String creator = u.getCreator();
                java.util.Date date = u.getCreationTime();
                String name = u.getUserName();
                boolean builtIn = u.isBuiltIn();
                List<oracle.gridhome.repository18.Role> oldRoles = u.getRoles();
                List<oracle.gridhome.repository.Role> roles = new java.util.ArrayList<>(oldRoles.size());
                for (oracle.gridhome.repository18.Role r : oldRoles) {
                    // Roles are fetched, never created; a missing one fails this user.
                    roles.add(rFact.fetchRole(r.getRoleName()));
                }
                String email = u.getEmailAddress();
                // The RHP user name and REST flag are copied unchanged.
                String rhpUsr = u.getRHPUserName();
                boolean isRestUsr = u.isRestUser();
                oracle.gridhome.repository.OSUser user = uFact.buildUser(name);
                user.setCreator(creator);
                user.setVersion(ver);
                user.setCreationTime(date);
                user.setBuiltIn(builtIn);
                user.setRoles(roles);
                user.setEmailAddress(email);
                user.setRHPUserName(rhpUsr);
                user.setRestUser(isRestUsr);
                // Written once after all fields are set.
                uFact.updateUser(user);
            } catch (EntityNotExistsException
                     | OSUserException
                     | RepositoryException
                     | RoleException e) {
                Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.OSUserException e) {
                Trace.out("repository18.OSUserException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
            } catch (oracle.gridhome.repository18.StoreException e) {
                Trace.out("repository18.StoreException: %s", e.getMessage());
                err.append(ResourceLiterals.LINESEP).append(u.toString()).append(": ").append(e.getMessage());
            }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "OSUser", err.toString());
        }
    }

    /**
     * Copies version 18 images, adding origin site, delete mark and image version to the 12201
     * fields.
     */
    public static void copyImages18(oracle.gridhome.repository18.ImageFactory oldIFact)
        throws RepositoryException
    {
        Trace.out("Copying images");
        StringBuilder err = new StringBuilder("");
        List<oracle.gridhome.repository18.Image> iList = null;
        try {
            iList = oldIFact.fetchAllImages();
        } catch (oracle.gridhome.repository18.ImageException
                 | oracle.gridhome.repository18.RepositoryException e) {
            Trace.out("%s: %s", e.getClass(), e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        for (oracle.gridhome.repository18.Image i : iList) {
          try {
            Trace.out("  Image %s", i.toString());
            Version ver = i.getVersion(); 
            String creator = i.getCreator();
            java.util.Date date = i.getCreationTime();
            String name = i.getImageName();
            String site = i.getSiteName();
            List<String> patchList = i.getPatchesList();
            List<String> bugNumList = i.getBugNumbersList();
            boolean onACFS = i.isOnACFS();
            String prevImage = i.getPrevImage();
            String homePath = i.getHomePath();
            String enumStr = i.getImageState().toString();
            ImageState state = ImageState.getEnumMember(enumStr);
            enumStr = i.getImageType().toString();
            // The type name is resolved in the current repository, where copyImageTypes has
            // already written the version 18 types.
            ImageType imgType = itFact.fetchImageType(enumStr);
            int size = i.getImageSize();
            String dg = i.getDiskGroup();
            String vol = i.getVolume();
            Version imgVer = i.getdbswVersion();
            // The owner must already exist as a copied user.
            oracle.gridhome.repository.OSUser owner = uFact.fetchUser(i.getOwner().getUserName());
            boolean complete = i.isComplete();
            String plat = i.getPlatform();
            List<oracle.gridhome.repository18.Role> oldRoles = i.getRoles();
            List<oracle.gridhome.repository.Role> roles = new java.util.ArrayList<>(oldRoles.size());
            for (oracle.gridhome.repository18.Role r : oldRoles) {
                roles.add(rFact.fetchRole(r.getRoleName()));
            }
            // ACEs are rebuilt with the version 18 converter.
            List<ACE> aces = upgradeACEs18(i.getACEList());
            EnumMap<OracleGroupsEnum, String> groups = i.getGroups();
            // Origin site, delete mark and image version are copied unchanged.
            String origSite = i.getInstantiatedFromSite();
            boolean markedForDelete = i.isMarkedForDelete();
            String engrSysVer = i.getImgVersion();
            oracle.gridhome.repository.Image image = iFact.buildImage(name);
            image.setCreator(creator);
            image.setVersion(ver);
            image.setCreationTime(date);
            image.setSiteName(site);
            image.setRoles(roles);
            image.setACEList(aces);
            image.setPatchesList(patchList);
            image.setBugNumbersList(bugNumList);
            image.setIsOnACFS(onACFS);
            image.setPrevImage(prevImage);
            image.setHomePath(homePath);
            image.setImageState(state);
            image.setImageType(imgType);
            image.setImageSize(size);
            image.setDiskGroup(dg);
            image.setVolume(vol);
            // The software version is set only if non-null and the current type is missing or not
            // SOFTWARE-based.
            if (imgVer!=null && (imgType==null || imgType.getBaseType()!= BaseImageType.SOFTWARE)) {
                image.setdbswVersion(imgVer);
            }
            image.setOwner(owner);
            image.setComplete(complete);
            image.setPlatform(plat);
            image.setGroups(groups);
            image.setInstantiatedFromSite(origSite);
            image.setIsMarkedForDelete(markedForDelete);
            image.setImgVersion(engrSysVer);
            // Written once after every attribute is set.
            iFact.updateImage(image);
          } catch (ACEException
                   | EntityNotExistsException
                   | ImageException
                   | ImageTypeException
                   | OSUserException
                   | RepositoryException
                   | RoleException e) {
              Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.ACEException
                   | oracle.gridhome.repository18.ImageException
                   | oracle.gridhome.repository18.OSUserException e) {
              Trace.out("%s: %s", e.getClass(), e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
          } catch (oracle.gridhome.repository18.StoreException e) {
              Trace.out("repository18.StoreException: %s", e.getMessage());
              err.append(ResourceLiterals.LINESEP).append(i.toString()).append(": ").append(e.getMessage());
          }
        }
        if (err.length()>0) {
            Trace.out("Throwing exception with concatenated errors");
            throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Image", err.toString());
        }
    }


	
	/**
	 * @param oldISFact
	 * @throws RepositoryException
	 */
	public static void copySeries18(final oracle.gridhome.repository18.ImageSeriesFactory oldISFact) throws RepositoryException
	{
		// Copies version 18 image series, which unlike the older series also carry ACEs.
		Trace.out("Copying image series");
		
		StringBuilder err = new StringBuilder("");

		List<oracle.gridhome.repository18.ImageSeries> isList = null;
		
		try {
			isList = oldISFact.fetchAllImageSeries();
		} catch (oracle.gridhome.repository18.ImageSeriesException | oracle.gridhome.repository18.RepositoryException e) {
			Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
			throw new RepositoryException(e.getMessage());
		}
		
		for (oracle.gridhome.repository18.ImageSeries is : isList) {
			try {
				Trace.out("  Image series %s"
						, is.toString());
				
				Version ver = is.getVersion();
				String creator = is.getCreator();
				Date date = is.getCreationTime();
			
				String name = is.getSeriesName();
				// The owner must already exist as a copied user.
				oracle.gridhome.repository.OSUser owner = uFact.fetchUser(is.getOwner().getUserName());
				// ACEs are rebuilt and later set on the new series, which the older series copies
				// do not do.
				List<ACE> aces = upgradeACEs18(is.getACEList());
				
				List<oracle.gridhome.repository18.Image> oldImages = is.getImages();
				List<oracle.gridhome.repository.Image> images = new ArrayList<>(oldImages.size());
				
				// Member images are fetched by name from the current repository.
				for (oracle.gridhome.repository18.Image i : oldImages)
					images.add(iFact.fetchImage(i.getImageName()));
			
				List<oracle.gridhome.repository18.OSUser> oldUsers = is.getSubscribedUsers();
				List<oracle.gridhome.repository.OSUser> users = new ArrayList<>(oldUsers.size());
				
				// Subscribed users resolve by name; any missing one fails the whole series.
				for (oracle.gridhome.repository18.OSUser u : oldUsers)
					users.add(uFact.fetchUser(u.getUserName()));

				oracle.gridhome.repository.ImageSeries series = isFact.buildImageSeries(name);
				
				series.setCreator(creator);
				series.setVersion(ver);
				series.setCreationTime(date);
				series.setOwner(owner);
				series.setImages(images);
				series.setSubscribedUsers(users);
				series.setACEList(aces);

				// Written once after owner, images, users and ACEs are set.
				isFact.updateImageSeries(series);
			} catch (ACEException | EntityNotExistsException | ImageException | ImageSeriesException | OSUserException
					| RepositoryException e) {
				Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.ImageException | oracle.gridhome.repository18.ImageSeriesException
					| oracle.gridhome.repository18.OSUserException e) {
				Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository18.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(is.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageSeries", err.toString());
		}
	}

	/**
	 * @param oldWCFact
	 * @throws RepositoryException
	 */					
	public static void copyWorkingCopies18(final oracle.gridhome.repository18.WorkingCopyFactory oldWCFact) throws RepositoryException
	{
		// Copies version 18 working copies, adding the groups-committed flag, source working copy,
		// fix list and fetched date to the 12201 fields.
		Trace.out("Copying working copies");
		
		StringBuilder err = new StringBuilder("");

		List<oracle.gridhome.repository18.WorkingCopy> wcList = null;
	
		try {
			wcList = oldWCFact.fetchAllWorkingCopies();
		} catch (oracle.gridhome.repository18.RepositoryException | oracle.gridhome.repository18.WorkingCopyException e) {
			Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
			throw new RepositoryException(e.getMessage());
		}
		
		for (oracle.gridhome.repository18.WorkingCopy wc : wcList) {
			try {
				Trace.out("  Working copy %s"
						, wc.toString());

				Version ver = wc.getVersion();
				String creator = wc.getCreator();
				Date date = wc.getCreationTime();
			
				String name = wc.getWorkingCopyName();

				// A missing owner fails this working copy before other values are read.
				oracle.gridhome.repository.OSUser owner = uFact.fetchUser(wc.getOwner().getUserName());
				String site = wc.getSiteName();
				boolean onACFS = wc.isOnACFS();
				String imgName = wc.getImageName();
				String homePath = wc.getHomePath();
				String serverPath = wc.getServerPath();
				String clientPath = wc.getClientPath();
				int size = wc.getWorkingCopySize();
				EnumMap<OracleGroupsEnum, String> groups = wc.getGroups();
				String dg = wc.getDiskGroup();
				String vol = wc.getVolume();
				String obase = wc.getOBase();
				String oraInv = wc.getOraInventory();
				String mntPath = wc.getMntPath();
				boolean complete = wc.isComplete();
				
				String enumStr = wc.getStorageType().toString();
				// The storage type maps by name to the current enum.
				StorageType sType = StorageType.getEnumMember(enumStr);
				
				String clientDG = wc.getClientDiskGroup();
				String clientVol = wc.getClientVolume();
				boolean clientOnACFS = wc.isClientOnACFS();
				boolean shared = wc.isShared();
				
				enumStr = wc.getCmdLineStorageType().toString();
				// The command-line storage type maps by name as well.
				StorageType clSType = StorageType.getEnumMember(enumStr);
				
				boolean sTypeCommitted = wc.isStorageTypeCommitted();
				String clUser = wc.getCmdLineUser();
				boolean userCommitted = wc.isUserCommitted();
				String clPath = wc.getCmdLinePath();
				boolean pathCommitted = wc.isPathCommitted();
				String auPath = wc.getAUPath();
				String clAUPath = wc.getCmdLineAUPath();
				String clAGPath = wc.getCmdLineAGPath();
				boolean auPathCommitted = wc.isAUPathCommitted();
				boolean agPathCommitted = wc.isAGPathCommitted();
				String agPath = wc.getAGPath();
				String clSite = wc.getCmdLineSite();
				boolean siteCommitted = wc.isSiteCommitted();
				String clImage = wc.getCmdLineImage();
				boolean imgCommitted = wc.isImageCommitted();
				
				ClusterType cluType = wc.getClusterType();
				ClusterMode cluMode = wc.getClusterMode();
				ClusterClassification cluClass = wc.getClusterClassification();
				boolean localNodeCommitted = wc.islocalnodeCommitted();
				boolean cluNodesCommitted = wc.isclusternodesCommitted();
				boolean rspFileCommitted = wc.isrspfileCommitted();
				String target = wc.getTarget();
				String node = wc.getNodeList();
				boolean tgtCommitted = wc.isTargetCommitted();
				boolean obaseCommitted = wc.isOracleBaseCommitted();
				boolean swOnly = wc.isSWOnly();
				String snpType = wc.getSingleNodeProvisioningType();
				// Fields new in version 18 are read here and set after the 12201 ones.
				boolean grpsCommited = wc.isGroupsCommitted();
				String srcWC = wc.getSWC();
				List<String> bugFixes = wc.getBugFixes();
				Date fetchedDate = wc.getFetchedDate();
				
				List<oracle.gridhome.repository18.Role> oldRoles = wc.getRoles();				
				List<oracle.gridhome.repository.Role> roles = new ArrayList<>(oldRoles.size());
				
				// Roles are fetched by name; missing ones fail this working copy.
				for (oracle.gridhome.repository18.Role r : oldRoles)
					roles.add(rFact.fetchRole(r.getRoleName()));
				
				List<ACE> aces = upgradeACEs18(wc.getACEList());
			
				oracle.gridhome.repository.WorkingCopy workingCopy = wcFact.buildWorkingCopy(name);
				workingCopy.setCreator(creator);
				workingCopy.setVersion(ver);
				workingCopy.setCreationTime(date);
				workingCopy.setOwner(owner);
				workingCopy.setSiteName(site);
				workingCopy.setRoles(roles);
				workingCopy.setIsOnACFS(onACFS);
				workingCopy.setImageName(imgName);
				workingCopy.setHomePath(homePath);
				workingCopy.setServerPath(serverPath);
				workingCopy.setClientPath(clientPath);
				workingCopy.setWorkingCopySize(size);
				workingCopy.setGroups(groups);
				workingCopy.setDiskGroup(dg);
				workingCopy.setVolume(vol);
				workingCopy.setACEList(aces);
				workingCopy.setOBase(obase);
				workingCopy.setOraInventory(oraInv);
				workingCopy.setMntPath(mntPath);
				workingCopy.setComplete(complete);
				workingCopy.setStorageType(sType);
				workingCopy.setClientDiskGroup(clientDG);
				workingCopy.setClientVolume(clientVol);
				workingCopy.setClientOnACFS(clientOnACFS);
				workingCopy.setShared(shared);
				workingCopy.setCmdLineStorageType(clSType);
				workingCopy.setStorageTypeCommitted(sTypeCommitted);
				workingCopy.setCmdLineUser(clUser);
				workingCopy.setUserCommitted(userCommitted);
				workingCopy.setCmdLinePath(clPath);
				workingCopy.setPathCommitted(pathCommitted);
				workingCopy.setAUPath(auPath);
				workingCopy.setCmdLineAUPath(clAUPath);
				workingCopy.setCmdLineAGPath(clAGPath);
				workingCopy.setAUPathCommitted(auPathCommitted);
				workingCopy.setAGPathCommitted(agPathCommitted);
				workingCopy.setAGPath(agPath);
				workingCopy.setCmdLineSite(clSite);
				workingCopy.setSiteCommitted(siteCommitted);
				workingCopy.setCmdLineImage(clImage);
				workingCopy.setImageCommitted(imgCommitted);
				workingCopy.setClusterType(cluType);
				workingCopy.setClusterMode(cluMode);
				workingCopy.setClusterClassification(cluClass);
				workingCopy.setlocalnodeCommitted(localNodeCommitted);
				workingCopy.setclusternodesCommitted(cluNodesCommitted);
				workingCopy.setrspfileCommitted(rspFileCommitted);
				workingCopy.setTarget(target);
				workingCopy.setNodeList(node);
				workingCopy.setTargetCommitted(tgtCommitted);
				workingCopy.setOracleBaseCommitted(obaseCommitted);
				workingCopy.setSWOnly(swOnly);
				workingCopy.setSingleNodeProvisioningType(snpType);
				workingCopy.setGroupsCommitted(grpsCommited);
				workingCopy.setSWC(srcWC);
				workingCopy.setBugFixes(bugFixes);
				workingCopy.setFetchedDate(fetchedDate);
				
				// Written once after every field is set.
				wcFact.updateWorkingCopy(workingCopy);
			} catch (ACEException | EntityNotExistsException | OSUserException | RepositoryException | RoleException
					| oracle.gridhome.repository.WorkingCopyException e) {
				Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.ACEException | oracle.gridhome.repository18.OSUserException
					| oracle.gridhome.repository18.WorkingCopyException e) {
				Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository12102.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(wc.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "WorkingCopy", err.toString());
		}
	}

	/**
	 * @param oldAFact
	 * @throws RepositoryException
	 */					
	public static void copyAudits18(final oracle.gridhome.repository18.AuditFactory oldAFact) throws RepositoryException
	{
		// Copies version 18 audit records, appending the first LIMIT record to the full list as
		// the 12201 copy does.
		Trace.out("Copying audits");
		
		StringBuilder err = new StringBuilder("");

		List<oracle.gridhome.repository18.Audit> aList = null;
		try {
			aList = oldAFact.fetchAll();
			// The first record found for the LIMIT operation is appended; a listing failure stops
			// the copy.
			aList.add(oldAFact.fetchByOperation(oracle.gridhome.impl.repository18.AuditFactoryImpl.LIMIT_OPERATION).get(0));
		} catch (oracle.gridhome.repository18.AuditException | oracle.gridhome.repository18.RepositoryException e) {
			Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
			throw new RepositoryException(e.getMessage());
		}
		
		for (oracle.gridhome.repository18.Audit a : aList) {
			try {
				Trace.out("  Audit %s"
						, a.toString());

				Version ver = a.getVersion();
				String creator = a.getCreator();
				Date date = a.getCreationTime();
			
				// The internal ID is read through the version 18 implementation class and used to
				// build the new audit.
				String internalID = ((oracle.gridhome.impl.repository18.AuditImpl)a).getInternalID();
				String oper = a.getOperation();
				String ent = a.getEntity();
				String cli = a.getCli();
				String user = a.getUser();
				String node = a.getNodeName();
				String client = a.getClient();
				String exitVal = a.getExitValue();
				Date dateEnd = a.getDateEnd();
				// The numeric id is set on the new audit through the current implementation class.
				int id = a.getId();
				Map<String, String> clArgs = a.getCliArgs();

				oracle.gridhome.repository.Audit audit = auFact.buildAudit(internalID);
				audit.setCreator(creator);
				audit.setVersion(ver);
				audit.setCreationTime(date);
				audit.setOperation(oper);
				audit.setEntity(ent);
				audit.setCli(cli);
				audit.setUser(user);
				audit.setNodeName(node);
				audit.setClient(client);
				audit.setExitValue(exitVal);
				audit.setDateEnd(dateEnd);
				((oracle.gridhome.impl.repository.AuditImpl)audit).setId(id);
				audit.setCliArgs(clArgs);
				
				// Written once after all fields are set.
				auFact.update(audit);
			} catch (AuditException e) {
				Trace.out("AuditException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository18.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(a.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Audit", err.toString());
		}
	}
	
	/**
	 * @param oldITFact
	 * @throws RepositoryException
	 */					
	public static void copyImageTypes18(final oracle.gridhome.repository18.ImageTypeFactory oldITFact) throws RepositoryException
	{
		// Copies version 18 image types with their base type, ACEs and user actions.
		Trace.out("Copying image types");

		StringBuilder err = new StringBuilder("");
	
		List<oracle.gridhome.repository18.ImageType> itList = null;

		try {
			itList = oldITFact.fetchAllImageTypes();
		} catch (oracle.gridhome.repository18.ImageTypeException | oracle.gridhome.repository18.RepositoryException e1) {
			Trace.out("%s: %s", new Object[]{e1.getClass(), e1.getMessage()});
			throw new RepositoryException(e1.getMessage());
		}
		
		for (oracle.gridhome.repository18.ImageType it : itList) {
			try {
				Trace.out("  Image type %s"
						, it.toString());

				Version ver = it.getVersion();
				String creator = it.getCreator();
				Date date = it.getCreationTime();
			
				String name = it.getImageTypeName();

				// An image type without a readable base type is copied without one
				BaseImageType base;
				try {
					String enumStr = it.getBaseImageType().toString();
					// A base type that cannot be read leaves base null instead of failing the
					// image type.
					base = BaseImageType.getEnumMember(enumStr);
				} catch (oracle.gridhome.repository18.ImageTypeException ie) {
					base = null;
				}

				List<ACE> aces = upgradeACEs18(it.getACEList());
				List<oracle.gridhome.repository18.UserActionGetter> oldUserActions = it.getUserActionList(); 
				List<UserAction> userActions = new ArrayList<>(oldUserActions.size());
				
				// User actions are fetched by name; copyUserActions runs just before this in
				// doUpgrade.
				for (oracle.gridhome.repository18.UserActionGetter ua : oldUserActions)
					userActions.add(uaFact.fetchUserAction(ua.getUserActionName()));
				
				ImageType imageType = itFact.buildImageType(name);
				imageType.setCreator(creator);
				imageType.setVersion(ver);
				imageType.setCreationTime(date);
				
				// Only a readable base type is set.
				if (base != null) imageType.setBaseImageType(base);
				
				imageType.setACEList(aces);
				imageType.setUserActionList(userActions);
				
				// Written once after all fields are set.
				itFact.updateImageType(imageType);
			} catch (ACEException | EntityNotExistsException | ImageTypeException | UserActionException e) {
				Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.ACEException | oracle.gridhome.repository18.ImageTypeException e) {
				Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
				err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
			} catch (oracle.gridhome.repository18.StoreException e) {
				Trace.out("repository18.StoreException: %s", e.getMessage());
				err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
			}
		} 
		
		if (err.length() > 0) {
			Trace.out("Throwing exception with concatenated errors");
			throw new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageType", err.toString());
		}
	}

  /**
   * Copy the move DB states from the 18 repository to the current repository.
   * 
   * @param oldMDBSFact {@link oracle.gridhome.repository18.MoveDBStateFactory}
   *                    MoveDBStateFactory to access the 18 repository
   * @throws RepositoryException Thrown on failure to access repository
   */
  public static void copyMoveDBStates18(
      oracle.gridhome.repository18.MoveDBStateFactory oldMDBSFact)
      throws oracle.gridhome.repository.RepositoryException
  {
    // Copies version 18 move-DB states with the same field handling as the 12201 copy.
    Trace.out("Copying move DB states");
    StringBuilder err = new StringBuilder("");

    // Get old repository items
    List<oracle.gridhome.repository18.MoveDBState> mdbsList = null;
    try
    {
      mdbsList = oldMDBSFact.fetchAllMoveDBStates();
    }
    catch (oracle.gridhome.repository18.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new oracle.gridhome.repository.RepositoryException(e.getMessage());
    }
    
    // Copy each old repository item to the new one
    for (oracle.gridhome.repository18.MoveDBState mdbs : mdbsList)
    {
      try
      {
        // The old state's text form is the key of the new state.
        String id = mdbs.toString();
        Trace.out("  Move DB state %s", id);
        Version ver = mdbs.getVersion();
        String creator = mdbs.getCreator();
        Date date = mdbs.getCreationTime();
        String srcHome = mdbs.getSrcHome();
        String destHome = mdbs.getDstHome();
        String srcWC = mdbs.getSrcWC();
        String destWC = mdbs.getDstWC();
        String cmdCluName = mdbs.getClusterName();
        String tgtSite = mdbs.getTargetSite();
        List<String> dbNames = mdbs.getDBNames();
        List<String> batches = mdbs.getBatchList();
        boolean isSmartMv = mdbs.isSmartmove();
        boolean isRevert = mdbs.isRevert();
        boolean isKeepPlace = mdbs.isKeepPlacement();
        String stopOpt = mdbs.getStopOpt();
        boolean isDisconnect = mdbs.isDisconnect();
        boolean isNoReplay = mdbs.isNoreplay();
        boolean isDstOHome = mdbs.isDestOracleHome();
        int drainTimeout = mdbs.getDrainTimeout();
        List<String> initServices = mdbs.getInitServiceState();
        int lastBatchDone = mdbs.getLastBatchDone();
        List<Integer> skippedBatches = mdbs.getSkippedBatches();
        boolean isDefaultGIMv = mdbs.isDefaultGIMove();
        boolean areBugNumsEq = mdbs.areBugNumbersSame();
        boolean isRollback = mdbs.isRollback();
        boolean isNonRolling = mdbs.isNonrolling();
        List<String> initDBs = mdbs.getInitDBState();
        
        // Save old repository item data to the new one
        oracle.gridhome.repository.MoveDBState moveDBState = 
            mdbsFact.buildMoveDBState(id);
        moveDBState.setCreator(creator);
        moveDBState.setVersion(ver);
        moveDBState.setCreationTime(date);
        moveDBState.setSrcHome(srcHome);
        moveDBState.setDstHome(destHome);
        // A blank or missing source working copy name is not set.
        if (srcWC != null && !srcWC.trim().isEmpty())
        {
          moveDBState.setSourceWorkingCopyName(srcWC);
        }
        moveDBState.setDstWC(destWC);
        moveDBState.setClusterName(cmdCluName);
        moveDBState.setTargetSite(tgtSite);
        // Database names are stored as database infos only when present and not empty.
        if (dbNames != null && !dbNames.isEmpty())
        {
          moveDBState.setDBInfos(dbNames);
        }
        moveDBState.setBatchList(batches);
        moveDBState.setSmartMove(isSmartMv);
        moveDBState.setRevert(isRevert);
        moveDBState.setKeepPlacement(isKeepPlace);
        moveDBState.setStopOpt(stopOpt);
        moveDBState.setDisconnect(isDisconnect);
        moveDBState.setNoReplay(isNoReplay);
        moveDBState.setIsDstOHome(isDstOHome);
        moveDBState.setDrainTimeout(drainTimeout);
        moveDBState.setInitServiceState(initServices);
        moveDBState.setLastBatchDone(lastBatchDone);
        moveDBState.setSkippedBatches(skippedBatches);
        moveDBState.setIsDefaultGIMove(isDefaultGIMv);
        moveDBState.setAreBugNumbersSame(areBugNumsEq);
        moveDBState.setRollback(isRollback);
        moveDBState.setNonrolling(isNonRolling);
        moveDBState.setInitialDBState(initDBs);
        // Written once after every field is set.
        mdbsFact.updateMoveDBState(moveDBState);
      }
      catch (InvalidArgsException e)
      {
        Trace.out("InvalidArgsException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(mdbs.toString())
           .append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository18.StoreException e)
      {
        Trace.out("repository18.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(mdbs.toString())
           .append(": ").append(e.getMessage());
      }
    }
    
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new oracle.gridhome.repository.RepositoryException(
          PrGrMsgID.UPG_FAILED, "MoveDBState", err.toString());
    }    
  }
  
  /**
   * Copy the user actions from the 18 repository to the current repository.
   * 
   * @param oldUAFact {@link oracle.gridhome.repository18.UserActionFactory}
   *                  UserActionFactory to access the 18 repository
   * @throws RepositoryException Thrown on failure to access repository
   */
  public static void copyUserActions18(
      oracle.gridhome.repository18.UserActionFactory oldUAFact)
      throws oracle.gridhome.repository.RepositoryException
  {
    // Copies version 18 user actions, mapping on-error, run scope and operation type by name.
    Trace.out("Copying user actions");
    StringBuilder err = new StringBuilder("");

    // Get old repository items
    List<oracle.gridhome.repository18.UserAction> uaList = null;
    try
    {
      uaList = oldUAFact.fetchAllUserActions();
    }
    catch (oracle.gridhome.repository18.UserActionException
           | oracle.gridhome.repository18.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(),
          e.getMessage()});
      throw new oracle.gridhome.repository.RepositoryException(
          e.getMessage());
    }
    
    // Copy each old repository item to the new one
    for (oracle.gridhome.repository18.UserAction ua : uaList)
    {
      try
      {
        Trace.out("  User action %s", ua.toString());
        Version ver = ua.getVersion();
        String creator = ua.getCreator();
        Date date = ua.getCreationTime();
        String name = ua.getUserActionName();
        String enumStr = ua.getOnError().toString();
        // The three enum fields each map by name to the current types.
        UserAction.OnError onError = UserAction.OnError.getEnumMember(enumStr);
        enumStr = ua.getRunScope().toString();
        UserAction.RunScope runScope = UserAction.RunScope.getEnumMember(enumStr);
        String actionScript = ua.getActionScript();
        String actionFile = ua.getActionFile();
        enumStr = ua.getOpType().toString();
        UserActionOperationType opType = UserActionOperationType.getEnumMember(enumStr);
        boolean isPre = ua.isPre();
        
        // Save old repository item data to the new one
        oracle.gridhome.repository.UserAction userAction = uaFact.buildUserAction(name);
        userAction.setCreator(creator);
        userAction.setVersion(ver);
        userAction.setCreationTime(date);
        userAction.setOnError(onError);
        userAction.setRunScope(runScope);
        userAction.setActionScript(actionScript);
        userAction.setActionFile(actionFile);
        userAction.setOpType(opType);
        // The isPre flag is stored through setPreOrPost.
        userAction.setPreOrPost(isPre);
        // Written once after all fields are set.
        uaFact.updateUserAction(userAction);
      }
      catch (UserActionException e)
      {
        Trace.out("UserActionException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(ua.toString())
           .append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository18.UserActionException e)
      {
        Trace.out("repository18.UserActionException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(ua.toString())
           .append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository18.StoreException e)
      {
        Trace.out("repository18.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(ua.toString())
           .append(": ").append(e.getMessage());
      }
    }
    
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new oracle.gridhome.repository.RepositoryException(
          PrGrMsgID.UPG_FAILED, "UserAction", err.toString());
    }
  }
  
  /**
   * Copy the job IDs from the 18 repository to the current repository.
   * 
   * @param oldJIGFact {@link oracle.gridhome.repository18.JobIdGeneratorFactory}
   *                   JobIdGeneratorFactory to access the 18 repository
   * @throws RepositoryException Thrown on failure to access repository
   */
  public static void copyJobIDs18(
      oracle.gridhome.repository18.JobIdGeneratorFactory oldJIGFact)
      throws oracle.gridhome.repository.RepositoryException
  {
    // Copies version 18 job ID generators with their current job number.
    Trace.out("Copying job IDs");
    StringBuilder err = new StringBuilder("");

    // Get old repository items
    List<JobIdGenerator> jigList = null;
    try
    {
      jigList = oldJIGFact.fetchAllJobIdGenerators();
    }
    catch (oracle.gridhome.repository18.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new oracle.gridhome.repository.RepositoryException(e.getMessage());
    }
    
    // Copy each old repository item to the new one
    for (JobIdGenerator jig : jigList)
    {
      try
      {
        // Generators are identified by numeric id, which is also used in the trace and in any
        // failure line.
        int id = jig.getId();
        Trace.out("  Job ID %s", new Object[]{Integer.valueOf(id)});
        String creator = jig.getCreator();
        Date date = jig.getCreationTime();
        // The current sequence number is carried over, so new jobs continue from it.
        int jobSeqNum = jig.getCurrentJobId();
        
        // Save old repository item data to the new one
        oracle.gridhome.repository.JobIdGenerator jobIDGenerator =
            jigFact.buildJobIdGenerator(id);
        jobIDGenerator.setCreator(creator);
        Trace.out("Manually setting the version");
        // The version is not read from the old generator; every copied generator gets 18.0.0.0.0.
        jobIDGenerator.setVersion(Version.getVersion("18.0.0.0.0"));
        jobIDGenerator.setCreationTime(date);
        jobIDGenerator.setCurrentJobId(jobSeqNum);
        // Written once after creator, version, date and sequence number are set.
        jigFact.updateJobIdGenerator(jobIDGenerator);
      }
      catch (ConfigurationException | JobIdGeneratorException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        // Failures are keyed by the generator's numeric id and the loop continues.
        err.append(ResourceLiterals.LINESEP).append(jig.getId())
           .append(": ").append(e.getMessage());
      }
    }
    
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new oracle.gridhome.repository.RepositoryException(
          PrGrMsgID.UPG_FAILED, "JobIdGenerator", err.toString());
    }
  }
  
  /**
   * Copy the jobs from the 18 repository to the current repository.
   * 
   * @param oldJSFact {@link oracle.gridhome.repository18.JobSchedulerFactory}
   *                  JobSchedulerFactory to access the 18 repository
   * @throws RepositoryException Thrown on failure to access repository
   */
  public static void copyJobs18(
      oracle.gridhome.repository18.JobSchedulerFactory oldJSFact)
      throws oracle.gridhome.repository.RepositoryException
  {
    // Copies version 18 scheduled jobs with their times, status, arguments, ACEs and roles.
    Trace.out("Copying jobs");
    StringBuilder err = new StringBuilder("");

    // Get old repository items
    List<JobScheduler> jsList = null;
    try
    {
      jsList = oldJSFact.fetchAllJobsScheduled();
    }
    catch (oracle.gridhome.repository18.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new oracle.gridhome.repository.RepositoryException(e.getMessage());
    }
    
    // Copy each old repository item to the new one
    for (JobScheduler js : jsList)
    {
      try
      {
        // Jobs are identified by numeric job id in the trace, in building and in failure lines.
        int id = js.getJobId();
        Trace.out("  Job %s", new Object[]{Integer.valueOf(id)});
        Version ver = js.getVersion();
        String creator = js.getCreator();
        java.util.Date date = js.getCreationTime();
        String mthdName = js.getMethodName();
        String currStat = js.getJobStatusType();
        String resultLoc = js.getResultLocation();
        String cmd = js.getCommand();
        String client = js.getClient();
        String usr = js.getUser();
        String rstUsr = js.getRESTUser();
        Date scheduledTime = js.getScheduledTime();
        Date startTime = js.getStartTime();
        Date endTime = js.getEndTime();
        String execTime = js.getExecutionTime();
        String args = js.getArgs();
        String params = js.getParams();
        String containerType = js.getContainerType();
        int parentID = js.getParentJobId();
        boolean disableJob = js.isExecutionDisabled();
        List<String> attrs = js.getKeyValueList();
        long threadID = js.getJobThreadId();
        List<String> periodicJobResults = js.getPeriodicJobResultList();
        // ACEs are rebuilt with the version 18 converter.
        List<ACE> aces = upgradeACEs18(js.getACEList());
        List<oracle.gridhome.repository18.Role> oldRoles = js.getRoles();
        List<oracle.gridhome.repository.Role> roles =
            new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (oracle.gridhome.repository18.Role oldRole : oldRoles)
        {
          // Each role is fetched by name; a missing one fails this job.
          roles.add(rFact.fetchRole(oldRole.getRoleName()));
        }
        String siteName = js.getSiteName();
        
        // Save old repository item data to the new one
        oracle.gridhome.repository.JobScheduler job = jsFact.buildJob(id);
        job.setCreator(creator);
        job.setVersion(ver);
        job.setCreationTime(date);
        job.setMethodName(mthdName);
        // A job that was TIMER_RUNNING is stored as SCHEDULED; every other status text is kept as
        // it was.
        job.setJobStatusType(currStat.equals("TIMER_RUNNING") ?
            JobStatusType.SCHEDULED.toString() : currStat);
        job.setResultLocation(resultLoc);
        job.setCommand(cmd);
        job.setClient(client);
        job.setUser(usr);
        job.setRESTUser(rstUsr);
        job.setScheduledTime(scheduledTime);
        job.setStartTime(startTime);
        job.setEndTime(endTime);
        job.setExecutionTime(execTime);
        job.setArgs(args);
        job.setParams(params);
        job.setContainerType(containerType);
        job.setParentJobId(parentID);
        // Execution is disabled only when it was disabled in the old job.
        if (disableJob)
        {
          job.disableExecution();
        }
        // The list is cast to ArrayList to match the setter's parameter type.
        job.setKeyValueList((ArrayList<String>)attrs);
        job.setJobThreadId(threadID);
        job.setPeriodicJobResults(periodicJobResults);
        job.setACEList(aces);
        job.setRoles(roles);
        job.setSiteName(siteName);
        // Written once after every field is set.
        jsFact.updateJob(job);
      }
      catch (ACEException | EntityNotExistsException
             | JobSchedulerException | JobStatusException | RoleException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        // Failures are keyed by job id; the remaining jobs are still copied.
        err.append(ResourceLiterals.LINESEP).append(js.getJobId())
           .append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository18.StoreException e)
      {
        Trace.out("repository18.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(js.getJobId())
           .append(": ").append(e.getMessage());
      }
    }
    
    if (err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new oracle.gridhome.repository.RepositoryException(
          PrGrMsgID.UPG_FAILED, "JobScheduler", err.toString());
    }
  }
  
  /**
   * Creates a list of ACE objects in the new format from a list of ACEs in
   * the old format.
   * 
   * @param oldAces List - the ACEs in the old format
   * @return List - the ACEs in the new format
   * @throws ACEException Thrown if one of the new ACEs does not pass validation
   *                      during its building process
   * @throws oracle.gridhome.repository18.ACEException Thrown if one of the
   *                                                    old ACEs does not pass
   *                                                    validation during its
   *                                                    building process
   */
  private static List<ACE> upgradeACEs18(
      List<oracle.gridhome.repository18.ACE> oldAces)
      throws ACEException, oracle.gridhome.repository18.ACEException
  {
    // Rebuilds each version 18 ACE through aFact with its name, type and privileges mapped by enum
    // name; an empty list gives an empty list and the first failure throws.
    List<ACE> aces = new ArrayList<ACE>(oldAces.size());
    for (oracle.gridhome.repository18.ACE oldAce : oldAces)
    {
      String enumStr = oldAce.getACEType().toString();
      ACEType aceType = ACEType.getEnumMember(enumStr);
      String aceName = oldAce.getName();
      List<oracle.gridhome.repository18.Privilege> oldPrivs =
          oldAce.getPrivileges();
      List<oracle.gridhome.repository.Privilege> privs =
          new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());
      for (oracle.gridhome.repository18.Privilege oldPriv : oldPrivs)
      {
        enumStr = oldPriv.toString();
        privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
      }
      
      // Each ACE is built by name and then receives its type and privileges.
      ACE ace = aFact.buildACE(aceName);
      ace.setACEType(aceType);
      ace.setPrivileges(privs);
      aces.add(ace);
    }
    
    return aces;
  }
 
  /** 
   * Exits the program after some cleanup is done
   * 
   * @param status int the value to return to the OS program command line
   */
  private static void exit(int status)
  {
    // The trace is closed first because after System.exit only shutdown hooks run, such as the one
    // doExpImp registers to remove the tnsnames directory.
    Trace.close();
    System.exit(status);
  }
}
