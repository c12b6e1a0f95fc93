package oracle.gridhome.upgrade;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.gridhome.GridHomeFactory;
import oracle.cluster.gridhome.GridHomeServerException;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.util.NotExistsException;
import oracle.gridhome.repository.ACE;
import oracle.gridhome.repository.ACEException;
import oracle.gridhome.repository.ACEFactory;
import oracle.gridhome.repository.AuditException;
import oracle.gridhome.repository.AuditFactory;
import oracle.gridhome.repository.EntityAlreadyExistsException;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.GHSPersistence;
import oracle.gridhome.repository.HolderException;
import oracle.gridhome.repository.HolderFactory;
import oracle.gridhome.repository.HolderType;
import oracle.gridhome.repository.ImageException;
import oracle.gridhome.repository.ImageFactory;
import oracle.gridhome.repository.ImageSeriesException;
import oracle.gridhome.repository.ImageSeriesFactory;
import oracle.gridhome.repository.ImageTypeException;
import oracle.gridhome.repository.ImageTypeFactory;
import oracle.gridhome.repository.JobIdGeneratorFactory;
import oracle.gridhome.repository.JobSchedulerFactory;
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
import oracle.gridhome.repository.SiteException;
import oracle.gridhome.repository.SiteFactory;
import oracle.gridhome.repository.SiteType;
import oracle.gridhome.repository.UserActionException;
import oracle.gridhome.repository.UserActionFactory;
import oracle.gridhome.repository.WorkingCopyFactory;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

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

      // This runs before either repository is opened, so a running server stops the upgrade before
      // any data is read or written.
      checkRHPSOffline();

      // versions after 12201 use only their first two digits in the package name
      int verInt = Integer.parseInt(ver);
      // Only the package name and the method suffix are shortened. verInt keeps the full number,
      // so the later checks against 12102 and 12201 still compare full versions. For example,
      // "18100" becomes "18", which gives package oracle.gridhome.repository18 and methods such as
      // copyHolders18. A non-numeric ver throws NumberFormatException, which none of the catch
      // clauses below handle.
      if (verInt > 12201)
        ver = ver.substring(0, 2);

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

      Properties props = (Properties) clsGHSPersistence.getMethod("getPersistenceProperties").invoke(null);
      String puName = (String) clsGHSPersistence.getMethod("getPersistenceName").invoke(null);

      Trace.out("puName1: %s", puName);

      Object repoFact =
        clsRepositoryFactory.getMethod("getInstance", String.class, Properties.class).invoke(null, puName, props);

      Object oldRepos =
        clsRepositoryFactory.getMethod("getRepository").invoke(repoFact);

      // props and puName are reused for the new repository, so the old repository has to be opened
      // above before these values are overwritten.
      props = GHSPersistence.getPersistenceProperties();
      puName = GHSPersistence.getPersistenceName();

      Trace.out("puName2: %s", puName);

      Repository repos = RepositoryFactory.getInstance(puName, props).getRepository();

      Trace.out("Initing repos");
      // The new repository is initialised before any factory is built on it and before anything is
      // copied into it.
      repos.initRepos();
      Trace.out("repos inited");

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

      // The copy methods are static and write through these static factories, so the factories
      // must be assigned before any copy method is invoked. auFact, mdbsFact and uaFact are set
      // only for versions above 12102, and jigFact and jsFact only above 12201; otherwise they
      // stay null.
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

      // Each copy method is found by its name plus the exact old factory class as its parameter
      // type. For example, "copyHolders" + "12102" must take repository12102.HolderFactory. A
      // method declared with any other parameter type is not found, and the upgrade stops with
      // NoSuchMethodException. The order is holders, sites, roles, users, then working copies. If
      // one step fails, the objects copied by earlier steps stay in the new repository.
      UpgradeDriver.class.getMethod("copyHolders" + ver, clsHolderFactory).invoke(null, oldHFact);
      UpgradeDriver.class.getMethod("copySites" + ver, clsSiteFactory).invoke(null, oldSFact);
      UpgradeDriver.class.getMethod("copyRoles" + ver, clsRoleFactory).invoke(null, oldRFact);
      UpgradeDriver.class.getMethod("copyUsers" + ver, clsOSUserFactory).invoke(null, oldUFact);
      UpgradeDriver.class.getMethod("copyWorkingCopies" + ver, clsWorkingCopyFactory).invoke(null, oldWCFact);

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
        UpgradeDriver.class.getMethod("copyUserActions" + ver, clsUserActionFactory).invoke(null, oldUAFact);
        // Image types are copied here, ahead of the images and series below. For 12102 no image
        // types are copied; only the new itFact is created.
        UpgradeDriver.class.getMethod("copyImageTypes" + ver, clsImageTypeFactory).invoke(null, oldITFact);
        UpgradeDriver.class.getMethod("copyMoveDBStates" + ver, clsMoveDBStateFactory).invoke(null, oldMDBSFact);
      }

      UpgradeDriver.class.getMethod("copyImages" + ver, clsImageFactory).invoke(null, oldIFact);
      UpgradeDriver.class.getMethod("copySeries" + ver, clsImageSeriesFactory).invoke(null, oldISFact);

      // Job ID generators and job schedules exist only in repositories after 12201, and they are
      // copied last.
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

        UpgradeDriver.class.getMethod("copyJobIDs" + ver, clsJobIdGeneratorFactory).invoke(null, oldJIGFact);
        UpgradeDriver.class.getMethod("copyJobs" + ver, clsJobSchedulerFactory).invoke(null, oldJSFact);
      }

    }
    catch(ACEException | AuditException | HolderException | IllegalAccessException | ImageException | ImageSeriesException | ImageTypeException | NoSuchMethodException | OSUserException | PersistenceException | RepositoryException | RepositoryFactoryException | RoleException | SiteException | UserActionException e)
    {
      Trace.out("%s: %s", new Object[] { e.getClass().getSimpleName(), e.getMessage() });
      throw new RepositoryException(e.getMessage());
    }
    catch(ClassNotFoundException e)
    {
      Trace.out("ClassNotFoundException: %s", e.getMessage());
      // ver may already be shortened at this point, so the version reported for, say, "18100" is
      // "18".
      throw new RepositoryException(e, PrGrMsgID.UPG_INVALID_VER, ver);
    }
    catch(InvocationTargetException e)
    {
      Trace.out("InvocationTargetException: %s", e.getMessage());
      // Exceptions thrown inside any reflectively invoked method arrive here wrapped. That
      // includes the copy methods, the old getInstance calls and the old persistence getters. The
      // cause and its stack trace go to the trace. Only the cause's message text is carried into
      // the new RepositoryException; its exception type is not.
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
   * Sets a fixed trace level of 2 with native and JNI tracing. The log file name comes from the
   * srvm.rhprepos.tracefile system property.
   */
  private static void setInternalDebugLevel()
  {
    String traceFileName = System.getProperty("srvm.rhprepos.tracefile");
    Trace.traceEnabled(true);
    Trace.nativeTraceEnabled(true);
    Trace.JNITraceEnabled(true);
    int traceLevel = 2;
    Trace.setTraceLevel(traceLevel);
    Trace.enableLogging(traceFileName, true);
    Trace.out("Tracing set to level " + traceLevel + " + Native & JNI tracing");
  }

  /**
   * Aborts with UPG_RHPS_RUNNING when the server is running. In NOGI mode the server is never
   * queried. A NotExistsException lets the upgrade continue, while GridHomeServerException and
   * SoftwareModuleException abort it.
   */
  private static void checkRHPSOffline() throws RepositoryException
  {
    try    {
      GridHomeFactory ghFac = GridHomeFactory.getInstance();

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
    Trace.out("Copying holders");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12102.Holder> hList = null;

    try
    {
      // A failure to read the old holders aborts at once, before anything is copied. An empty list
      // copies nothing and succeeds.
      hList = oldHFact.fetchAllHolders();
    }
    catch(oracle.gridhome.repository12102.HolderException | oracle.gridhome.repository12102.RepositoryException e)
    {
      Trace.out("%s: %s", new Object[] { e.getClass(), e.getMessage() });
      throw new RepositoryException(e.getMessage());
    }

    for (oracle.gridhome.repository12102.Holder h : hList)
    {
      // Errors for one holder are collected and the loop moves on, so one bad holder does not stop
      // the rest. Holders that were copied stay in the new repository even when the method finally
      // throws.
      try
      {
        Trace.out("  Holder %s", h.toString());

        Version ver = h.getVersion();
        String creator = h.getCreator();
        Date date = h.getCreationTime();
        String enumStr = h.getHolderType().toString();
        // Types are matched by name: the old enum's toString must equal a member name of the new
        // HolderType.
        HolderType hType = HolderType.getEnumMember(enumStr);

        List<ACE> aces = upgradeACEs12102(h.getACEList());

        oracle.gridhome.repository.Holder holder = hFact.buildHolder(hType);

        holder.setCreator(creator);
        holder.setVersion(ver);
        holder.setCreationTime(date);
        holder.setACEList(aces);

        hFact.updateHolder(holder);
      }
      catch(ACEException | HolderException | RepositoryException e)
      {
        Trace.out("%s: %s", new Object[] { e.getClass().getSimpleName(), e.getMessage() });
        // Every entry starts with a line separator, so the combined message lists one failed
        // holder per line, e.g. "<sep>holderA: msg<sep>holderB: msg".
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

    // A single UPG_FAILED covering all failed holders is thrown only after the whole list has been
    // tried.
    if(err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Holder", err.toString());
    }
  }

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

    // Same rule as for holders: per-site errors are collected and the loop continues, and a
    // failure to fetch the sites aborts before any site is copied.
    for (oracle.gridhome.repository12102.Site s : sList)
    {
      try
      {
        Trace.out("  Site %s", s.toString());

        Version ver = s.getVersion();
        String creator = s.getCreator();
        Date date = s.getCreationTime();
        String name = s.getSiteName();
        String enumStr = s.getSiteType().toString();
        // Site types are matched by comparing the old enum's toString with the new SiteType member
        // names.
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

        oracle.gridhome.repository.Site site = sFact.buildSite(name);

        site.setCreator(creator);
        site.setVersion(ver);
        site.setCreationTime(date);

        // GHC sites are converted to NORHP sites; all others are RHP enabled
        if (sType == SiteType.GHC)
          site.setSiteType(SiteType.NORHP);
        else
        {
          // Only non-GHC sites get the RHP enabled flag; setIsRHPEnabled is never called for a
          // converted GHC site.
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

        sFact.updateSite(site);
      }
      catch(EntityNotExistsException | RepositoryException | SiteException e)
      {
        Trace.out("%s: %s", new Object[] { e.getClass().getSimpleName(), e.getMessage() });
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
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Site", err.toString());
    }
  }

  public static void copyRoles12102(oracle.gridhome.repository12102.RoleFactory oldRFact)
    throws RepositoryException
  {
    Trace.out("Copying roles");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12102.Role> rList = null;

    try
    {
      // A failure to read the old roles aborts before any role, including any placeholder, is
      // written.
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
        List<oracle.gridhome.repository.Role> pRoles = new ArrayList<oracle.gridhome.repository.Role>(oldPRoles.size());
        List<oracle.gridhome.repository.Role> roles = new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        List<oracle.gridhome.repository.Privilege> privs = new ArrayList<oracle.gridhome.repository.Privilege>(oldPrivs.size());
        String auxName;
        oracle.gridhome.repository.Role auxRole;
        // Parent and child roles are looked up by name in the new repository. A referenced role
        // that has not been copied yet is stored as an empty placeholder, so references resolve
        // whatever order fetchAllRoles returns. When that role is later reached in the outer loop,
        // buildRole and updateRole fill in its details.
        for(oracle.gridhome.repository12102.Role pR : oldPRoles)
        {
          auxName = pR.getRoleName();

          try
          {
            auxRole = rFact.fetchRole(auxName);
          }
          catch(EntityNotExistsException e)
          {
            // A placeholder stored here stays in the new repository even if the role that
            // referenced it later fails.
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
          // Privileges are matched by name: the old enum's toString must equal a member name of
          // the new Privilege.
          privs.add(oracle.gridhome.repository.Privilege.getEnumMember(enumStr));
        }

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
        err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
      }
      catch(oracle.gridhome.repository12102.StoreException e)
      {
        Trace.out("repository12102.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(r.toString()).append(": ").append(e.getMessage());
      }
    }

    // As with holders, one UPG_FAILED lists every failed role, one per line, after all roles have
    // been tried.
    if(err.length() > 0)
    {
      Trace.out("Throwing exception with concatenated errors");
      throw new RepositoryException(PrGrMsgID.UPG_FAILED, "Role", err.toString());
    }
  }

}
