package oracle.gridhome.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.gridhome.repository.ACE;
import oracle.gridhome.repository.ACEException;
import oracle.gridhome.repository.ACEFactory;
import oracle.gridhome.repository.ACEType;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.JobIdGeneratorException;
import oracle.gridhome.repository.JobSchedulerException;
import oracle.gridhome.repository.JobStatusException;
import oracle.gridhome.repository.JobStatusType;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.repository.RoleException;
import oracle.gridhome.repository.UserAction;
import oracle.gridhome.repository.UserActionException;
import oracle.gridhome.repository.UserActionOperationType;
import oracle.gridhome.repository18.JobIdGenerator;
import oracle.gridhome.repository18.JobScheduler;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Holds static factories for the current repository. Every copy method dereferences these fields,
 * so each must be assigned before the matching copy runs. aFact and rFact are also needed by
 * copyJobs18.
 */
public class UpgradeDriver
{
  // Current repository item factories
  private static ACEFactory aFact = null;
  private static oracle.gridhome.repository.RoleFactory rFact = null;
  private static oracle.gridhome.repository.MoveDBStateFactory mdbsFact = null;
  private static oracle.gridhome.repository.UserActionFactory uaFact = null;
  private static oracle.gridhome.repository.JobIdGeneratorFactory jigFact = null;
  private static oracle.gridhome.repository.JobSchedulerFactory jsFact = null;
  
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
      // If the fetch fails, nothing is copied. The error is rethrown at once with only its
      // message.
      Trace.out("%s: %s", new Object[]{e.getClass(), e.getMessage()});
      throw new oracle.gridhome.repository.RepositoryException(e.getMessage());
    }
    
    // Copy each old repository item to the new one
    for (oracle.gridhome.repository18.MoveDBState mdbs : mdbsList)
    {
      try
      {
        // The old item's toString() is used as the key of the new item, so the new entry keeps the
        // same identifier.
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
        // A blank or null source working copy is skipped, leaving the value that buildMoveDBState
        // gives. A non-blank value is stored untrimmed.
        if (srcWC != null && !srcWC.trim().isEmpty())
        {
          moveDBState.setSourceWorkingCopyName(srcWC);
        }
        moveDBState.setDstWC(destWC);
        moveDBState.setClusterName(cmdCluName);
        moveDBState.setTargetSite(tgtSite);
        // The database list is set only when it is non-empty.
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
        // The update writes the item. A caught failure here is recorded under the item's
        // identifier like any other per-item error.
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
    
    // All per-item failures are reported together in one exception, one per line, formatted as
    // "<id>: <message>". For example, two failed items give two lines. An empty buffer means every
    // item was copied.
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
      // Both caught types are cast to repository18 StoreException to read the message, so the cast
      // depends on both of them being StoreException subtypes.
      Trace.out("%s: %s", new Object[]{e.getClass(),
          ((oracle.gridhome.repository18.StoreException)e).getMessage()});
      throw new oracle.gridhome.repository.RepositoryException(
          ((oracle.gridhome.repository18.StoreException)e).getMessage());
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
        // Enum values cross repository versions by constant name, so the current enum must have a
        // member with the same name.
        String enumStr = ua.getOnError().toString();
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
        userAction.setPreOrPost(isPre);
        // Per-item errors from either repository version are recorded, and copying continues with
        // the next action.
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
        int id = jig.getId();
        Trace.out("  Job ID %s", new Object[]{Integer.valueOf(id)});
        String creator = jig.getCreator();
        Date date = jig.getCreationTime();
        int jobSeqNum = jig.getCurrentJobId();
        
        // Save old repository item data to the new one
        oracle.gridhome.repository.JobIdGenerator jobIDGenerator =
            jigFact.buildJobIdGenerator(id);
        jobIDGenerator.setCreator(creator);
        Trace.out("Manually setting the version");
        // The version is set to 18.0.0.0.0 instead of being read from the old generator, unlike
        // the other copy methods.
        jobIDGenerator.setVersion(Version.getVersion("18.0.0.0.0"));
        jobIDGenerator.setCreationTime(date);
        jobIDGenerator.setCurrentJobId(jobSeqNum);
        jigFact.updateJobIdGenerator(jobIDGenerator);
      }
      catch (ConfigurationException | JobIdGeneratorException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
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
        // ACE conversion happens before the new job is built, so an ACE error skips this job
        // without writing it.
        List<ACE> aces = upgradeACEs18(js.getACEList());
        List<oracle.gridhome.repository18.Role> oldRoles = js.getRoles();
        List<oracle.gridhome.repository.Role> roles =
            new ArrayList<oracle.gridhome.repository.Role>(oldRoles.size());
        for (oracle.gridhome.repository18.Role oldRole : oldRoles)
        {
          // Roles are not copied here. They are looked up by name in the current repository, so
          // they must already exist there before jobs are copied. A lookup failure is recorded
          // against this job only.
          roles.add(rFact.fetchRole(oldRole.getRoleName()));
        }
        String siteName = js.getSiteName();
        
        // Save old repository item data to the new one
        oracle.gridhome.repository.JobScheduler job = jsFact.buildJob(id);
        job.setCreator(creator);
        job.setVersion(ver);
        job.setCreationTime(date);
        job.setMethodName(mthdName);
        // A job left in TIMER_RUNNING is stored as SCHEDULED, and every other status string is
        // copied unchanged. For example, "TIMER_RUNNING" becomes SCHEDULED.toString(). A null
        // status would throw here, and that exception is not caught per job.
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
        // Execution is only ever disabled here, never explicitly enabled, so an enabled job keeps
        // whatever state buildJob gives it.
        if (disableJob)
        {
          job.disableExecution();
        }
        // The cast requires the old key/value list to be an ArrayList. A ClassCastException is not
        // caught per job and would end the whole copy.
        job.setKeyValueList((ArrayList<String>)attrs);
        job.setJobThreadId(threadID);
        job.setPeriodicJobResults(periodicJobResults);
        job.setACEList(aces);
        job.setRoles(roles);
        job.setSiteName(siteName);
        // An exception not listed in the catches below propagates out of the method, ending the
        // loop and skipping the final aggregated report.
        jsFact.updateJob(job);
      }
      catch (ACEException | EntityNotExistsException
             | JobSchedulerException | JobStatusException | RoleException e)
      {
        Trace.out("%s: %s", new Object[]{e.getClass().getSimpleName(), e.getMessage()});
        // Job errors are keyed by the numeric job id.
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
    List<ACE> aces = new ArrayList<ACE>(oldAces.size());
    for (oracle.gridhome.repository18.ACE oldAce : oldAces)
    {
      String enumStr = oldAce.getACEType().toString();
      // The type and each privilege map across by enum constant name, so the current enums must
      // contain the same names.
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
      
      // Each ACE is built fresh through aFact, which must be assigned before any job is copied.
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
    Trace.close();
    System.exit(status);
  }
}
