-- Added to the checks' seed.sql: what the program reads of a non-CDB, its components and restore points.
create table sys.v$database (name varchar2(9), cdb varchar2(3), open_mode varchar2(20));
insert into sys.v$database values ('ORCL', 'NO', 'READ WRITE');
alter table sys.v$instance add (status varchar2(12) default 'OPEN', edition varchar2(7) default 'EE');
create table sys.dba_registry (comp_id varchar2(30), comp_name varchar2(255), version varchar2(30), status varchar2(11));
insert into sys.dba_registry values ('CATALOG', 'Catalog Views', '12.2.0.1.0', 'VALID');
insert into sys.dba_registry values ('CATPROC', 'Procedural System', '12.2.0.1.0', 'VALID');
create table sys.v$restore_point (name varchar2(128), guarantee_flashback_database varchar2(3));
