-- A CDB of the sqlplus stand-in: its PDBs and its plug-in violations (also as the public name).
create table sys.v$pdbs (con_id number, name varchar2(128), open_mode varchar2(10), application_root varchar2(3) default 'NO', application_pdb varchar2(3) default 'NO', application_seed varchar2(3) default 'NO', application_root_con_id number, application_root_clone varchar2(3) default 'NO');
insert into sys.v$pdbs (con_id, name, open_mode) values (2, 'PDB$SEED', 'READ ONLY');
create table sys.pdb_plug_in_violations (time timestamp default current_timestamp, name varchar2(128), cause varchar2(64), type varchar2(9), error_number number, line number, message varchar2(4000), status varchar2(9), action varchar2(4000), con_id number);
create view pdb_plug_in_violations as select * from sys.pdb_plug_in_violations;
