/*
 * Defines the set of diagnosis message keys, with each diagnosis written as four enum constants:
 * three plain keys for its description, cause and action text, then a composite key that links to
 * those three. The plain keys use the no-argument constructor, so they carry no links. The
 * composite uses the three-argument constructor and keeps references to the keys declared just
 * above it. A caller holding a composite reaches each part through getDescription, getCause and
 * getAction, and every key's ID field holds its constant name. All of this state is fixed once the
 * class is initialized.
 */
package oracle.cha.resources.diag;

/**
 * Constants are created in declaration order when the class is initialized, so each constant's
 * ordinal and its place in values() follow the order written here. Inserting a group anywhere but
 * the end shifts the ordinal of every later constant.
 */
public enum ChaDiagnosisMsgKey
{

  /**
   * Plain part key: it is declared without arguments, so its description, cause and action fields
   * stay null and its getters return null.
   */
  CHA_NODE_MEM_SWAP_DESC,
  CHA_NODE_MEM_SWAP_CAUSE,
  CHA_NODE_MEM_SWAP_ACTION,
  /**
   * Composite key for one diagnosis. Its arguments must name constants declared earlier, because
   * naming a later constant in an enum constant's arguments is an illegal forward reference and
   * will not compile. For example, moving CHA_NODE_MEM_SWAP above CHA_NODE_MEM_SWAP_ACTION breaks
   * the build.
   */
  CHA_NODE_MEM_SWAP (CHA_NODE_MEM_SWAP_DESC, CHA_NODE_MEM_SWAP_CAUSE,
                     CHA_NODE_MEM_SWAP_ACTION),

  CHA_NONDB_MEM_DESC,
  CHA_NONDB_MEM_CAUSE,
  CHA_NONDB_MEM_ACTION,
  CHA_NONDB_MEM (CHA_NONDB_MEM_DESC, CHA_NONDB_MEM_CAUSE,
                     CHA_NONDB_MEM_ACTION),

  CHA_APP_PGA_USE_DESC,
  CHA_APP_PGA_USE_CAUSE,
  CHA_APP_PGA_USE_ACTION,
  CHA_APP_PGA_USE (CHA_APP_PGA_USE_DESC, CHA_APP_PGA_USE_CAUSE,
                     CHA_APP_PGA_USE_ACTION),

  CHA_NODE_CPU_DESC,
  CHA_NODE_CPU_CAUSE,
  CHA_NODE_CPU_ACTION,
  /**
   * Same layout as every other group: the _DESC, _CAUSE and _ACTION constants come before the
   * composite and are passed in that order, matching the constructor's description, cause and
   * action parameters.
   */
  CHA_NODE_CPU (CHA_NODE_CPU_DESC, CHA_NODE_CPU_CAUSE, CHA_NODE_CPU_ACTION),

  CHA_SESS_PGAPROC_CUM_DESC,
  CHA_SESS_PGAPROC_CUM_CAUSE,
  CHA_SESS_PGAPROC_CUM_ACTION,
  CHA_SESS_PGAPROC_CUM (CHA_SESS_PGAPROC_CUM_DESC, CHA_SESS_PGAPROC_CUM_CAUSE, 
                        CHA_SESS_PGAPROC_CUM_ACTION), 

  CHA_GCS_DRM_DESC,
  CHA_GCS_DRM_CAUSE,
  CHA_GCS_DRM_ACTION,
  CHA_GCS_DRM (CHA_GCS_DRM_DESC, CHA_GCS_DRM_CAUSE, CHA_GCS_DRM_ACTION),

  CHA_GC_CLUSTER_RECONFIG_TIME_DESC,
  CHA_GC_CLUSTER_RECONFIG_TIME_CAUSE,
  CHA_GC_CLUSTER_RECONFIG_TIME_ACTION,
  CHA_GC_CLUSTER_RECONFIG_TIME (CHA_GC_CLUSTER_RECONFIG_TIME_DESC, 
                                CHA_GC_CLUSTER_RECONFIG_TIME_CAUSE,
                                CHA_GC_CLUSTER_RECONFIG_TIME_ACTION),

  CHA_PRIV_NW_PATH_DESC,
  CHA_PRIV_NW_PATH_CAUSE,
  CHA_PRIV_NW_PATH_ACTION,
  CHA_PRIV_NW_PATH (CHA_PRIV_NW_PATH_DESC, CHA_PRIV_NW_PATH_CAUSE,
                    CHA_PRIV_NW_PATH_ACTION),
  
  CHA_PRIV_IC_LOSS_DESC,
  CHA_PRIV_IC_LOSS_CAUSE,
  CHA_PRIV_IC_LOSS_ACTION,
  CHA_PRIV_IC_LOSS (CHA_PRIV_IC_LOSS_DESC, CHA_PRIV_IC_LOSS_CAUSE, 
                    CHA_PRIV_IC_LOSS_ACTION),
  
  CHA_PRIV_IC_DELAY_DESC,
  CHA_PRIV_IC_DELAY_CAUSE,
  CHA_PRIV_IC_DELAY_ACTION,
  CHA_PRIV_IC_DELAY (CHA_PRIV_IC_DELAY_DESC, CHA_PRIV_IC_DELAY_CAUSE, 
                     CHA_PRIV_IC_DELAY_ACTION),

  CHA_PRIV_IC_CONFIG_DESC,
  CHA_PRIV_IC_CONFIG_CAUSE,
  CHA_PRIV_IC_CONFIG_ACTION,
  CHA_PRIV_IC_CONFIG (CHA_PRIV_IC_CONFIG_DESC, CHA_PRIV_IC_CONFIG_CAUSE,
                      CHA_PRIV_IC_CONFIG_ACTION),

  CHA_NODE_CPU_GC_UTILIZATION_DESC,
  CHA_NODE_CPU_GC_UTILIZATION_CAUSE,
  CHA_NODE_CPU_GC_UTILIZATION_ACTION,
  CHA_NODE_CPU_GC_UTILIZATION (CHA_NODE_CPU_GC_UTILIZATION_DESC, 
                               CHA_NODE_CPU_GC_UTILIZATION_CAUSE, 
                               CHA_NODE_CPU_GC_UTILIZATION_ACTION), 

  CHA_GCS_BUSY_DESC,
  CHA_GCS_BUSY_CAUSE,
  CHA_GCS_BUSY_ACTION,
  CHA_GCS_BUSY (CHA_GCS_BUSY_DESC, CHA_GCS_BUSY_CAUSE, CHA_GCS_BUSY_ACTION),

  CHA_GCS_IC_DESC,
  CHA_GCS_IC_CAUSE,
  CHA_GCS_IC_ACTION,
  CHA_GCS_IC (CHA_GCS_IC_DESC, CHA_GCS_IC_CAUSE, CHA_GCS_IC_ACTION),

  CHA_GCS_PRIO_DESC,
  CHA_GCS_PRIO_CAUSE,
  CHA_GCS_PRIO_ACTION,
  CHA_GCS_PRIO (CHA_GCS_PRIO_DESC, CHA_GCS_PRIO_CAUSE, CHA_GCS_PRIO_ACTION),

  CHA_PRIV_NETWORK_MSGS_DESC,
  CHA_PRIV_NETWORK_MSGS_CAUSE,
  CHA_PRIV_NETWORK_MSGS_ACTION,
  CHA_PRIV_NETWORK_MSGS (CHA_PRIV_NETWORK_MSGS_DESC, 
                         CHA_PRIV_NETWORK_MSGS_CAUSE, 
                         CHA_PRIV_NETWORK_MSGS_ACTION), 

  CHA_PRIV_NETWORK_UTILIZATION_DESC,
  CHA_PRIV_NETWORK_UTILIZATION_CAUSE,
  CHA_PRIV_NETWORK_UTILIZATION_ACTION,
  CHA_PRIV_NETWORK_UTILIZATION (CHA_PRIV_NETWORK_UTILIZATION_DESC, 
                                CHA_PRIV_NETWORK_UTILIZATION_CAUSE, 
                                CHA_PRIV_NETWORK_UTILIZATION_ACTION), 
  /**
   * From here on, groups are not separated by blank lines, but each one still follows the pattern
   * of three part keys and then the composite.
   */
  CHA_GC_NIC_CONFIG_DESC,
  CHA_GC_NIC_CONFIG_CAUSE,
  CHA_GC_NIC_CONFIG_ACTION,
  CHA_GC_NIC_CONFIG (CHA_GC_NIC_CONFIG_DESC, CHA_GC_NIC_CONFIG_CAUSE,
                     CHA_GC_NIC_CONFIG_ACTION),

  CHA_GC_IPC_CONGESTION_DESC,
  CHA_GC_IPC_CONGESTION_CAUSE,
  CHA_GC_IPC_CONGESTION_ACTION,
  CHA_GC_IPC_CONGESTION (CHA_GC_IPC_CONGESTION_DESC, 
                         CHA_GC_IPC_CONGESTION_CAUSE, 
                         CHA_GC_IPC_CONGESTION_ACTION), 
  CHA_REDO_LOG_IO_PERFORMANCE_DESC, 
  CHA_REDO_LOG_IO_PERFORMANCE_CAUSE, 
  CHA_REDO_LOG_IO_PERFORMANCE_ACTION, 
  CHA_REDO_LOG_IO_PERFORMANCE (CHA_REDO_LOG_IO_PERFORMANCE_DESC, 
                               CHA_REDO_LOG_IO_PERFORMANCE_CAUSE, 
                               CHA_REDO_LOG_IO_PERFORMANCE_ACTION), 
  CHA_DBWR_CKPT_IO_COMPLETE_DESC, 
  CHA_DBWR_CKPT_IO_COMPLETE_CAUSE, 
  CHA_DBWR_CKPT_IO_COMPLETE_ACTION, 
  CHA_DBWR_CKPT_IO_COMPLETE (CHA_DBWR_CKPT_IO_COMPLETE_DESC, 
                             CHA_DBWR_CKPT_IO_COMPLETE_CAUSE, 
                             CHA_DBWR_CKPT_IO_COMPLETE_ACTION), 
  CHA_REDO_LOG_SIZE_DESC, 
  CHA_REDO_LOG_SIZE_CAUSE, 
  CHA_REDO_LOG_SIZE_ACTION, 
  CHA_REDO_LOG_SIZE (CHA_REDO_LOG_SIZE_DESC, CHA_REDO_LOG_SIZE_CAUSE, 
                     CHA_REDO_LOG_SIZE_ACTION), 
  CHA_FRA_PERF_DESC, 
  CHA_FRA_PERF_CAUSE, 
  CHA_FRA_PERF_ACTION, 
  CHA_FRA_PERF (CHA_FRA_PERF_DESC, CHA_FRA_PERF_CAUSE, CHA_FRA_PERF_ACTION), 
  CHA_FRA_SPACE_DESC, 
  CHA_FRA_SPACE_CAUSE, 
  CHA_FRA_SPACE_ACTION, 
  CHA_FRA_SPACE (CHA_FRA_SPACE_DESC, CHA_FRA_SPACE_CAUSE, 
                 CHA_FRA_SPACE_ACTION), 
  CHA_RVWR_IO_PERFORMANCE_DESC, 
  CHA_RVWR_IO_PERFORMANCE_CAUSE, 
  CHA_RVWR_IO_PERFORMANCE_ACTION, 
  CHA_RVWR_IO_PERFORMANCE (CHA_RVWR_IO_PERFORMANCE_DESC, 
                           CHA_RVWR_IO_PERFORMANCE_CAUSE, 
                           CHA_RVWR_IO_PERFORMANCE_ACTION), 
  CHA_CTRL_FILE_IO_PERF_DESC, 
  CHA_CTRL_FILE_IO_PERF_CAUSE, 
  CHA_CTRL_FILE_IO_PERF_ACTION, 
  CHA_CTRL_FILE_IO_PERF (CHA_CTRL_FILE_IO_PERF_DESC, 
                         CHA_CTRL_FILE_IO_PERF_CAUSE, 
                         CHA_CTRL_FILE_IO_PERF_ACTION), 
  CHA_DIRECT_READ_PERF_DESC, 
  CHA_DIRECT_READ_PERF_CAUSE, 
  CHA_DIRECT_READ_PERF_ACTION, 
  CHA_DIRECT_READ_PERF (CHA_DIRECT_READ_PERF_DESC, CHA_DIRECT_READ_PERF_CAUSE, 
                        CHA_DIRECT_READ_PERF_ACTION), 
  CHA_DIRECT_READ_THIS_DESC, 
  CHA_DIRECT_READ_THIS_CAUSE, 
  CHA_DIRECT_READ_THIS_ACTION, 
  CHA_DIRECT_READ_THIS (CHA_DIRECT_READ_THIS_DESC, 
                        CHA_DIRECT_READ_THIS_CAUSE, 
                        CHA_DIRECT_READ_THIS_ACTION), 
  CHA_CACHE_READ_DESC, 
  CHA_CACHE_READ_CAUSE, 
  CHA_CACHE_READ_ACTION, 
  CHA_CACHE_READ (CHA_CACHE_READ_DESC, CHA_CACHE_READ_CAUSE, 
                  CHA_CACHE_READ_ACTION), 
  CHA_CACHE_READ_THIS_DESC, 
  CHA_CACHE_READ_THIS_CAUSE, 
  CHA_CACHE_READ_THIS_ACTION, 
  CHA_CACHE_READ_THIS (CHA_CACHE_READ_THIS_DESC, CHA_CACHE_READ_THIS_CAUSE, 
                       CHA_CACHE_READ_THIS_ACTION), 
  CHA_TABLE_SCAN_ACTIVITY_DESC, 
  CHA_TABLE_SCAN_ACTIVITY_CAUSE, 
  CHA_TABLE_SCAN_ACTIVITY_ACTION, 
  CHA_TABLE_SCAN_ACTIVITY (CHA_TABLE_SCAN_ACTIVITY_DESC, 
                           CHA_TABLE_SCAN_ACTIVITY_CAUSE, 
                           CHA_TABLE_SCAN_ACTIVITY_ACTION), 
  CHA_TABLE_SCAN_THIS_DESC, 
  CHA_TABLE_SCAN_THIS_CAUSE, 
  CHA_TABLE_SCAN_THIS_ACTION, 
  CHA_TABLE_SCAN_THIS (CHA_TABLE_SCAN_THIS_DESC, CHA_TABLE_SCAN_THIS_CAUSE, 
                       CHA_TABLE_SCAN_THIS_ACTION), 
  CHA_RECO_READS_DESC, 
  CHA_RECO_READS_CAUSE, 
  CHA_RECO_READS_ACTION, 
  CHA_RECO_READS (CHA_RECO_READS_DESC, CHA_RECO_READS_CAUSE, 
                  CHA_RECO_READS_ACTION), 
  CHA_ASM_DISK_HEALTH_DESC, 
  CHA_ASM_DISK_HEALTH_CAUSE, 
  CHA_ASM_DISK_HEALTH_ACTION, 
  CHA_ASM_DISK_HEALTH (CHA_ASM_DISK_HEALTH_DESC, CHA_ASM_DISK_HEALTH_CAUSE, 
                       CHA_ASM_DISK_HEALTH_ACTION), 
  CHA_ASM_REMOTE_IO_DESC, 
  CHA_ASM_REMOTE_IO_CAUSE, 
  CHA_ASM_REMOTE_IO_ACTION, 
  CHA_ASM_REMOTE_IO (CHA_ASM_REMOTE_IO_DESC, CHA_ASM_REMOTE_IO_CAUSE, 
                     CHA_ASM_REMOTE_IO_ACTION), 
  CHA_ASM_STORAGE_QUEUE_DESC, 
  CHA_ASM_STORAGE_QUEUE_CAUSE, 
  CHA_ASM_STORAGE_QUEUE_ACTION, 
  CHA_ASM_STORAGE_QUEUE (CHA_ASM_STORAGE_QUEUE_DESC, 
                         CHA_ASM_STORAGE_QUEUE_CAUSE, 
                         CHA_ASM_STORAGE_QUEUE_ACTION), 
  CHA_LIB_CACHE_INVALIDATIONS_DESC, 
  CHA_LIB_CACHE_INVALIDATIONS_CAUSE, 
  CHA_LIB_CACHE_INVALIDATIONS_ACTION, 
  CHA_LIB_CACHE_INVALIDATIONS (CHA_LIB_CACHE_INVALIDATIONS_DESC, 
                               CHA_LIB_CACHE_INVALIDATIONS_CAUSE, 
                               CHA_LIB_CACHE_INVALIDATIONS_ACTION), 
  CHA_UNDO_SPACE_CONTENTION_DESC, 
  CHA_UNDO_SPACE_CONTENTION_CAUSE, 
  CHA_UNDO_SPACE_CONTENTION_ACTION, 
  CHA_UNDO_SPACE_CONTENTION (CHA_UNDO_SPACE_CONTENTION_DESC, 
                             CHA_UNDO_SPACE_CONTENTION_CAUSE, 
                             CHA_UNDO_SPACE_CONTENTION_ACTION), 
  CHA_RECO_CKPT_DESC, 
  CHA_RECO_CKPT_CAUSE, 
  CHA_RECO_CKPT_ACTION, 
  CHA_RECO_CKPT (CHA_RECO_CKPT_DESC, CHA_RECO_CKPT_CAUSE, 
                 CHA_RECO_CKPT_ACTION), 
  /**
   * CHA_DB_CPU and the CHA_DB_CPUCOUNT group that follows are separate diagnoses, each with its
   * own three part keys. A shared name prefix does not link constants; only constructor arguments
   * do.
   */
  CHA_DB_CPU_DESC, 
  CHA_DB_CPU_CAUSE, 
  CHA_DB_CPU_ACTION, 
  CHA_DB_CPU (CHA_DB_CPU_DESC, CHA_DB_CPU_CAUSE, CHA_DB_CPU_ACTION), 
  CHA_DB_CPUCOUNT_DESC, 
  CHA_DB_CPUCOUNT_CAUSE, 
  CHA_DB_CPUCOUNT_ACTION, 
  CHA_DB_CPUCOUNT (CHA_DB_CPUCOUNT_DESC, CHA_DB_CPUCOUNT_CAUSE, 
                   CHA_DB_CPUCOUNT_ACTION), 
  CHA_LOG_SYNC_HANG_DESC, 
  CHA_LOG_SYNC_HANG_CAUSE, 
  CHA_LOG_SYNC_HANG_ACTION, 
  CHA_LOG_SYNC_HANG (CHA_LOG_SYNC_HANG_DESC, CHA_LOG_SYNC_HANG_CAUSE, 
                     CHA_LOG_SYNC_HANG_ACTION), 
  CHA_LOG_SYNC_DESC, 
  CHA_LOG_SYNC_CAUSE, 
  CHA_LOG_SYNC_ACTION, 
  CHA_LOG_SYNC (CHA_LOG_SYNC_DESC, CHA_LOG_SYNC_CAUSE, 
                CHA_LOG_SYNC_ACTION), 
  CHA_GC_LOG_SYNC_DESC, 
  CHA_GC_LOG_SYNC_CAUSE, 
  CHA_GC_LOG_SYNC_ACTION, 
  CHA_GC_LOG_SYNC (CHA_GC_LOG_SYNC_DESC, CHA_GC_LOG_SYNC_CAUSE, 
                   CHA_GC_LOG_SYNC_ACTION), 
  CHA_GC_HANG_DESC, 
  CHA_GC_HANG_CAUSE, 
  CHA_GC_HANG_ACTION, 
  CHA_GC_HANG (CHA_GC_HANG_DESC, CHA_GC_HANG_CAUSE, 
               CHA_GC_HANG_ACTION), 
  CHA_CFENQ_HANG_DESC, 
  CHA_CFENQ_HANG_CAUSE, 
  CHA_CFENQ_HANG_ACTION, 
  CHA_CFENQ_HANG (CHA_CFENQ_HANG_DESC, CHA_CFENQ_HANG_CAUSE, 
                  CHA_CFENQ_HANG_ACTION), 
  CHA_DATADG_HANG_DESC, 
  CHA_DATADG_HANG_CAUSE, 
  CHA_DATADG_HANG_ACTION, 
  CHA_DATADG_HANG (CHA_DATADG_HANG_DESC, CHA_DATADG_HANG_CAUSE, 
                   CHA_DATADG_HANG_ACTION), 
  CHA_REDODG_HANG_DESC, 
  CHA_REDODG_HANG_CAUSE, 
  CHA_REDODG_HANG_ACTION, 
  CHA_REDODG_HANG (CHA_REDODG_HANG_DESC, CHA_REDODG_HANG_CAUSE, 
                   CHA_REDODG_HANG_ACTION),
  CHA_SESSION_RATE_WARN_DESC,
  CHA_SESSION_RATE_WARN_CAUSE,
  CHA_SESSION_RATE_WARN_ACTION,
  CHA_SESSION_RATE_WARN (CHA_SESSION_RATE_WARN_DESC,
                         CHA_SESSION_RATE_WARN_CAUSE,
                         CHA_SESSION_RATE_WARN_ACTION),
  /**
   * The spaces before the commas are only layout; these are still ordinary no-argument part keys.
   */
  CHA_MEM_RUL_DESC                    ,
  CHA_MEM_RUL_CAUSE                   ,
  CHA_MEM_RUL_ACTION                  ,
  CHA_MEM_RUL (CHA_MEM_RUL_DESC, 
            CHA_MEM_RUL_CAUSE, 
            CHA_MEM_RUL_ACTION), 
  CHA_PHYSICAL_WRITES_DESC            ,
  CHA_PHYSICAL_WRITES_CAUSE           ,
  CHA_PHYSICAL_WRITES_ACTION          ,
  /**
   * Argument position, not the name, decides which field gets which key. Swapping the second and
   * third arguments would make getCause return the action key, and it would still compile.
   */
  CHA_PHYSICAL_WRITES (CHA_PHYSICAL_WRITES_DESC, 
CHA_PHYSICAL_WRITES_CAUSE, 
CHA_PHYSICAL_WRITES_ACTION), 

  CHA_REDO_WRITES_DESC                ,
  CHA_REDO_WRITES_CAUSE               ,
  CHA_REDO_WRITES_ACTION              ,
  CHA_REDO_WRITES (CHA_REDO_WRITES_DESC, 
                   CHA_REDO_WRITES_CAUSE, 
                   CHA_REDO_WRITES_ACTION), 
  CHA_SMART_LOG_X_DESC                ,
  CHA_SMART_LOG_X_CAUSE               ,
  CHA_SMART_LOG_X_ACTION              ,
  CHA_SMART_LOG_X (CHA_SMART_LOG_X_DESC, 
                   CHA_SMART_LOG_X_CAUSE, 
                   CHA_SMART_LOG_X_ACTION), 
  CHA_FC_HIT_X_DESC                   ,
  CHA_FC_HIT_X_CAUSE                  ,
  CHA_FC_HIT_X_ACTION                 ,
  CHA_FC_HIT_X (CHA_FC_HIT_X_DESC, 
                CHA_FC_HIT_X_CAUSE, 
                CHA_FC_HIT_X_ACTION), 
  CHA_IOPS_HIGH_X_DESC                ,
  CHA_IOPS_HIGH_X_CAUSE               ,
  CHA_IOPS_HIGH_X_ACTION              ,
  CHA_IOPS_HIGH_X (CHA_IOPS_HIGH_X_DESC, 
                   CHA_IOPS_HIGH_X_CAUSE, 
                   CHA_IOPS_HIGH_X_ACTION), 
  CHA_WRITE_BACK_CACHE_PCT_X_DESC     ,
  CHA_WRITE_BACK_CACHE_PCT_X_CAUSE    ,
  CHA_WRITE_BACK_CACHE_PCT_X_ACTION   ,
  CHA_WRITE_BACK_CACHE_PCT_X (CHA_WRITE_BACK_CACHE_PCT_X_DESC, 
                              CHA_WRITE_BACK_CACHE_PCT_X_CAUSE, 
                              CHA_WRITE_BACK_CACHE_PCT_X_ACTION), 
  CHA_SMART_PASSTHROUGH_X_DESC        ,
  CHA_SMART_PASSTHROUGH_X_CAUSE       ,
  CHA_SMART_PASSTHROUGH_X_ACTION      ,
  /**
   * The semicolon after this composite ends the constant list. A new diagnosis group goes before
   * it, and the semicolon here then becomes a comma.
   */
  CHA_SMART_PASSTHROUGH_X (CHA_SMART_PASSTHROUGH_X_DESC,
                           CHA_SMART_PASSTHROUGH_X_CAUSE,
                           CHA_SMART_PASSTHROUGH_X_ACTION);


  /**
   * Set once per constant while that constant is being constructed. At that point name() already
   * returns the declared identifier, so ID equals name(); for example, CHA_GCS_DRM.ID is
   * "CHA_GCS_DRM".
   */
  String          ID     = this.name();
  
  /**
   * Link from a composite key to its description part; null on every part key.
   */
  private ChaDiagnosisMsgKey  description;
  /**
   * Link from a composite key to its cause part; null on every part key.
   */
  private ChaDiagnosisMsgKey  cause;
  /**
   * Link from a composite key to its action part; null on every part key.
   */
  private ChaDiagnosisMsgKey  action;
  
  /**
   * Used by every part key, meaning every constant declared without parentheses. It leaves the
   * three link fields at their default of null.
   */
  private ChaDiagnosisMsgKey () {
  }
  
  /**
   * Used only by the composite keys. It stores the three keys as given, without checking them, so
   * a composite's links are exactly the constants written in its declaration.
   */
  private ChaDiagnosisMsgKey (ChaDiagnosisMsgKey description,
                              ChaDiagnosisMsgKey cause,
                              ChaDiagnosisMsgKey action) {
    
    // Fields are assigned in parameter order, so the first argument always becomes the
    // description, the second the cause and the third the action.
    this.description = description;
    this.cause = cause;
    this.action = action;
  }
  
  /**
   * On a composite such as CHA_FRA_SPACE this returns CHA_FRA_SPACE_DESC. On a part key it returns
   * null, so callers must either check for null or call it only on composites.
   */
  public ChaDiagnosisMsgKey getDescription () 
  {
    return description;
  }
  
  /**
   * For CHA_GC_HANG this returns CHA_GC_HANG_CAUSE; on any _DESC, _CAUSE or _ACTION key it returns
   * null.
   */
  public ChaDiagnosisMsgKey getCause ()
  {
    return cause;
  }
  
  /**
   * For CHA_DB_CPUCOUNT this returns CHA_DB_CPUCOUNT_ACTION; on part keys it returns null, like
   * the other two getters.
   */
  public ChaDiagnosisMsgKey getAction ()
  {
    return action;
  }
}
