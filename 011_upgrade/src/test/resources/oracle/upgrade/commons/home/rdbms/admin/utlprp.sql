-- Stand-in for the recompile script of an Oracle home (test data): every object becomes valid.
UPDATE SYS.DBA_OBJECTS SET STATUS = 'VALID' WHERE STATUS <> 'VALID';
