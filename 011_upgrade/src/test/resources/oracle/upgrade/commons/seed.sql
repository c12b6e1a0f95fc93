-- Seed of a database of the sqlplus stand-in: the dictionary views the checks read, as tables.
-- Run it through the stand-in, e.g. ORACLE_SID=DB19 stubs/bin/sqlplus -S / as sysdba < seed.sql
create schema sys;
create table sys.v$instance (version varchar2(17));
create table sys.v$parameter (name varchar2(80), value varchar2(4000), isdefault varchar2(9), ismodified varchar2(10));
create table sys.v$obsolete_parameter (name varchar2(80), isspecified varchar2(5));
create table sys.v$recovery_file_dest (name varchar2(513), space_limit number, space_used number);
create table sys.dba_objects (owner varchar2(128), object_name varchar2(128), object_id number, object_type varchar2(23), status varchar2(7), oracle_maintained varchar2(1));
create table sys.dba_users (username varchar2(128), temporary_tablespace varchar2(30));
create table sys.dba_tablespace_groups (group_name varchar2(30), tablespace_name varchar2(30));
create table sys.dba_temp_files (file_name varchar2(513), tablespace_name varchar2(30));
insert into sys.v$instance values ('12.2.0.1.0');
insert into sys.v$parameter values ('job_queue_processes', '4', 'FALSE', 'FALSE');
insert into sys.v$parameter values ('log_archive_format', 'arch_%d.arc', 'FALSE', 'FALSE');
insert into sys.v$parameter values ('db_recovery_file_dest_size', '0', 'TRUE', 'FALSE');
insert into sys.v$parameter values ('db_create_file_dest', '', 'TRUE', 'FALSE');
insert into sys.v$parameter values ('_foo', '1', 'FALSE', 'FALSE');
insert into sys.v$parameter values ('_bar', '1', 'FALSE', 'MODIFIED');
insert into sys.v$parameter values ('_old', '1', 'FALSE', 'FALSE');
insert into sys.v$obsolete_parameter values ('_old', 'TRUE');
insert into sys.dba_objects values ('APP', 'PKG_A', 1001, 'PACKAGE BODY', 'INVALID', 'N');
insert into sys.dba_objects values ('APP', 'VIEW_B', 1002, 'VIEW', 'VALID', 'N');
insert into sys.dba_users values ('SYS', 'TEMP');
