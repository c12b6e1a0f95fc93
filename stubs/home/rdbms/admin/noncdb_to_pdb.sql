-- Stand-in of rdbms/admin/noncdb_to_pdb.sql of a target home, run in the new PDB: the dictionary
-- of the plugged-in non-CDB becomes that of a PDB.
update sys.v$database set cdb = 'YES';
