package oracle.gridhome.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.gridhome.repository.ACE;
import oracle.gridhome.repository.ACEException;
import oracle.gridhome.repository.BaseImageType;
import oracle.gridhome.repository.EntityAlreadyExistsException;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.HolderException;
import oracle.gridhome.repository.HolderFactory;
import oracle.gridhome.repository.HolderType;
import oracle.gridhome.repository.ImageType;
import oracle.gridhome.repository.ImageTypeException;
import oracle.gridhome.repository.ImageTypeFactory;
import oracle.gridhome.repository.MoveDBState;
import oracle.gridhome.repository.MoveDBStateFactory;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RoleException;
import oracle.gridhome.repository.RoleFactory;
import oracle.gridhome.repository.SiteException;
import oracle.gridhome.repository.SiteFactory;
import oracle.gridhome.repository.SiteType;
import oracle.gridhome.repository.UserAction;
import oracle.gridhome.repository.UserActionException;
import oracle.gridhome.repository.UserActionFactory;
import oracle.gridhome.repository.UserActionOperationType;
import oracle.gridhome.repository12201.UserActionGetter;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.trace.Trace;

public class UpgradeDriver {

  private static HolderFactory hFact = null;

  private static SiteFactory sFact = null;

  private static RoleFactory rFact = null;

  private static ImageTypeFactory itFact = null;

  private static MoveDBStateFactory mdbsFact = null;

  private static UserActionFactory uaFact = null;

  public static void copyImageTypes12201(oracle.gridhome.repository12201.ImageTypeFactory oldITFact)
      throws RepositoryException
  {
    Trace.out("Copying image types");

    StringBuilder err = new StringBuilder("");
    List<oracle.gridhome.repository12201.ImageType> itList = null;

    // Fetch all ImageTypes from the 12.2.0.1 repository
    try {
      itList = oldITFact.fetchAllImageTypes();
    } catch (oracle.gridhome.repository12201.ImageTypeException | oracle.gridhome.repository12201.RepositoryException e) {
      // The cast relies on both caught exception types being StoreException subclasses. Failing to
      // fetch the list aborts the whole copy before any image type is written.
      Trace.out("%s: %s", e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage());
      throw new RepositoryException(((oracle.gridhome.repository12201.StoreException)e).getMessage());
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
          // If the old repository cannot give a base image type, base stays null. The new image
          // type then keeps whatever base type buildImageType gives it.
          String enumStr = it.getBaseImageType().toString();
          base = BaseImageType.getEnumMember(enumStr);
        } catch (oracle.gridhome.repository12201.ImageTypeException e) {
          base = null;
        }
        // The ACE list is converted by upgradeACEs12201. Its exceptions are handled by the catch
        // clauses below.
        List<ACE> aces = upgradeACEs12201(it.getACEList());
        List<UserActionGetter> oldUserActions = it.getUserActionList();
        List<UserAction> userActions = new ArrayList<UserAction>(oldUserActions.size());
        for (UserActionGetter ua : oldUserActions) {
          // User actions are looked up in the current repository, not created here. User actions
          // are expected to be copied before image types. A lookup failure is caught below and
          // recorded against this image type only.
          userActions.add(uaFact.fetchUserAction(ua.getUserActionName()));
        }

        // Build a new ImageType in the current repository
        ImageType imageType = itFact.buildImageType(name);
        imageType.setCreator(creator);
        imageType.setVersion(ver);
        imageType.setCreationTime(date);
        // Skip the setter when the old base type could not be read.
        if (base != null) {
          imageType.setBaseImageType(base);
        }
        imageType.setACEList(aces);
        imageType.setUserActionList(userActions);

        itFact.updateImageType(imageType);
      }
      catch (ACEException | EntityNotExistsException | ImageTypeException | UserActionException e) {
        // Failed to build a new ImageType in the current repository
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        // Each failure adds a line separator, the entity text, ": " and the message. For example,
        // two failed entities A and B give LINESEP + "A: m1" + LINESEP + "B: m2".
        err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.ImageTypeException e) {
        Trace.out("%s: %s", e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage());
        err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(((oracle.gridhome.repository12201.StoreException)e).getMessage());
      }
      catch (oracle.gridhome.repository12201.StoreException e) {
        // Failed to get ImageType parameters from the 12.2.0.1 repository
        Trace.out("repository12201.StoreException: %s", e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(it.toString()).append(": ").append(e.getMessage());
      }
    }

    // One RepositoryException carries every per-entity error of this kind. Entities that did not
    // fail have already been written by then. An empty old list leaves err empty, so nothing is
    // thrown.
    if (err.length() > 0) {
      Trace.out("Throwing exception with concatenated errors");
      throw (new RepositoryException(PrGrMsgID.UPG_FAILED, "ImageType", err.toString()));
    }
  }

  /**
   * Copies every move DB state field by field. Only InvalidArgsException from building the new
   * state and StoreException from reading the old one are recorded per state.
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
        // The text form of the old state serves both as the trace label and as the identifier of
        // the new state.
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
        // A null, empty or blank source working copy name is not copied, so the new state keeps
        // its default for that field.
        if (srcWC != null && !srcWC.trim().isEmpty()) {
          moveDBState.setSourceWorkingCopyName(srcWC);
        }
        moveDBState.setDstWC(destWC);
        moveDBState.setClusterName(cmdCluName);
        moveDBState.setTargetSite(tgtSite);
        // The database list is only set when it has at least one name. A null or empty list leaves
        // the new state's default in place.
        if (dbNames != null  && !dbNames.isEmpty()) {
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

        mdbsFact.updateMoveDBState(moveDBState);
      }
      catch (InvalidArgsException e) {
        // Failed to build a new mdbs in the current repository
        Trace.out("InvalidArgsException: %s", e.getMessage());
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
   * Copies user actions. The error policy is the same: a fetch failure aborts, and per-action
   * failures are collected and thrown together at the end.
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
      Trace.out("%s: %s", e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage());
      throw new RepositoryException(((oracle.gridhome.repository12201.StoreException)e).getMessage());
    }

    for (oracle.gridhome.repository12201.UserAction ua : uaList) {
      try {
        Trace.out("  User action %s", ua.toString());

        // Get the UserAction parameters
        Version ver = ua.getVersion();
        String creator = ua.getCreator();
        Date date = ua.getCreationTime();
        String name = ua.getUserActionName();
        // Old enum values are carried over by constant name. getEnumMember of the current enum
        // must accept each old constant's text.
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
        userAction.setPreOrPost(isPre);

        uaFact.updateUserAction(userAction);
      }
      catch (UserActionException e) {
        // Failed to build a new UserAction in the current repository
        Trace.out("UserActionException: %s", e.getMessage());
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
   * Copies holders. A holder is built from its type alone, with no name, then given the creator,
   * version, time and upgraded ACE list of the old holder.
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
      Trace.out("%s: %s", e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage());
      throw new RepositoryException(((oracle.gridhome.repository12201.StoreException)e).getMessage());
    }

    for (oracle.gridhome.repository12201.Holder h : hList) {
      try {
        Trace.out("  Holder %s", h.toString());

        // Get the Holder parameters
        Version ver = h.getVersion();
        String creator = h.getCreator();
        Date date = h.getCreationTime();
        // The holder type is converted by the name of the old enum constant.
        String enumStr = h.getHolderType().toString();
        HolderType hType = HolderType.getEnumMember(enumStr);
        List<ACE> aces = upgradeACEs12201(h.getACEList());

        // Build a new Holder in the current repository
        oracle.gridhome.repository.Holder holder = hFact.buildHolder(hType);
        holder.setCreator(creator);
        holder.setVersion(ver);
        holder.setCreationTime(date);
        holder.setACEList(aces);

        hFact.updateHolder(holder);
      }
      catch (ACEException | HolderException e) {
        // Failed to build a new Holder in the current repository
        Trace.out("%s: %s", e.getClass().getSimpleName(), e.getMessage());
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(e.getMessage());
      }
      catch (oracle.gridhome.repository12201.ACEException | oracle.gridhome.repository12201.HolderException e) {
        Trace.out("%s: %s", e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage());
        err.append(ResourceLiterals.LINESEP).append(h.toString()).append(": ").append(((oracle.gridhome.repository12201.StoreException)e).getMessage());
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
   * Copies sites with all their flags and connection details. The version is the only field with a
   * fallback when the read fails.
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
      Trace.out("%s: %s", e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage());
      throw new RepositoryException(((oracle.gridhome.repository12201.StoreException)e).getMessage());
    }

    for (oracle.gridhome.repository12201.Site s : sList) {
      try {
        Trace.out("  Site %s", s.toString());

        // Declared outside the try so the fallback branch can assign it as well.
        Version ver;
        // Get the site parameters
        try {
          ver = s.getVersion();
        } catch (oracle.gridhome.repository12201.StoreException e) {
          Trace.out("repository12201.StoreException: %s", e.getMessage());
          // Only a version read error whose message contains this code falls back to a fixed
          // 12.2.0.1.0 version. Any other StoreException is rethrown. The outer catch then records
          // it against this site, and no version is guessed.
          if (e.getMessage().contains("PRGR-109")) {
            Trace.out("Manually setting the version");
            ver = Version.getVersion("12.2.0.1.0");
          } else {
            // Rethrowing here skips the rest of this site. The StoreException handler of the
            // enclosing try catches it, so the error is recorded rather than ending the copy.
            throw e;
          }
        }
        String creator = s.getCreator();
        Date date = s.getCreationTime();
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
   * Copies roles. References between roles are resolved against the current repository, with
   * missing roles created on the fly.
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
      Trace.out("%s: %s", e.getClass(), ((oracle.gridhome.repository12201.StoreException)e).getMessage());
      throw new RepositoryException(((oracle.gridhome.repository12201.StoreException)e).getMessage());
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
            // A parent role that the current repository does not have yet is stored as a bare role
            // with only its name. When that role comes up in the outer loop, its full data is
            // written over the bare entry. The old roles can therefore be copied in any order.
            auxRole = rFact.fetchRole(pR.getRoleName());
          } catch (EntityNotExistsException e) {
            // The EntityAlreadyExistsException that storeRole may throw is caught by the outer
            // handlers. It is recorded against the role being copied.
            auxRole = rFact.buildRole(pR.getRoleName());
            rFact.storeRole(auxRole);
          }
          pRoles.add(auxRole);
        }

        // Fetch the roles contained in the current role, creating missing ones
        for (oracle.gridhome.repository12201.Role rl : oldRoles) {
          try {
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
          // Privileges are converted by the text of the old enum constant. This relies on the old
          // and current privilege enums using the same constant names.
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

        // The role may already exist as a bare entry stored while copying an earlier role. This
        // update writes creator, version, time, parent roles, child roles and privileges over it.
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

}
