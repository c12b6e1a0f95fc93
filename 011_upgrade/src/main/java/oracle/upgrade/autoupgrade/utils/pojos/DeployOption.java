package oracle.upgrade.autoupgrade.utils.pojos;

/**
 * How a job deploys its database: a plain upgrade, or the conversion of a non-CDB into a PDB of a
 * target CDB, of the same release (sameverpdb), with an upgrade (noncdb2pdb), or to release 20 or
 * later, which has no non-CDBs (noncdb20).
 */
public enum DeployOption {
    normal, sameverpdb, noncdb2pdb, noncdb20
}
