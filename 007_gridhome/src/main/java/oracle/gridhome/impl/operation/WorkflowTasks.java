/*
 * Defines the named phases of Gridhome workflows and the fixed phase sequences that callers run.
 * The nested enum ties each phase constant to a phase-name string, which its toString returns, and
 * it maps a string back to a constant without regard to case. The static arrays hold fixed,
 * ordered lists of phase names for image, directory and database operations.
 * getMigrationWorkflowTasks joins the smaller static lists into one migration workflow, choosing
 * lists by method name and two flags. Only the phase-name strings are shared; none of the code
 * keeps state that changes over time.
 */
package oracle.gridhome.impl.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.gridhome.resources.PrGzMsgID;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.nls.MessageBundleList;
import oracle.ops.mgmt.trace.Trace;

/**
 * Holds only static members and is never instantiated here; every field below is read-only after
 * class initialization.
 */
class WorkflowTasks {

    /*
    * List of Gridhome Workflow phases.
    */
   enum WorkflowDefinitions {
      /**
       * Each constant stores the phase name that toString returns, and every workflow array below
       * holds these strings rather than the constants. The string is often different from the
       * constant name, for example CHOWN_DIR_GIUSER gives "chownDir2GIUser".
       */
      CREATE_ACFS("createACFS"),
      CHOWN_DIR("chownDir"),
      CHOWN_DIR_GIUSER("chownDir2GIUser"),
      CREATE_DIR("createDir"),
      REMOVE_INVENTORY("removeInventory"),
      REMOVE_ACFS("removeACFS"),
      REMOVE_PRECHECK("removePreCheck"),
      EXPORT_PATH("exportFS"),
      VALIDATE_SRCHOME("validateSrcPath"),
      GET_CLUSTER_INFO("getClusterInfo"),
      GET_DB_INFO ("getDBInfo"),
      GET_HOME_INFO("getHomeInfo"),
      GET_USER_ID("getUserIDInfo"),
      GET_ZIP_SIZE("getZipSize"),
      GET_ZIP_OWNER("getZipOwner"),
      PULL_ZIP("pullZip"),
      UPDATE_IMAGE_ZIP("updateImageZip"),
      MOUNT("mount"),
      PULL_DIR("pullDir"),
      REMOTE_TRANSFER_DIR("transferDirOnRemoteNode"),
      REMOVE_DIR("removeDir"),
      REMOVE_EXPORTFS("removeExportFS"),
      START_EXPORTFS("startExportFS"),
      UNMOUNT("unmount"),

      /**
       * In this group each phase string matches its constant name exactly.
       */
      ZDU_CHECK_IF_SNAPABLE_DB("ZDU_CHECK_IF_SNAPABLE_DB"),
      ZDU_CHECK_IF_UPGRADABLE_DB("ZDU_CHECK_IF_UPGRADABLE_DB"),
      ZDU_PREUSERACTIONS("ZDU_PREUSERACTIONS"),
      ZDU_SET_SOURCE_DB_REQ ("ZDU_SET_SOURCE_DB_REQ"),
      ZDU_GEN_TNS1 ("ZDU_GEN_TNS1"),
      ZDU_SET_GG_SRC_DB ("ZDU_SET_GG_SRC_DB"),
      ZDU_CREATE_WALLETS("ZDU_CREATE_WALLETS"),
      ZDU_SNAP_DB("ZDU_SNAP_DB"),
      ZDU_SET_GG_SNAP_DB ("ZDU_SET_GG_SNAP_DB"),
      ZDU_STATUS_SRC_GG("ZDU_STATUS_SRC_GG"),
      ZDU_CREATE_SERVICES("ZDU_CREATE_SERVICES"),
      ZDU_SWITCH_OVER("ZDU_SWITCH_OVER"),
      ZDU_START_SERVICES("ZDU_START_SERVICES"),
      ZDU_DISABLE_SERVICES("ZDU_DISABLE_SERVICES"),
      ZDU_UPGRADE_DB("ZDU_UPGRADE_DB"),
      ZDU_SET_SOURCE_DB_REQ2 ("ZDU_SET_SOURCE_DB_REQ2"),
      ZDU_GEN_TNS2 ("ZDU_GEN_TNS2"),
      ZDU_SET_GG_PHASE2_UP_DB("ZDU_SET_GG_PHASE2_UP_DB"),
      ZDU_STATUS_DEST_GG("ZDU_STATUS_DEST_GG"),
      ZDU_ENABLE_SERVICES("ZDU_ENABLE_SERVICES"),
      ZDU_SWITCH_BACK("ZDU_SWITCH_BACK"),
      ZDU_DELETE_SNAP_DB("ZDU_DELETE_SNAP_DB"),
      ZDU_POSTUSERACTIONS("ZDU_POSTUSERACTIONS"),
      ZDU_SNAP_DB_PRE_USERACTIONS("ZDU_SNAP_DB_PRE_USERACTIONS"),
      ZDU_SNAP_DB_POST_USERACTIONS("ZDU_SNAP_DB_POST_USERACTIONS"),
      ZDU_DBUA_PRE_USERACTIONS("ZDU_DBUA_PRE_USERACTIONS"),
      ZDU_DBUA_POST_USERACTIONS("ZDU_DBUA_POST_USERACTIONS"),
      ZDU_SWITCHBACK_PRE_USERACTIONS("ZDU_SWITCHBACK_PRE_USERACTIONS"),
      ZDU_SWITCHBACK_POST_USERACTIONS("ZDU_SWITCHBACK_POST_USERACTIONS"),

      /**
       * The first five strings have no ZDM_ prefix. getMigrationWorkflowTasks compares its method
       * argument with the strings of ZDM_DG_OSS, ZDM_BACKUP_RESTORE_OSS and ZDM_DG_STORAGEPATH.
       */
      ZDM_DG_OSS("DG_OSS"),
      ZDM_BACKUP_RESTORE_OSS ("BACKUP_RESTORE_OSS"),
      ZDM_BACKUP_RESTORE_NFS("BACKUP_RESTORE_NFS"),
      ZDM_DG_ZDLRA ("DG_ZDLRA"),
      ZDM_DG_STORAGEPATH ("DG_STORAGEPATH"),
      ZDM_SETUP_SRC ("ZDM_SETUP_SRC"),
      ZDM_SETUP_TGT ("ZDM_SETUP_TGT"),
      ZDM_PREUSERACTIONS("ZDM_PREUSERACTIONS"),
      ZDM_PREUSERACTIONS_TGT("ZDM_PREUSERACTIONS_TGT"),
      ZDM_GET_SRC_INFO("ZDM_GET_SRC_INFO"),
      ZDM_GET_TGT_INFO ("ZDM_GET_TGT_INFO"),
      ZDM_OBC_INST_SRC("ZDM_OBC_INST_SRC"),
      ZDM_OBC_INST_TGT("ZDM_OBC_INST_TGT"),
      ZDM_GEN_RMAN_PASSWD("ZDM_GEN_RMAN_PASSWD"),
      ZDM_BACKUP_FULL_SRC("ZDM_BACKUP_FULL_SRC"),
      ZDM_BACKUP_INCREMENTAL_SRC("ZDM_BACKUP_INCREMENTAL_SRC"),
      ZDM_RESTORE_TARGET ("ZDM_RESTORE_TARGET"),
      ZDM_BACKUP_DIFFERENTIAL_SRC ("ZDM_BACKUP_DIFFERENTIAL_SRC"),
      ZDM_RECOVER_TARGET("ZDM_RECOVER_TARGET"),
      ZDM_OPENDB_TARGET("ZDM_OPENDB_TARGET"),
      /**
       * From here on, several strings differ from their constant names.
       * getEnumMember("ZDM_VALIDATE_TGT") returns ZDM_OSS_STANDBY_VAL_TGT, while
       * getEnumMember("ZDM_OSS_STANDBY_VAL_TGT") throws, because only the strings are compared.
       */
      ZDM_OSS_STANDBY_VAL_TGT("ZDM_VALIDATE_TGT"),
      ZDM_OSS_STANDBY_VAL_SRC ("ZDM_VALIDATE_SRC"),
      ZDM_OSS_STANDBY_SETUP_SRC ("ZDM_DISCOVER_SRC"),
      ZDM_STANDBY_COPYFILES("ZDM_COPYFILES"),
      ZDM_OSS_STANDBY_SETUP_TDE_TGT("ZDM_SETUP_TDE_TGT"),
      ZDM_OSS_STANDBY_SETUP_TGT ("ZDM_PREPARE_TGT"),
      ZDM_OSS_STANDBY_CLONE_TGT ("ZDM_CLONE_TGT"),
      ZDM_OSS_STANDBY_FINALIZE_SRC ("ZDM_CONFIGURE_DG_SRC"),
      ZDM_OSS_STANDBY_FINALIZE_TGT ("ZDM_FINALIZE_TGT"),
      ZDM_NONCDBTOPDB_CONVERSION("ZDM_NONCDBTOPDB_CONVERSION"),
      ZDM_NONCDBTOPDB_PRECHECK("ZDM_NONCDBTOPDB_PRECHECK"),
      ZDM_SWITCHOVER_SRC("ZDM_SWITCHOVER_SRC"),
      ZDM_SWITCHOVER_TGT("ZDM_SWITCHOVER_TGT"),
      ZDM_MANIFEST_TO_CLOUD ("ZDM_MANIFEST_TO_CLOUD"),
      ZDM_VALIDATE_TO_CLOUD ("ZDM_VALIDATE_TO_CLOUD"),
      ZDM_POSTUSERACTIONS("ZDM_POSTUSERACTIONS"),
      ZDM_POSTUSERACTIONS_TGT("ZDM_POSTUSERACTIONS_TGT"),
      ZDM_CLEANUP_SRC("ZDM_CLEANUP_SRC"),
      ZDM_CLEANUP_TGT("ZDM_CLEANUP_TGT"),
      ZDM_OSS_RESTORE_TGT ("ZDM_OSS_RESTORE_TGT"),
      ZDM_OSS_RECOVER_TGT ("ZDM_OSS_RECOVER_TGT"),

//remote Export file system
      CREATE_DIR_RHPBOOT("createDir_rhpboot"),
      /**
       * The rhpboot variants come in pairs with the plain phases above by adding the "_rhpboot"
       * suffix. DELETE_SNAP_RHPBOOT is the one that has no plain counterpart.
       */
      EXPORT_PATH_RHPBOOT("exportFS_rhpboot"),
      MOUNT_RHPBOOT("mount_rhpboot"),
      REMOVE_DIR_RHPBOOT("removeDir_rhpboot"),
      REMOVE_EXPORTFS_RHPBOOT("removeExportFS_rhpboot"),
      DELETE_SNAP_RHPBOOT("delete_snapshot_rhpboot"),
      START_EXPORTFS_RHPBOOT("startExportFS_rhpboot"),
      REMOTE_TRANSFER_DIR_RHPBOOT("transferDirOnRemoteNode_rhpboot"),
      UNMOUNT_RHPBOOT("unmount_rhpboot");



      /**
       * Set once by the constructor and never reassigned; it is the only per-constant state.
       */
      private String m_defn;
      WorkflowDefinitions (String defn){
         m_defn = defn;
      }

      /**
       * Returns the phase name, not the enum constant name. The arrays and lists below and the
       * string comparisons in getMigrationWorkflowTasks all depend on this.
       */
      @Override
      public String toString(){
         return m_defn;
      }

      /**
       * Returns workflow given workflow string
       * @param defn
       * @throws oracle.gridhome.impl.operation.OperationException
       */
      public static WorkflowDefinitions getEnumMember(String defn) throws OperationException{
          // Scans the constants in declaration order and returns the first one whose phase string
          // matches without regard to case, so "MOUNT" and "mount" both give MOUNT. A null defn
          // matches nothing, because equalsIgnoreCase(null) is false, so it reaches the exception
          // below.
          for(WorkflowDefinitions val : WorkflowTasks.WorkflowDefinitions.values()){
             if(val.toString().equalsIgnoreCase(defn)){
                return val;
             }
          }
             // Reached only when no phase string matched. The PHASE_NOT_EXIST message is built
             // with the rejected text as its argument.
             MessageBundle msgBundle = MessageBundle.getMessageBundle(
                    MessageBundleList.FacilityList.PrGz);
            throw new OperationException(
                    msgBundle.getMessage(PrGzMsgID.PHASE_NOT_EXIST, true, new Object[]{defn}));
        }

   }

   private static final String DG_OSS = "DG_OSS";
   private static final String BACKUP_RESTORE_OSS = "BACKUP_RESTORE_OSS";

   /**
    * Builds the ordered phase list for a migration. Eval runs stop after init and precheck; full
    * runs add install, backup, clone, switchover or standalone restore, an optional manifest,
    * conversion and post phases. For example, method "DG_OSS" with doManifest true and isEval
    * false gives 7+2+2+2+4+3+2+1+2+4 = 29 phases. Method "BACKUP_RESTORE_OSS" with doManifest
    * false gives 7+2+2+2+4+3+2+4 = 26. The static lists are declared later in the file, but class
    * initialization fills them before any call can run.
    */
   public static String[] getMigrationWorkflowTasks(String method,
                                                    boolean doManifest,
                                                    boolean isEval) throws OperationException {
      // A null method is rejected with an explicit PHASE_NOT_EXIST error naming "Method-null",
      // before any list is built.
      if(method == null){
         MessageBundle msgBundle = MessageBundle.getMessageBundle(
                 MessageBundleList.FacilityList.PrGz);
         throw new OperationException(
                msgBundle.getMessage(PrGzMsgID.PHASE_NOT_EXIST, true, new Object[]{"Method-null"}));
      }

      // These comparisons use case-sensitive equals, unlike getEnumMember, so "dg_oss" is not
      // treated as OSS. Any method other than the three strings tested here takes the default
      // path: no install phases, no backup phases, then standby clone and switchover.
      boolean isOSS = WorkflowDefinitions.ZDM_DG_OSS.toString().equals(method) || WorkflowDefinitions.ZDM_BACKUP_RESTORE_OSS.toString().equals(method) ;
      // A new ArrayList is needed because the static lists come from Arrays.asList, which gives
      // fixed-size lists. addAll copies their elements in, so the shared lists are never changed.
      List<String> defnList = new ArrayList<>();


      // initialize
      defnList.addAll(DATABASE_ZDM_INIT);
      // precheck
      defnList.addAll(DATABASE_ZDM_PRECHECK);


      // With isEval set, the result is only the 7 init phases and the 2 precheck phases (9 in
      // all), whatever the method and doManifest values are.
      if(!isEval) {
         if (isOSS) {
            defnList.addAll(DATABASE_ZDM_OSS_INSTALL);
         }
         /* Adding Backup for OSS and in case of using storage location */
         boolean isBackup = WorkflowDefinitions.ZDM_DG_STORAGEPATH.toString().equals(method);

         // Backup phases run for both OSS methods and for "DG_STORAGEPATH". They always come after
         // the OSS install phases when both apply.
         if(isOSS || isBackup){
            defnList.addAll(DATABASE_ZDM_BACKUP);
         }

         // Every full run prepares the clone, whatever the method.
         defnList.addAll(DATABASE_ZDM_CLONE_PREPARE);

         // Only "BACKUP_RESTORE_OSS" takes the standalone restore path. That path has no
         // switchover phases, while all other methods get the standby clone followed by
         // switchover.
         if(WorkflowDefinitions.ZDM_BACKUP_RESTORE_OSS.toString().equals(method))
            defnList.addAll(DATABASE_ZDM_CLONE_STANDALONE);
         else {
            defnList.addAll(DATABASE_ZDM_CLONE_STANDBY);
            defnList.addAll(DATABASE_ZDM_SWITCHOVER);
         }

         // The manifest phase is placed after the clone or switchover phases and before the
         // non-CDB to PDB conversion, and it is added only when doManifest is true.
         if(doManifest)
            defnList.add(WorkflowDefinitions.ZDM_MANIFEST_TO_CLOUD.toString());

         //Conversion
         defnList.addAll(DATABASE_ZDM_NONCDBTOPDB);
         //post
         defnList.addAll(DATABASE_ZDM_POST);
      }

      // Logs the final phase list in its ArrayList string form for tracing.
      Trace.out("Returning : " + defnList);

      // Returns a new array that the caller owns; changes to it do not reach the static lists.
      return defnList.toArray(new String[0]);
   };

   /**
    * The phases run in the order listed: validate the source home, collect home and user info,
    * create the ACFS, change ownership, pull the directory, then hand ownership to the GI user.
    */
   static final String[] IMPORT_REMOTE_IMAGE = {
      WorkflowDefinitions.VALIDATE_SRCHOME.toString(),
      WorkflowDefinitions.GET_HOME_INFO.toString(),
      WorkflowDefinitions.GET_USER_ID.toString(),
      WorkflowDefinitions.CREATE_ACFS.toString(),
      WorkflowDefinitions.CHOWN_DIR.toString(),
      WorkflowDefinitions.PULL_DIR.toString(),
      WorkflowDefinitions.CHOWN_DIR_GIUSER.toString()
   };

   /**
    * Holds the same first four phases as IMPORT_REMOTE_IMAGE but stops after CREATE_ACFS, with no
    * ownership or pull steps.
    */
   static final String[] REGISTER_REMOTE_DIR = {
      WorkflowDefinitions.VALIDATE_SRCHOME.toString(),
      WorkflowDefinitions.GET_HOME_INFO.toString(),
      WorkflowDefinitions.GET_USER_ID.toString(),
      WorkflowDefinitions.CREATE_ACFS.toString()
   };

   /**
    * Removes only the inventory entry after the precheck; unlike DELETE_IMAGE_DEFAULT it has no
    * REMOVE_ACFS step.
    */
   static final String[] UNREGISTER_IMAGE = {
      WorkflowDefinitions.REMOVE_PRECHECK.toString(),
      WorkflowDefinitions.REMOVE_INVENTORY.toString()
   };

   /**
    * The precheck runs first, then the ACFS is removed before the inventory entry.
    */
   static final String[] DELETE_IMAGE_DEFAULT = {
      WorkflowDefinitions.REMOVE_PRECHECK.toString(),
      WorkflowDefinitions.REMOVE_ACFS.toString(),
      WorkflowDefinitions.REMOVE_INVENTORY.toString()
   };

   /**
    * Matches DELETE_IMAGE_DEFAULT without the REMOVE_PRECHECK phase.
    */
   static final String[] SCHEDULE_DELETE_REPLIMAGE = {
      WorkflowDefinitions.REMOVE_ACFS.toString(),
      WorkflowDefinitions.REMOVE_INVENTORY.toString()
   };

   /**
    * Holds a single phase that removes the ACFS.
    */
   static final String[] REGISTER_CLEANUP_REMOTE_ZIP = {
      WorkflowDefinitions.REMOVE_ACFS.toString()
   };

   /**
    * Follows the same sequence as IMPORT_REMOTE_IMAGE, except that the zip size and owner phases
    * take the place of source-home validation and home info.
    */
   static final String[] IMPORT_REMOTE_ZIP = {
      WorkflowDefinitions.GET_ZIP_SIZE.toString(),
      WorkflowDefinitions.GET_ZIP_OWNER.toString(),
      WorkflowDefinitions.GET_USER_ID.toString(),
      WorkflowDefinitions.CREATE_ACFS.toString(),
      WorkflowDefinitions.CHOWN_DIR.toString(),
      WorkflowDefinitions.PULL_DIR.toString(),
      WorkflowDefinitions.CHOWN_DIR_GIUSER.toString()
   };

   /**
    * The setup phases (export, start export, create dir, mount) wrap PULL_ZIP. The teardown then
    * undoes them in reverse order: unmount, remove dir, remove export.
    */
   static final String[] PULLZIP_LOCALNODE_NOUSEREQ = {
           WorkflowDefinitions.EXPORT_PATH.toString(),
           WorkflowDefinitions.START_EXPORTFS.toString(),
           WorkflowDefinitions.CREATE_DIR.toString(),
           WorkflowDefinitions.MOUNT.toString(),
           WorkflowDefinitions.PULL_ZIP.toString(),
           WorkflowDefinitions.UNMOUNT.toString(),
           WorkflowDefinitions.REMOVE_DIR.toString(),
           WorkflowDefinitions.REMOVE_EXPORTFS.toString()
   };

   /**
    * Uses the same export and mount bracket as PULLZIP_LOCALNODE_NOUSEREQ, with
    * REMOTE_TRANSFER_DIR in place of PULL_ZIP.
    */
   static final String[] PULLDIR_LOCALNODE_NOUSEREQ = {
           WorkflowDefinitions.EXPORT_PATH.toString(),
           WorkflowDefinitions.START_EXPORTFS.toString(),
           WorkflowDefinitions.CREATE_DIR.toString(),
           WorkflowDefinitions.MOUNT.toString(),
           WorkflowDefinitions.REMOTE_TRANSFER_DIR.toString(),
           WorkflowDefinitions.UNMOUNT.toString(),
           WorkflowDefinitions.REMOVE_DIR.toString(),
           WorkflowDefinitions.REMOVE_EXPORTFS.toString()
   };

   /**
    * Each setup and teardown phase runs first in its plain form and then in its rhpboot form. The
    * transfer step in the middle uses only the rhpboot variant.
    */
   static final String[] PULLDIR_LOCALNODE_NOUSEREQ_RHPBOOT = {
           WorkflowDefinitions.EXPORT_PATH.toString(),
           WorkflowDefinitions.EXPORT_PATH_RHPBOOT.toString(),
           WorkflowDefinitions.START_EXPORTFS.toString(),
           WorkflowDefinitions.START_EXPORTFS_RHPBOOT.toString(),
           WorkflowDefinitions.CREATE_DIR.toString(),
           WorkflowDefinitions.CREATE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.MOUNT.toString(),
           WorkflowDefinitions.MOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.REMOTE_TRANSFER_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.UNMOUNT.toString(),
           WorkflowDefinitions.UNMOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_DIR.toString(),
           WorkflowDefinitions.REMOVE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_EXPORTFS.toString(),
           WorkflowDefinitions.REMOVE_EXPORTFS_RHPBOOT.toString()
   };

   /**
    * The whole database upgrade flow sits inside the rhpboot export and mount bracket.
    * ZDU_STATUS_SRC_GG and ZDU_START_SERVICES each appear twice, so a phase name can repeat within
    * one sequence. The sequence ends with DELETE_SNAP_RHPBOOT after the export is removed.
    */
   static final String[] DATABASE_ZDU = {
           WorkflowDefinitions.EXPORT_PATH_RHPBOOT.toString(),
           WorkflowDefinitions.START_EXPORTFS_RHPBOOT.toString(),
           WorkflowDefinitions.CREATE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.MOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.GET_CLUSTER_INFO.toString(),
           WorkflowDefinitions.GET_DB_INFO.toString(),
           WorkflowDefinitions.ZDU_CHECK_IF_SNAPABLE_DB.toString(),
           WorkflowDefinitions.ZDU_CHECK_IF_UPGRADABLE_DB.toString(),
           WorkflowDefinitions.ZDU_PREUSERACTIONS.toString(),
           WorkflowDefinitions.ZDU_SET_SOURCE_DB_REQ.toString(),
           WorkflowDefinitions.ZDU_GEN_TNS1.toString(),
           WorkflowDefinitions.ZDU_SET_GG_SRC_DB.toString(),
           WorkflowDefinitions.ZDU_CREATE_WALLETS.toString(),
           WorkflowDefinitions.ZDU_SNAP_DB_PRE_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_SNAP_DB.toString(),
           WorkflowDefinitions.ZDU_SET_GG_SNAP_DB.toString(),
           WorkflowDefinitions.ZDU_STATUS_SRC_GG.toString(),
           WorkflowDefinitions.ZDU_CREATE_SERVICES.toString(),
           WorkflowDefinitions.ZDU_SNAP_DB_POST_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_SWITCH_OVER.toString(),
           WorkflowDefinitions.ZDU_START_SERVICES.toString(),
           WorkflowDefinitions.ZDU_DISABLE_SERVICES.toString(),
           WorkflowDefinitions.ZDU_DBUA_PRE_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_UPGRADE_DB.toString(),
           WorkflowDefinitions.ZDU_DBUA_POST_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_SET_SOURCE_DB_REQ2.toString(),
           WorkflowDefinitions.ZDU_GEN_TNS2.toString(),
           WorkflowDefinitions.ZDU_SET_GG_PHASE2_UP_DB.toString(),
           WorkflowDefinitions.ZDU_STATUS_SRC_GG.toString(),
           WorkflowDefinitions.ZDU_STATUS_DEST_GG.toString(),
           WorkflowDefinitions.ZDU_ENABLE_SERVICES.toString(),
           WorkflowDefinitions.ZDU_SWITCHBACK_PRE_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_SWITCH_BACK.toString(),
           WorkflowDefinitions.ZDU_START_SERVICES.toString(),
           WorkflowDefinitions.ZDU_SWITCHBACK_POST_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_DELETE_SNAP_DB.toString(),
           WorkflowDefinitions.ZDU_POSTUSERACTIONS.toString(),
           WorkflowDefinitions.UNMOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_EXPORTFS_RHPBOOT.toString(),
           WorkflowDefinitions.DELETE_SNAP_RHPBOOT.toString()
   };

   /**
    * Keeps the same mount bracket, info and check phases, wallets, snapshot, service creation and
    * upgrade as DATABASE_ZDU. It leaves out the source-request, TNS, GG, switchover, switchback
    * and service start, disable and enable phases.
    */
   static final String[] DATABASE_ZDU_TLS = {
           WorkflowDefinitions.EXPORT_PATH_RHPBOOT.toString(),
           WorkflowDefinitions.START_EXPORTFS_RHPBOOT.toString(),
           WorkflowDefinitions.CREATE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.MOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.GET_CLUSTER_INFO.toString(),
           WorkflowDefinitions.GET_DB_INFO.toString(),
           WorkflowDefinitions.ZDU_CHECK_IF_SNAPABLE_DB.toString(),
           WorkflowDefinitions.ZDU_CHECK_IF_UPGRADABLE_DB.toString(),
           WorkflowDefinitions.ZDU_PREUSERACTIONS.toString(),
           WorkflowDefinitions.ZDU_CREATE_WALLETS.toString(),
           WorkflowDefinitions.ZDU_SNAP_DB_PRE_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_SNAP_DB.toString(),
           WorkflowDefinitions.ZDU_CREATE_SERVICES.toString(),
           WorkflowDefinitions.ZDU_SNAP_DB_POST_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_DBUA_PRE_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_UPGRADE_DB.toString(),
           WorkflowDefinitions.ZDU_DBUA_POST_USERACTIONS.toString(),
           WorkflowDefinitions.ZDU_DELETE_SNAP_DB.toString(),
           WorkflowDefinitions.ZDU_POSTUSERACTIONS.toString(),
           WorkflowDefinitions.UNMOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_EXPORTFS_RHPBOOT.toString(),
           WorkflowDefinitions.DELETE_SNAP_RHPBOOT.toString()
   };

   /**
    * Holds only the mount bracket, the cluster and database info phases and the two eligibility
    * checks, so nothing changes the database.
    */
   static final String[] DATABASE_ZDU_EVAL = {
           WorkflowDefinitions.EXPORT_PATH_RHPBOOT.toString(),
           WorkflowDefinitions.START_EXPORTFS_RHPBOOT.toString(),
           WorkflowDefinitions.CREATE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.MOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.GET_CLUSTER_INFO.toString(),
           WorkflowDefinitions.GET_DB_INFO.toString(),
           WorkflowDefinitions.ZDU_CHECK_IF_SNAPABLE_DB.toString(),
           WorkflowDefinitions.ZDU_CHECK_IF_UPGRADABLE_DB.toString(),
           WorkflowDefinitions.UNMOUNT_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_DIR_RHPBOOT.toString(),
           WorkflowDefinitions.REMOVE_EXPORTFS_RHPBOOT.toString(),
           WorkflowDefinitions.DELETE_SNAP_RHPBOOT.toString()
   };
   /**
    * Gives a flat migration sequence in which setup comes before source and target info. In
    * DATABASE_ZDM_INIT the info phases come first instead.
    */
   static final String[] DATABASE_ZDM_1 = {
           WorkflowDefinitions.ZDM_SETUP_SRC.toString(),
           WorkflowDefinitions.ZDM_SETUP_TGT.toString(),
           WorkflowDefinitions.ZDM_GET_SRC_INFO.toString(),
           WorkflowDefinitions.ZDM_GET_TGT_INFO.toString(),
           WorkflowDefinitions.ZDM_PREUSERACTIONS.toString(),
           WorkflowDefinitions.ZDM_OBC_INST_SRC.toString(),
           WorkflowDefinitions.ZDM_OBC_INST_TGT.toString(),
           WorkflowDefinitions.ZDM_GEN_RMAN_PASSWD.toString(),
           WorkflowDefinitions.ZDM_BACKUP_FULL_SRC.toString(),
           WorkflowDefinitions.ZDM_BACKUP_INCREMENTAL_SRC.toString(),
           WorkflowDefinitions.ZDM_RESTORE_TARGET.toString(),
           WorkflowDefinitions.ZDM_BACKUP_DIFFERENTIAL_SRC.toString(),
           WorkflowDefinitions.ZDM_RECOVER_TARGET.toString(),
           WorkflowDefinitions.ZDM_OPENDB_TARGET.toString(),
           WorkflowDefinitions.ZDM_SWITCHOVER_SRC.toString(),
           WorkflowDefinitions.ZDM_SWITCHOVER_TGT.toString(),
           WorkflowDefinitions.ZDM_POSTUSERACTIONS.toString(),
           WorkflowDefinitions.ZDM_CLEANUP_SRC.toString(),
           WorkflowDefinitions.ZDM_CLEANUP_TGT.toString()
   };

   /**
    * Like every List field below, this one comes from Arrays.asList and is fixed-size;
    * getMigrationWorkflowTasks only reads it, copying it with addAll. Source and target info are
    * gathered first, then setup, the RMAN password and pre-user actions for source and target.
    */
   static final List<String> DATABASE_ZDM_INIT = Arrays.asList(
           WorkflowDefinitions.ZDM_GET_SRC_INFO.toString(),
           WorkflowDefinitions.ZDM_GET_TGT_INFO.toString(),
           WorkflowDefinitions.ZDM_SETUP_SRC.toString(),
           WorkflowDefinitions.ZDM_SETUP_TGT.toString(),
           WorkflowDefinitions.ZDM_GEN_RMAN_PASSWD.toString(),
           WorkflowDefinitions.ZDM_PREUSERACTIONS.toString(),
           WorkflowDefinitions.ZDM_PREUSERACTIONS_TGT.toString()
   );

   /**
    * Added only for the two OSS methods, and always before the backup phases.
    */
   static final List<String> DATABASE_ZDM_OSS_INSTALL = Arrays.asList(
           WorkflowDefinitions.ZDM_OBC_INST_SRC.toString(),
           WorkflowDefinitions.ZDM_OBC_INST_TGT.toString()
   );
   /**
    * A full source backup is followed by an incremental one; the differential backup belongs to
    * DATABASE_ZDM_CLONE_STANDALONE instead.
    */
   static final List<String> DATABASE_ZDM_BACKUP = Arrays.asList(
           WorkflowDefinitions.ZDM_BACKUP_FULL_SRC.toString(),
           WorkflowDefinitions.ZDM_BACKUP_INCREMENTAL_SRC.toString()
   );
   /**
    * Source validation runs before target validation. Their phase strings are "ZDM_VALIDATE_SRC"
    * and "ZDM_VALIDATE_TGT", not the constant names.
    */
   static final List<String> DATABASE_ZDM_PRECHECK = Arrays.asList(
           WorkflowDefinitions.ZDM_OSS_STANDBY_VAL_SRC.toString(),
           WorkflowDefinitions.ZDM_OSS_STANDBY_VAL_TGT.toString()
   );
   /**
    * The phases run as discover source, copy files, set up TDE on the target, then prepare the
    * target. Every non-eval run includes them.
    */
   static final List<String> DATABASE_ZDM_CLONE_PREPARE = Arrays.asList(
           WorkflowDefinitions.ZDM_OSS_STANDBY_SETUP_SRC.toString(),
           WorkflowDefinitions.ZDM_STANDBY_COPYFILES.toString(),
           WorkflowDefinitions.ZDM_OSS_STANDBY_SETUP_TDE_TGT.toString(),
           WorkflowDefinitions.ZDM_OSS_STANDBY_SETUP_TGT.toString()
   );

   /**
    * The target is cloned and finalized before Data Guard is configured on the source.
    */
   static final List<String> DATABASE_ZDM_CLONE_STANDBY = Arrays.asList(
           WorkflowDefinitions.ZDM_OSS_STANDBY_CLONE_TGT.toString(),
           WorkflowDefinitions.ZDM_OSS_STANDBY_FINALIZE_TGT.toString(),
           WorkflowDefinitions.ZDM_OSS_STANDBY_FINALIZE_SRC.toString()
   );
   /**
    * The precheck must come before the conversion phase.
    */
   static final List<String> DATABASE_ZDM_NONCDBTOPDB = Arrays.asList(
           WorkflowDefinitions.ZDM_NONCDBTOPDB_PRECHECK.toString(),
           WorkflowDefinitions.ZDM_NONCDBTOPDB_CONVERSION.toString()
   );

   /**
    * The differential source backup is placed between the target restore and the target recover.
    */
   static final List<String> DATABASE_ZDM_CLONE_STANDALONE = Arrays.asList(
           WorkflowDefinitions.ZDM_OSS_RESTORE_TGT.toString(),
           WorkflowDefinitions.ZDM_BACKUP_DIFFERENTIAL_SRC.toString(),
           WorkflowDefinitions.ZDM_OSS_RECOVER_TGT.toString()
   );
   /**
    * The source switchover runs before the target switchover; the standalone path never includes
    * these phases.
    */
   static final List<String> DATABASE_ZDM_SWITCHOVER =  Arrays.asList(
                                                                   WorkflowDefinitions.ZDM_SWITCHOVER_SRC.toString(),
                                                                   WorkflowDefinitions.ZDM_SWITCHOVER_TGT.toString()
   );


   /**
    * Post-user actions for source and target run first, then the source and target cleanup, which
    * ends every full migration workflow.
    */
   static final List<String> DATABASE_ZDM_POST = Arrays.asList(
           WorkflowDefinitions.ZDM_POSTUSERACTIONS.toString(),
           WorkflowDefinitions.ZDM_POSTUSERACTIONS_TGT.toString(),
           WorkflowDefinitions.ZDM_CLEANUP_SRC.toString(),
           WorkflowDefinitions.ZDM_CLEANUP_TGT.toString()
   );

}
