-- Stand-in for the recompile script of a database home: every object becomes valid.
UPDATE SYS.DBA_OBJECTS SET STATUS = 'VALID' WHERE STATUS <> 'VALID';
