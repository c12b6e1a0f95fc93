/*
 * Holds the English text that the Cluster Health Advisor shows for each diagnosis, as a single
 * lookup table from message keys to strings. Each diagnosis has four rows: a short title, then a
 * description, a cause and a recommended action. Their keys come from the `.ID` members of the
 * statically imported `ChaDiagnosisMsgKey` constants. `ResourceBundle.getBundle` loads the class
 * under its fully qualified name. The inherited `ListResourceBundle` lookup methods then call
 * `getContents`, build a key-to-value map from the table, and answer `getString` requests from
 * that map.
 */
package oracle.cha.resources.diag;

import java.util.ListResourceBundle;

import static oracle.cha.resources.diag.ChaDiagnosisMsgKey.*;

/**
 * As a `ListResourceBundle` subclass, this class only has to provide the key/value table. Key
 * lookup, caching and fallback to a parent bundle come from the `java.util.ResourceBundle`
 * machinery. Because the class name has no locale suffix, it is the base bundle for its name.
 * Locales that have no more specific bundle class fall back to these strings.
 */
public class ChaDiagnosisMsg extends ListResourceBundle
{
  /**
   * `ListResourceBundle` calls this the first time a key is looked up on an instance. It copies
   * every pair into a map, so the table is read once per bundle instance, not on every `getString`
   * call. If any key or value in the table is null, that first lookup throws
   * `NullPointerException`. If a key appears twice, the later row replaces the earlier one in the
   * map.
   */
  @Override
  public Object[][] getContents()
  {
    // Returns the shared static table itself, not a copy, so every instance of this bundle sees
    // the same rows. The static field is initialised when the class is initialised, which happens
    // before any instance can call this method. Declaring the field below the method therefore
    // does not leave it null here.
    return contents;
  }

  /**
   * Each inner array is one pair: the key in column 0 and the message text in column 1.
   * `ListResourceBundle` casts column 0 to `String`, so each `.ID` used here must be a string for
   * lookups to work. Rows for one diagnosis are grouped as base key, `_DESC`, `_CAUSE` and
   * `_ACTION`. For example, `getString(CHA_NODE_CPU.ID)` yields "Host CPU Utilization", and
   * `getString(CHA_NODE_CPU_ACTION.ID)` yields the three-sentence action text. Texts built with
   * `+` are compile-time constants, so each becomes one string. Some rows end with a comma after
   * the text. Java allows this trailing comma in an array initialiser, and those rows still hold
   * exactly two elements. The section banners inside the table are only comments. Row order does
   * not affect lookup, because the pairs go into a map.
   */
  private static final Object[][] contents =
  {

    // Begin resource bundle string


    /////////////////////////////////////////////////////////
    // Node resources
    /////////////////////////////////////////////////////////
    { CHA_NODE_MEM_SWAP.ID,              "Host Memory Swapping" }, 
    { CHA_NODE_MEM_SWAP_DESC.ID,         "CHA detected that there is not enough free memory on this server and memory swapping has started. " +
    		                                                         "The performance of databases on other nodes in this cluster will be affected severely. An instance eviction is likely if swapping continues." }, 
    { CHA_NODE_MEM_SWAP_CAUSE.ID,        "The Cluster Health Advisor (CHA) detected that there was no more free memory because the memory requirements of processes increased." }, 
    { CHA_NODE_MEM_SWAP_ACTION.ID,       "Stop database services on this server, or shut down less important database instances. Redirect the applications to the available healthy servers. " +
    		                                                         "Check the CHA diagnostics for the health of the other servers and databases. Add servers if more memory is required. " +
    		                                                         "Ensure that Huge Pages are correctly configured and used." },

    { CHA_NONDB_MEM.ID,                  "Host Memory Consumption" },
    { CHA_NONDB_MEM_DESC.ID,             "The Cluster Health Advisor (CHA) detected that more memory than expected is consumed on this server." }, 
    { CHA_NONDB_MEM_CAUSE.ID,            "CHA detected an increase in host memory utilization because the number of databases processes on this server probably increased." },
    { CHA_NONDB_MEM_ACTION.ID,           "Validate the CHA memory findings for all databases on this node." },

    { CHA_APP_PGA_USE.ID,                "DB Session PGA Memory Consumption" },
    { CHA_APP_PGA_USE_DESC.ID,           "The Cluster Health Advisor (CHA) detected that more memory than expected was consumed on this server." }, 
    { CHA_APP_PGA_USE_CAUSE.ID, "The increase in memory utilization was caused by an increase in PGA memory by this database instance." },
    { CHA_APP_PGA_USE_ACTION.ID, "Limit the size of the program global area by setting the PGA aggregate target to contain the session memory growth. Review the Database Advisories for advice on issues related to PGA memory and cursor handling."
},

    { CHA_NODE_CPU.ID,                   "Host CPU Utilization" },
    { CHA_NODE_CPU_DESC.ID,              "CHA detected larger than expected CPU utilization on this node. The available CPU resource may not be sufficient to support application failover or relocation of databases to this node." },
    { CHA_NODE_CPU_CAUSE.ID,             "The Cluster Health Advisor (CHA) detected an unexpected increase in CPU utilization by databases or applications on this node." },
    { CHA_NODE_CPU_ACTION.ID,            "Identify CPU intensive processes and databases by reviewing Cluster Health Monitoring (CHM) data. " +
    		                                                          "Relocate databases to less busy machines, or limit the number of connections to databases on this node. " +
    		                                                          "Add nodes if more resources are required." },

     { CHA_SESS_PGAPROC_CUM.ID, "DB Session Memory Consumption" },
    { CHA_SESS_PGAPROC_CUM_DESC.ID, "The Cluster Health Advisor (CHA) detected that more memory than expected was consumed on this server." },
    { CHA_SESS_PGAPROC_CUM_CAUSE.ID, "The increase in memory utilization was caused by an increase in the number of sessions in this database instance." },
    { CHA_SESS_PGAPROC_CUM_ACTION.ID, "Restrict access to this instance or rebalance connections to the available healthy instances on other nodes. Ensure that Huge Pages are configured and used." },

/////////////////////////////////////////////////////////
// Private  Interconnect / Cluster resources
/////////////////////////////////////////////////////////
    { CHA_GCS_DRM.ID,                    "DB Global Cache Dynamic Remastering" },
    { CHA_GCS_DRM_DESC.ID,               "CHA detected that the impact of Dynamic Resource Remastering (DRM) on performance was higher than expected." },
    { CHA_GCS_DRM_CAUSE.ID,              "The Cluster Health Advisor (CHA) detected that DRM operations had an abnormally large impact on performance." },
    { CHA_GCS_DRM_ACTION.ID,             "Increase the DRM policy activation interval (policy time) to reduce the frequency of DRM operations and increase " +
    		                                                          "the number of Global Cache Server (GCS) processes to speed up the transfer of resource mastership." },
    
    { CHA_GC_LOG_SYNC.ID,                "Log Sync for Global Cache" },
    { CHA_GC_LOG_SYNC_DESC.ID,           "The Cluster Health Advisor (CHA) detected slower Global Cache block reads than expected." },
    { CHA_GC_LOG_SYNC_CAUSE.ID,          "The Global Cache block reads were slower than expected because of slower redo log syncs than expected on other instances of this database." },
    { CHA_GC_LOG_SYNC_ACTION.ID,         "Use SQL Monitoring for the time at which the issue occurred and look for SQL with high Global Cache waits. Consult the advisories of the Automatic Workload Repository for tuning advice for the SQL with high Global Cache contention. " +
    		                                                          "Move the redo logs of this database to the faster devices. Separate the redo log I/O from other database I/Os." },

    { CHA_GC_CLUSTER_RECONFIG_TIME.ID,           "Database Cluster Reconfiguration" },
    { CHA_GC_CLUSTER_RECONFIG_TIME_DESC.ID,      "The Cluster Health Advisor (CHA) detected that an application was delayed by a cache reconfiguration." },
    { CHA_GC_CLUSTER_RECONFIG_TIME_CAUSE.ID,     "The reconfiguration of the global buffer cache took longer than expected because the application was using a large buffer cache." },
    { CHA_GC_CLUSTER_RECONFIG_TIME_ACTION.ID,    "Increase the number of GCS server processes to speed up the reconfiguration." },

    { CHA_PRIV_NW_PATH.ID,                  "Private Network Traffic" },
    { CHA_PRIV_NW_PATH_DESC.ID,             "The Cluster Health Advisor (CHA) detected an abrupt, significant decrease in message traffic on the Cluster Interconnect." },
    { CHA_PRIV_NW_PATH_CAUSE.ID,            "The decrease in traffic on the private interconnect was probably caused by a problem with the underlying network." },
    { CHA_PRIV_NW_PATH_ACTION.ID,           "Check for network link failures in the system message logs. Look for indications of a malfunctioning network interface card, network switch, or loose network cables. Replace faulty components." },

    { CHA_PRIV_IC_LOSS.ID,               "Private Network Packet Loss" },
    { CHA_PRIV_IC_LOSS_DESC.ID,          "The Cluster Health Advisor (CHA) detected slow response times for Global Cache messages." },
    { CHA_PRIV_IC_LOSS_CAUSE.ID,         "The long roundtrip times for global cache messages on the private interconnect were caused by significant packet losses on that interconnect." },
    { CHA_PRIV_IC_LOSS_ACTION.ID,        "Increase the socket send and receive buffers." },

    { CHA_PRIV_IC_DELAY.ID,              "Private Network Latency" },
    { CHA_PRIV_IC_DELAY_DESC.ID,         "CHA detected that the latency for Global Cache messages was higher than expected." },
    { CHA_PRIV_IC_DELAY_CAUSE.ID,        "The Cluster Health Advisor (CHA) detected that the private interconnect was highly utilized, which caused high latencies for Global Cache messages." },
    { CHA_PRIV_IC_DELAY_ACTION.ID,       "Review the CHA findings for the database instance on this node to find processes that receive or send many global cache blocks. In order to " +
    		                                "lower interconnect bandwidth requirements immediately, reduce the number of database instances by planned shutdown, " + 
                              		        "or redirect services to use a single instance.  Follow the suggestions given by the SQL Tuning Advisor and " + 
                              		        "ADDM with regard to identifying SQL and database schema optimizations and data routing." },
    
    { CHA_PRIV_IC_CONFIG.ID,             "Private Network Configuration" },
    { CHA_PRIV_IC_CONFIG_DESC.ID,        "CHA detected an unexpected performance issue on the private interconnect." },
    { CHA_PRIV_IC_CONFIG_CAUSE.ID,       "The Cluster Health Advisor (CHA) detected that the private interconnect was not configured correctly." },
    { CHA_PRIV_IC_CONFIG_ACTION.ID,      "Check whether the network speed and the flow control parameters of the network adapters and switch ports are set correctly. If interconnect traffic is " +
    		                                "load-balanced over multiple paths, ensure that all the available paths are used." },

    { CHA_NODE_CPU_GC_UTILIZATION.ID,          "DB Global Cache Message Latency" },
    { CHA_NODE_CPU_GC_UTILIZATION_DESC.ID,     "CHA detected that the latency for global cache messages is higher than expected." },
    { CHA_NODE_CPU_GC_UTILIZATION_CAUSE.ID,    "The Cluster Health Advisor (CHA) detected that global cache messages are slower than expected because of high CPU utilization on the node. The increase in CPU contention and scheduling had an impact on the database processes which received or served global cache messages." },
    { CHA_NODE_CPU_GC_UTILIZATION_ACTION.ID,   "Add CPUs to the server, or add an additional server to the pool." },
    
    { CHA_GCS_BUSY.ID,                    "DB Global Cache Server Utilization" },
    { CHA_GCS_BUSY_DESC.ID,               "The Cluster Health Advisor (CHA) detected a capacity issue in the Global Cache Service (GCS)." },
    { CHA_GCS_BUSY_CAUSE.ID,              "CHA detected that the latency for global cache messages increased because Global Cache Server (GCS) processes were overloaded." },
    { CHA_GCS_BUSY_ACTION.ID,             "Increase the number of GCS processes. Use SQL Monitoring for the time of the incident and look for SQL with high global cache wait times. " + 
    		                                 "Consult the advisories of the Automatic Workload Repository for SQL tuning advice for those queries." },

	{ CHA_GCS_IC.ID,                     "DB Global Cache Message Utilization" },
    { CHA_GCS_IC_DESC.ID,                "CHA detected that the latency for global cache messages is higher than expected." },
    { CHA_GCS_IC_CAUSE.ID,               "The Cluster Health Advisor (CHA) detected that global cache messages were slower than expected because the Cluster Interconnect was highly utilized. The private network may not have sufficient bandwidth to support the workload." },
    { CHA_GCS_IC_ACTION.ID,              "In order to reduce interconnect bandwidth requirements immediately, shut down instances of" +
    		                                                           " databases which do not have high availability requirements. " + 
    		                                                           "Alternatively, concentrate application modules which access the same tables to one single instance by configuring singleton services.  " + 
    		                                                           "If the performance degradation is not severe and action need not be taken immediately, " + 
    		                                                           "identify the database with the highest volume of global cache cr or current block requests and find the SQL with highest cluster wait time. " + 
    		                                                           "Tune the SQL with the objective of reducing logical reads. " +
    		                                                           "Follow the suggestions given by the SQL Tuning Advisor and Automatic Diagnostic and Defect Manager with regard to database schema optimizations and data routing." },

	{ CHA_GCS_PRIO.ID,                   "DB Global Cache Server Priority", },
    { CHA_GCS_PRIO_DESC.ID,              "CHA detected a possible process priority issue in the Global Cache Service (GCS).", },
    { CHA_GCS_PRIO_CAUSE.ID,             "The Cluster Health Advisor (CHA) detected that the latency for global cache messages is higher than expected because the Global Cache Server (GCS) processes of this database were not executing with high priority on a node with high CPU utilization.", },
    { CHA_GCS_PRIO_ACTION.ID,            "Ensure that the Global Cache Server processes are running in OS-specific high priority mode and check if high CPU utilization is reported in the CHA diagnosis for other nodes on which an instance of this database is running.", },
	    
	{ CHA_PRIV_NETWORK_MSGS.ID,          "Private Network Socket Buffer Overflows", },
    { CHA_PRIV_NETWORK_MSGS_DESC.ID,     "CHA detected socket buffer overflows.", },
    { CHA_PRIV_NETWORK_MSGS_CAUSE.ID,    "The Cluster Health Advisor (CHA) detected that the socket receive and send buffers for connections over the private interconnect were not large enough, causing congestion.", },
    { CHA_PRIV_NETWORK_MSGS_ACTION.ID,   "Ensure that the socket send and receive buffers are correctly configured to avoid overflows and retries.", },

	{ CHA_PRIV_NETWORK_UTILIZATION.ID,          "Private Network Utilization", },
    { CHA_PRIV_NETWORK_UTILIZATION_DESC.ID,     "CHA detected high bandwdith utilization on the private cluster interconnect.", },
    { CHA_PRIV_NETWORK_UTILIZATION_CAUSE.ID,    "The Cluster Health Advisor (CHA) detected that the private interconnect network was highly utilized.", },
    { CHA_PRIV_NETWORK_UTILIZATION_ACTION.ID,   "Review the CHA findings for the database instances on this node to find processes that receive or send many global cache blocks.", },

	{ CHA_GC_NIC_CONFIG.ID,              "Private Network Messages Dropped", },
    { CHA_GC_NIC_CONFIG_DESC.ID,         "CHA detected that network packets are discarded by the private network interface.", },
    { CHA_GC_NIC_CONFIG_CAUSE.ID,        "The Cluster Health Advisor (CHA) detected that the message buffers in the network interfaces were too small.", },
	{ CHA_GC_NIC_CONFIG_ACTION.ID,       "Increase the ring buffer size of the network interface card and ensure that its flow control settings are configured correctly.", },

	{ CHA_GC_IPC_CONGESTION.ID,          "DB Global Cache Blocks Lost" },
	{ CHA_GC_IPC_CONGESTION_DESC.ID,     "CHA detected that global cache messages on the private interconnect are lost." },
	{ CHA_GC_IPC_CONGESTION_CAUSE.ID,    "The Cluster Health Advisors (CHA) detected that global cache messages were lost because one or more message fragments were dropped." },
	{ CHA_GC_IPC_CONGESTION_ACTION.ID,   "Increase the receive and send socket buffer sizes and IP fragment timeouts. Configure the network to use a larger Media Transmission Unit (MTU)." },

/////////////////////////////////////////////////////////
// DB resources
/////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////
	// Various IO resources
	/////////////////////////////////////////////////////////

    {  CHA_REDO_LOG_IO_PERFORMANCE.ID,               "DB Log File I/O Performance" },
    {  CHA_REDO_LOG_IO_PERFORMANCE_DESC.ID,          "CHA detected that the redo log writes are slower than expected." },
    { CHA_REDO_LOG_IO_PERFORMANCE_CAUSE.ID,         "The Cluster Health Advisory (CHA) detected that the writes to the redo logs slowed down because the data disk group I/O rate has increased." },
    {CHA_REDO_LOG_IO_PERFORMANCE_ACTION.ID,        "Separate the redo logs from the other database files. Move the redo logs to faster disks or Solid State Devices. Check logs and ASM statistics for signs of device errors and differences in performance between the redo logs, and replace the malfunctioning disks." },

    {  CHA_DBWR_CKPT_IO_COMPLETE.ID,              "DB Checkpoint Performance" },
    { CHA_DBWR_CKPT_IO_COMPLETE_DESC.ID,              "The Cluster Health Advisor (CHA) detected that the Database Writer processes (DBW) are waiting longer than expected for checkpoints to complete. This can result in performance degradation during log switches and can also affect instance recovery times." },
    {  CHA_DBWR_CKPT_IO_COMPLETE_CAUSE.ID,             "CHA detected that Database Writer (DBW) checkpoints were slow because the database writes took longer than expected to complete." },
    {    CHA_DBWR_CKPT_IO_COMPLETE_ACTION.ID,           "Increase the number of DBWR processes. Add additional disks to the disk group for the database. Relocate the database files " +
    		                                         "to faster disks or to Solid State Devices. If the storage subsystem supports a storage write back cache, check that the storage cache is functioning properly." },

    {   CHA_REDO_LOG_SIZE.ID,               "DB Log File Switch" },
    {   CHA_REDO_LOG_SIZE_DESC.ID,             "CHA detected that database sessions are waiting longer than expected for log switch completions." },
    {   CHA_REDO_LOG_SIZE_CAUSE.ID,            "The Cluster Health Advisor (CHA) detected high contention during log switches because the redo log files were small and the redo logs switched frequently." },
    {     CHA_REDO_LOG_SIZE_ACTION.ID,           "Increase the size of the redo logs." },

    {   CHA_FRA_PERF.ID,                "DB Archiving Performance" },
    {   CHA_FRA_PERF_DESC.ID,           "CHA detected that database sessions are waiting longer than expected for log file switches." },
    {   CHA_FRA_PERF_CAUSE.ID,          "The Cluster Health Advisor (CHA) detected that a log switch did not complete because the performance of log archiving was causing a delay." },
    {   CHA_FRA_PERF_ACTION.ID,   "Increase the number of Archive Log (ARCH) processes. If the problem persists, add disks to the recovery area, or place the archive logs on disks which support faster sequential writes." },

    {     CHA_FRA_SPACE.ID,                  "DB Recovery Area Space" },
    {     CHA_FRA_SPACE_DESC.ID,             "The Cluster Health Advisor (CHA) detected that database sessions are waiting for a log switch to complete." },
    {     CHA_FRA_SPACE_CAUSE.ID,            "Log archiving was unable to continue because there was no more space available in the recovery area. " +
    		                                 			            "A cluster-wide hang is likely if this problem is not resolved." },
    {     CHA_FRA_SPACE_ACTION.ID,           "Add disk space and increase the db_recovery_file_dest_size parameter to reflect the new space. " + 
    		                                 			            "Delete unnecessary files using the RMAN delete command. " + 
    		                                 			            "Check all alert logs of this database for incidents of ORA-19815 for further recommendation." },

    {  CHA_RVWR_IO_PERFORMANCE.ID, "DB Flashback I/O Performance" },
    {  CHA_RVWR_IO_PERFORMANCE_DESC.ID, "CHA has detected that important background processes are waiting longer than expected for the flashback log writer process (RVWR)." },
    {  CHA_RVWR_IO_PERFORMANCE_CAUSE.ID, "The Cluster Health Advisor (CHA) detected that the flashback log writer (RVWR) was blocking other background processes because flashback log writes were slow." },
    {     CHA_RVWR_IO_PERFORMANCE_ACTION.ID,           "Separate the flashback logs from other database files. Move the files to faster disks or Solid State Devices." },

    {  CHA_CTRL_FILE_IO_PERF.ID, "DB Control File I/O Performance" },
    {  CHA_CTRL_FILE_IO_PERF_DESC.ID, "CHA has detected that reads or writes to the control files are slower than expected." },
    {  CHA_CTRL_FILE_IO_PERF_CAUSE.ID, "The Cluster Health Advisor (CHA) detected that reads or writes to the control files were slow because of an increase in disk I/O. "+
    		                                                            "The slow control file reads and writes may have an impact on checkpoint and Log Writer (LGWR) performance." },
    {     CHA_CTRL_FILE_IO_PERF_ACTION.ID,           "Separate the control files from other database files and move them to faster disks or Solid State Devices." },

    {  CHA_DIRECT_READ_PERF.ID, "DB Direct Read I/O Performance" },
    {  CHA_DIRECT_READ_PERF_DESC.ID, "The Cluster Health Advisor (CHA) has detected slower direct reads than expected." },
    {  CHA_DIRECT_READ_PERF_CAUSE.ID, "The direct reads were slower than expected because of a high I/O utilization in the cluster." },
    {  CHA_DIRECT_READ_PERF_ACTION.ID, "Review the CHA diagnosis to determine which database(s) or pdb(s) caused an increase in the I/O rate." +
                          		        " Use SQL Monitoring and consult the Advanced Defect and Diagnostics Manager to identify SQL with high physical read or write counts." +
                             		        " Follow the corrective actions in the tuning advisories." },

    {  CHA_DIRECT_READ_THIS.ID, "DB Direct Read I/O Performance" },
    {  CHA_DIRECT_READ_THIS_DESC.ID, "The Cluster Health Advisor (CHA) has detected slower direct reads than expected." },
    {  CHA_DIRECT_READ_THIS_CAUSE.ID, "The direct reads were slower than expected because of an increase in physical reads." },
    {  CHA_DIRECT_READ_THIS_ACTION.ID, "Use SQL Monitoring for the time of the incident and consult the Advanced Defect and Diagnostics Manager to identify SQL with high physical read counts." +
    		                                          " Follow the corrective actions in the tuning advisories." },

    {  CHA_CACHE_READ.ID, "DB Single Block Read I/O Performance" },
    {  CHA_CACHE_READ_DESC.ID, "The Cluster Health Advisor (CHA) detected an unexpected increase in the wait time for single block disk reads." },
    {  CHA_CACHE_READ_CAUSE.ID, "The db file sequential reads were slower than expected because of high I/O utilization in the cluster." },
    {  CHA_CACHE_READ_ACTION.ID,   "Review the CHA diagnosis to determine which database(s) or pdb(s) caused an increase in the I/O rate." +
                        		  " Use SQL Monitoring for the time of the incident and consult the Advanced Defect and Diagnostics Manager to identify SQL with high physical read or write counts." +
			                        " Follow the corrective actions in the tuning advisories." },
    
    {  CHA_CACHE_READ_THIS.ID, "DB Read I/O Rate " },
    {  CHA_CACHE_READ_THIS_DESC.ID, "The CLuster Health Advisor (CHA) detected an I/O performance degradation for this database." },
    {  CHA_CACHE_READ_THIS_CAUSE.ID, "The I/O performance degradation was caused by an increase in physical reads." },
    {  CHA_CACHE_READ_THIS_ACTION.ID, "Use SQL Monitoring for the time of the incident and consult the Advanced Defect and Diagnostics Manager to identify SQL with high physical read or write counts." +
                                               " Follow the corrective actions in the tuning advisories." },

    {  CHA_TABLE_SCAN_ACTIVITY.ID, "DB Multi Block Read I/O Performance" },
    {  CHA_TABLE_SCAN_ACTIVITY_DESC.ID, "The Cluster Health Advisor (CHA) detected an unexpected increase in the wait time for multi-block reads." },
    {  CHA_TABLE_SCAN_ACTIVITY_CAUSE.ID, "The db file scattered reads were slower than expected because of higher disk utilization in the cluster." },
    {  CHA_TABLE_SCAN_ACTIVITY_ACTION.ID, "Review the CHA diagnosis to determine which database(s) or pdb(s) caused an increase in disk I/O. " +
                        		                  "Use SQL Monitoring for the time of the incident and consult the Advanced Defect and Diagnostics Manager to identify SQL with a high number of physical reads or writes. " +
                        		                  "Follow the corrective actions in the tuning advisories." },

    {  CHA_TABLE_SCAN_THIS.ID, "DB Multi Block Read I/O Performance" },
    {  CHA_TABLE_SCAN_THIS_DESC.ID, "The Cluster Health Advisor (CHA) detected an unexpected increase in the wait time for multi-block reads." },
    {  CHA_TABLE_SCAN_THIS_CAUSE.ID, "The db file scattered reads were slower because disk I/O for this instance increased." },
    {  CHA_TABLE_SCAN_THIS_ACTION.ID, "Use SQL Monitoring for the time of the incident and consult the Advanced Defect and Diagnostics Manager reports to identify SQL with a high number of physical reads or writes." +
    		                                 " Follow the corrective actions in the tuning advisories." },

    {  CHA_RECO_READS.ID, "DB Recovery Read I/O Performance" },
    {  CHA_RECO_READS_DESC.ID, "CHA detected that recovery reads are slower than expected." },
    {  CHA_RECO_READS_CAUSE.ID, "The Cluster Health Advisor (CHA) detected that a database instance left the cluster unexpectedly and instance recovery " +
    		                          "had a larger impact on performance than expected because more database blocks than expected had to be recovered. " +
		                              "The data blocks to which recovery was applied were read from disk or from the global cache." },
    {  CHA_RECO_READS_ACTION.ID, "Decrease the target for the mean time to recover ( MTTR target ) to increase the incremental checkpointing rate." },

    
    {  CHA_ASM_DISK_HEALTH.ID, "ASM I/O Latency: Severe Degradation" },
    {  CHA_ASM_DISK_HEALTH_DESC.ID, "The Cluster Health Advisor (CHA) detected a severe service time degradation for ASM storage." },
    {  CHA_ASM_DISK_HEALTH_CAUSE.ID, "CHA detected a severe I/O service time degradation because a storage path or controller failure may have ocurred." },
    {  CHA_ASM_DISK_HEALTH_ACTION.ID, "Check ASM, SCSI and disk statistics and logs for exceptions, errors and SCSI timeouts." +
		                                                         " Replace the disks or storage components associated with the errors and timeouts." },

    {  CHA_ASM_REMOTE_IO.ID, "ASM I/O Service Time" },
    {  CHA_ASM_REMOTE_IO_DESC.ID, "The Cluster Health Advisor (CHA) detected that the ASM I/O service time is higher than expected." },
    {  CHA_ASM_REMOTE_IO_CAUSE.ID, "The service time degraded because the high disk I/O demand on other servers increased the utilization of the shared storage." },
    {  CHA_ASM_REMOTE_IO_ACTION.ID, "Review the CHA findings and corrective actions from the other servers and database instances in the cluster for I/O issues. Add disks to the database disk groups." },

    {  CHA_ASM_STORAGE_QUEUE.ID, "ASM I/O Bandwidth Utilization" },
    {  CHA_ASM_STORAGE_QUEUE_DESC.ID, "The Cluster Health Advisor (CHA) detected that the ASM I/O latency is higher than expected." },
    {  CHA_ASM_STORAGE_QUEUE_CAUSE.ID, "The I/O latency was increased because of a high I/O bandwidt utilization on this server." },
    {  CHA_ASM_STORAGE_QUEUE_ACTION.ID, "Check the CHA findings and corrective actions for the databases on this server for I/O performance problems." },

    
    {  CHA_LIB_CACHE_INVALIDATIONS.ID, "DB Library Cache Performance" },
    {  CHA_LIB_CACHE_INVALIDATIONS_DESC.ID, "CHA detected a higher than expected wait time for cursors and the library cache." },
    {  CHA_LIB_CACHE_INVALIDATIONS_CAUSE.ID, "The Cluster Health Advisor (CHA) detected higher than expected parse times because a maintenance operation (drop, truncate, index rebuild, statistics gathering) caused an invalidation of cursors and library cache entries and resulted in hard parses." },
    {  CHA_LIB_CACHE_INVALIDATIONS_ACTION.ID, "Avoid the operations causing the invalidations during periods of high concurrency and system load." },

    {  CHA_UNDO_SPACE_CONTENTION.ID, "DB Undo Space" },
    {  CHA_UNDO_SPACE_CONTENTION_DESC.ID, "CHA detected high contention for undo segment space." },
    {  CHA_UNDO_SPACE_CONTENTION_CAUSE.ID, "The Cluster Health Advisor (CHA) detected high contention on undo segments " +
    		                                                         "because the undo tablespace was not large enough to support the level of transaction concurrency. " +
    		                                                         "It had a severe impact on database transcation performance." },
    {  CHA_UNDO_SPACE_CONTENTION_ACTION.ID, "Increase the size of the undo segment tablespaces immediately by adding disks and extending the tablespace.." },

    /////////////////////////////////////////////////////////
    // Checkpoint and instance recovery resources
    /////////////////////////////////////////////////////////

    {  CHA_RECO_CKPT.ID, "DB Instance Recovery Performance" },
    {  CHA_RECO_CKPT_DESC.ID, "CHA detected that checkpoint writes during parallel instance recovery are slower than expected." },
    {  CHA_RECO_CKPT_CAUSE.ID, "After an instance shutdown, the Cluster Health Advisor (CHA) detected that recovery operations were having a larger " +
    		                       "than expected impact on application performance because many modified data blocks were being recovered and written to disk." },
    {  CHA_RECO_CKPT_ACTION.ID, "Decrease the target for the mean time to recover. " +
                           		           "This increases the incremental checkpoint rate so that the number of modified data blocks in the buffer cache will be reduced. " +
                           		           "Ensure that there are no disk performance bottlenecks for recovery checkpoint writes." },


    /////////////////////////////////////////////////////////
    // CPU resources
    /////////////////////////////////////////////////////////
    
    {     CHA_DB_CPU.ID,               "DB CPU Utilization" },
    {     CHA_DB_CPU_DESC.ID,          "CHA detected larger than expected CPU utilization for this database." } ,
    {   CHA_DB_CPU_CAUSE.ID,         "The Cluster Health Advisor (CHA) detected an increase in database CPU utilization because of an increase in the database workload." },
    {     CHA_DB_CPU_ACTION.ID,        "Identify the CPU intensive queries by using the Automatic Database Diagnostic Monitor (ADDM) and follow the recommendations given there. " +
    		                                                    "Limit the number of CPU intensive queries or relocate sessions to less busy machines. " +
    		                                                    "Add CPUs if the CPU capacity is insufficent to support the load without a performance degradation or effects on other databases." } ,
    
    {     CHA_DB_CPUCOUNT.ID,          "DB CPU Resources" } ,
    {     CHA_DB_CPUCOUNT_DESC.ID,     "CHA detected that the Resource Manager is throttling the CPU utilization of this database." },
    {     CHA_DB_CPUCOUNT_CAUSE.ID,    "The Cluster Health Advisor (CHA) detected that the CPU utilization of this database has increased and that " +
    		                                                "the Resource Manager throttled the workload because the CPU count is too small." },
    {     CHA_DB_CPUCOUNT_ACTION.ID,   "Increase the CPU_COUNT." } ,

    /////////////////////////////////////////////////////////
    // Hang resources
    /////////////////////////////////////////////////////////
    
    { CHA_LOG_SYNC_HANG.ID,                "Long Redo Log Sync Wait" },
    { CHA_LOG_SYNC_HANG_DESC.ID,           "The Cluster Health Advisor (CHA) detected that commits were blocked for several seconds." },
    { CHA_LOG_SYNC_HANG_CAUSE.ID,          "CHA detected that commits were blocked for several seconds because the Log Writer Process (LGWR) was blocked." },
    { CHA_LOG_SYNC_HANG_ACTION.ID,         "Check the DIA0 trace files to identify the blocker." },    

    {  CHA_LOG_SYNC.ID,                "Redo Log Sync Performance Issue" },
    {  CHA_LOG_SYNC_DESC.ID,           "The Cluster Health Advisor (CHA) detected that redo log sync latencies were higher than expected." },
    {   CHA_LOG_SYNC_CAUSE.ID,          "CHA detected that commits were slower than expected because redo writes were taking longer in the IO path." },
    {  CHA_LOG_SYNC_ACTION.ID,          "Check the ExaWatcher data for log IO issues." },

    { CHA_GC_HANG.ID,                   "Long Waits for Global Cache Message Requests" },
    { CHA_GC_HANG_DESC.ID,              "The Cluster Health Advisor (CHA) detected that global cache messages are taking a long time." },
    { CHA_GC_HANG_CAUSE.ID,             "CHA detected that global cache messages have not completed and are blocking database sessions, " +
  		                                "because a process on another instance of this database was pinning a block in the buffer cache and was waiting for a resource." },
    { CHA_GC_HANG_ACTION.ID,            "Check whether incidents are detected and diagnosed on other nodes and instances in the cluster using the command 'chactl query diagnosis'." },

    
    { CHA_CFENQ_HANG.ID, "Long Control File Enqueue Wait" },
    { CHA_CFENQ_HANG_DESC.ID, "CHA detected that processes are waiting for the Control File enqueue for several seconds." },
    { CHA_CFENQ_HANG_CAUSE.ID, "The Cluster Health Advisor (CHA) detected that a background process has been waiting several seconds for a Control File enqueue " +
    		                   "because the Log Writer, Archiver or Checkpoint process on another node is unresponsive, blocked by other processes, or is waiting for CPU or memory." },
    { CHA_CFENQ_HANG_ACTION.ID, "Check whether incidents are detected and diagnosed on other nodes and instances in the cluster using the command 'chactl query diagnosis'. " +
    		                   "Look for reports of any issues detected by the Hang Manager in the DIA0 trace file and follow the suggestions to resolve those problems." },

    	{ CHA_REDODG_HANG.ID,                 "Long Redo Log Write Wait" },
    	{ CHA_REDODG_HANG_DESC.ID,            "CHA detected that the Log Writer Process (LGWR) is waiting several seconds for a log write completion." },
    	{ CHA_REDODG_HANG_CAUSE.ID,           "The Cluster Health Advisor (CHA) detected that the Log Writer Process has been waiting several seconds for an I/O completion, most likely because a disk, host bus adapter or storage controller failed." },
    	{ CHA_REDODG_HANG_ACTION.ID,          "Check and monitor the log and message files of the Operating System and Storage Controllers for errors or messages that indicate a timeout or failure. " +
    			                              "If the problem persists or recurs and a Standby Database is available, applications can be failed over to the Standby." },

    	{ CHA_DATADG_HANG.ID,                 "Long Waits for Database I/O" },
    	{ CHA_DATADG_HANG_DESC.ID,            "The Cluster Health Advisor (CHA) detected that database I/Os take several seconds to complete." },
    	{ CHA_DATADG_HANG_CAUSE.ID,           "The Cluster Health Advisor (CHA) detected that database I/Os took several seconds to complete, most likely because a disk, host bus adapter or storage controller failed." },
    	{ CHA_DATADG_HANG_ACTION.ID,          "Check and monitor the log and message files of the Operating System and Storage Controllers for errors and messages that indicate a timeout or failure. " +
    			                              "If the problem persists or recurs and a Standby Database is available, applications can be failed over to the Standby." },


    /////////////////////////////////////////////////////////
    // Connection resources
    /////////////////////////////////////////////////////////
    
    {  CHA_SESSION_RATE_WARN.ID, "High Number of Database Connections" },
    {  CHA_SESSION_RATE_WARN_DESC.ID, "The Cluster Health Advisor (CHA) detected a rapid increase in the number of connections to the database. " +
    		                                   "This increase may result in performance problems and CPU or memory capacity issues on this node." },
    {  CHA_SESSION_RATE_WARN_CAUSE.ID, "The rapid increase in the number of database connections could be the result of an instance failure or shutdown, " + 
    		                                "high resource utilization on another node or performance degradation in another instance." },
    {  CHA_SESSION_RATE_WARN_ACTION.ID, "Query the CHA diagnostic results to determine whether instance recovery was performed by any other instance of this database or " +
                           		                 		"whether any resource utilization and performance issues have been reported. " + 
                                						  "Consider limiting the maximum number of connections to the database on this node and rebalancing connections to less utilized nodes and instances." },

/////////////////////////////////////////////////////////
// Memory Handling
/////////////////////////////////////////////////////////

    {  CHA_MEM_RUL.ID,                "Memory Consumption Rate" },
    {  CHA_MEM_RUL_DESC.ID,           "The Cluster Health Advisor (CHA) detected a high rate of memory consumption. If consumption continues at this rate, the server will have no free memory in 3 minutes" },
    {  CHA_MEM_RUL_CAUSE.ID,          "The high consumption rate is caused by a process memory leak or an increasing number of processes on this system." },
    {   CHA_MEM_RUL_ACTION.ID,         "Identify the processes which consume a lot of memory and stop them, or prevent more processes and work " +
    		                                     "from entering the system by stopping or relocating database services. CHA provides details of processes and database services which consume a lot of memory." },

    {  CHA_PHYSICAL_WRITES.ID, "Write I/O Rate" },
    {  CHA_PHYSICAL_WRITES_DESC.ID, "The Cluster Health Advisor (CHA) detected an I/O performance degradation in this database." },
    {  CHA_PHYSICAL_WRITES_CAUSE.ID, "The I/O performance problem was caused by an increase in the rate of physical writes." },
    {  CHA_PHYSICAL_WRITES_ACTION.ID, "Generate a SQL Monitoring Report for this instance for the time of the degradation to identify the SQL with the highest I/O demand. " + 
    		                                                    "Refer the statement to SQL Tuning Advisor. Otherwise, balance the I/O load for this database over additional disks." },
    
    {  CHA_REDO_WRITES.ID, "Redo Write I/O Rate" },
    {  CHA_REDO_WRITES_DESC.ID, "The Cluster Health Advisor (CHA) detected a redo log I/O performance degradation in this database." },
    {  CHA_REDO_WRITES_CAUSE.ID, "CHA detected an I/O performance degradation because of an increase in the commit rate and database block changes." },
    {  CHA_REDO_WRITES_ACTION.ID, "Generate a SQL Monitoring Report for this instance for the time of the degradation to identify the SQL with a higher execution rate for INSERTS," +
		                           "UPDATES, or DELETES. Refer the statement to SQL Tuning Advisor." },
/////////////////////////////////////////////////////////
// Exadata metrics
/////////////////////////////////////////////////////////
    {  CHA_FC_HIT_X.ID,                                      "Flash Cache Utilization" },
    {  CHA_FC_HIT_X_DESC.ID,                                 "The Cluster Health Advisor (CHA) detected an IO performance degradation." },
    {  CHA_FC_HIT_X_CAUSE.ID,                                "The performance degradation is probably due to a low flash cache utilization and IOs are bypassing the cache." },
    {  CHA_FC_HIT_X_ACTION.ID,                               "If the Grid Infrastructure Management Repository is installed, " + 
    		                                                  "use the CHA Gui to identify from which process, component or database most of the IO originates, " + 
    		                                                  "and generate a report from the Automatic Workload Repository for the interval which includes the abnormal time range and check the IO reasons." },

    {  CHA_SMART_LOG_X.ID,                                   "Smart Log Performance" },
    {  CHA_SMART_LOG_X_DESC.ID,                              "The Cluster Health Advisor (CHA) detected a redo log write performance degradation." },
    {  CHA_SMART_LOG_X_CAUSE.ID,                             "The redo writes are probably skipping the flash cache." },
    {  CHA_SMART_LOG_X_ACTION.ID,                            "Generate a report from the Automatic Workload Repository for the abnormal time range and check the reasons why redo  IOs skip the cache." },

    {  CHA_IOPS_HIGH_X.ID,                                   "IO Bandwidth Utilization" },
    {  CHA_IOPS_HIGH_X_DESC.ID,                              "The Cluster Health Advisor (CHA) detected an IO performance degradation." },
    {  CHA_IOPS_HIGH_X_CAUSE.ID,                             "The IO performance degradation is probably caused by outliers in cell or disk performance " +
		                                                      "and an increase in the aggregate IOPS or Bandwidth utilization which the cells and disks can support." },
    {  CHA_IOPS_HIGH_X_ACTION.ID,                            "Generate report from the Automatic Workload Repository for the abnormal time range and look for outliers and high cell or storage utilization." },

    {  CHA_WRITE_BACK_CACHE_PCT_X.ID,                        "Write Back Cache Utilization" },
    {  CHA_WRITE_BACK_CACHE_PCT_X_DESC.ID,                   "The Cluster Health Advisor (CHA) detected an write IO performance degradation." },
    {  CHA_WRITE_BACK_CACHE_PCT_X_CAUSE.ID,                  "The write IO performance degradation is probably caused by a low utilization of the write back cache and writes may be bypassing the flash cache." },
    {  CHA_WRITE_BACK_CACHE_PCT_X_ACTION.ID,                 "If the Grid Infrastructure Management Repository (GIMR) is installed , " + 
    		                                                  "use the CHA Gui to identify from which process, component or database most of the write IO originates , " +
    		                                                  "and generate a report from the Automatic Workload Repository for the abnormal time range and check IO reasons and IO sizes." },

    {  CHA_SMART_PASSTHROUGH_X.ID,                           "Cell CPU Utilization" },
    {  CHA_SMART_PASSTHROUGH_X_DESC.ID,                      "The Cluster Health Advisor (CHA) detected a smart scan performance degradation." },
    {  CHA_SMART_PASSTHROUGH_X_CAUSE.ID,                     "The performance degradation is probably caused by high cell CPU utilization." },
    {  CHA_SMART_PASSTHROUGH_X_ACTION.ID,                    "Reduce concurrency of queries with plans using smart scans." },
   
    
    }; // End resource bundle strings

}
