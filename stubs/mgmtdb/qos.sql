-- Stand-in for the management database's QoS schema: the three history tables of the metrics
-- archive, the quota of their tablespace, the lifecycle functions (stubs.mgmtdb.QosLifecycle), and
-- the machines' CPU samples (one row a host and sample time, the use in percent).
-- Run it on the management database's H2 file, $STUB_STATE/db/<PDB name of the management database>.
CREATE SCHEMA IF NOT EXISTS qos;
CREATE TABLE qos.pc_metrics(start_time TIMESTAMP WITH TIME ZONE, end_time TIMESTAMP WITH TIME ZONE,
  system_name VARCHAR(256), pc VARCHAR(256), psm BINARY_DOUBLE);
CREATE TABLE qos.sp_slice_metrics("TIMESTAMP" TIMESTAMP WITH TIME ZONE, system_name VARCHAR(256),
  pc VARCHAR(256), pool_id VARCHAR(256), slice_name VARCHAR(256), pdb_name VARCHAR(256),
  num_observers INT, num_missing INT, req_rate_succ BINARY_DOUBLE, req_rate_other BINARY_DOUBLE,
  response_time BINARY_DOUBLE, active_time BINARY_DOUBLE, cpu_use BINARY_DOUBLE, cpu_wait BINARY_DOUBLE,
  io_use BINARY_DOUBLE, io_wait BINARY_DOUBLE, gc_use BINARY_DOUBLE, gc_wait BINARY_DOUBLE);
CREATE TABLE qos.sp_display_names("TIMESTAMP" TIMESTAMP WITH TIME ZONE, system_name VARCHAR(256),
  server_pool_id VARCHAR(256), display_name VARCHAR(256));
CREATE TABLE qos.cpu_info_view(hostname VARCHAR(64), sampletime TIMESTAMP, cpuusagepercent_scaled NUMBER);
CREATE TABLE qos.tablespace(max_rows BIGINT);
INSERT INTO qos.tablespace VALUES(1000000);
CREATE TRIGGER qos.pc_metrics_quota BEFORE INSERT ON qos.pc_metrics FOR EACH ROW CALL 'stubs.mgmtdb.QosLifecycle';
CREATE TRIGGER qos.sp_slice_metrics_quota BEFORE INSERT ON qos.sp_slice_metrics FOR EACH ROW CALL 'stubs.mgmtdb.QosLifecycle';
CREATE TRIGGER qos.sp_display_names_quota BEFORE INSERT ON qos.sp_display_names FOR EACH ROW CALL 'stubs.mgmtdb.QosLifecycle';
CREATE ALIAS qos.lifecycle_is_cleanup_required FOR 'stubs.mgmtdb.QosLifecycle.isCleanupRequired';
CREATE ALIAS qos.lifecycle_cleanup FOR 'stubs.mgmtdb.QosLifecycle.cleanup';
