package oracle.upgrade.commons.helpers;

import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * Checks that SYS's default temporary tablespace has a temp file in the non-CDB, or in the root
 * and every PDB, and records failures.
 */
public class PreBootDBHealth {

    private final Language lang = Language.getInstance();

    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final ExecuteSql sql;

    /**
     * Grows on every verifyDatabases call and is never cleared; the getter returns this same live
     * list.
     */
    private List<String> invDatabases = new ArrayList<>();

    public PreBootDBHealth(final UpgradeConfig uc, final UpgLogger logger, final DeployMode mode) {
        this.uc = uc;
        this.logger = logger;
        // UPGRADE runs the queries from the target home; every other mode runs them from the
        // source home.
        final boolean upgrade = mode.equals(DeployMode.UPGRADE);
        if (upgrade) {
            this.sql = ExecuteSql.execFromTarget(logger, uc);
        } else {
            this.sql = ExecuteSql.execFromSource(logger, uc);
        }
    }

    /**
     * Verify all databases for valid temporary tablespace default.
     *
     * @return true if temporary tablespace default is valid, false otherwise
     */
    public boolean verifyDatabases() {
        // add database details to the list of databases
        this.invDatabases.add("[" + this.uc.getSID() + "]");
        // The bracketed SID is recorded even when every check passes, so after a call the list is
        // never empty. Failing container names follow it.
        if (this.uc.isCdb()) {
            return cdbCheck();
        }

        return nonCdbCheck();
    }

    /**
     * Verify CDB with it's containers for valid default temporary tablespace.
     *
     * @return true if default temporary tablespace is valid, false otherwise
     */
    private boolean cdbCheck() {
        boolean result = true;
        try {
            // check the root first, then every pdb
            if (checkTempTs("CDB$ROOT")) {
                for (final String conName : this.uc.getPdbNamesList()) {
                    if (!checkTempTs(conName)) {
                        result = false;
                        this.invDatabases.add(conName);
                    }
                }
            } else {
                result = false;
                this.invDatabases.add("CDB$ROOT");
            }
            return result;
        } catch (final Exception e) {
            // Any failure, including an empty result from a query, ends the check as invalid. PDB
            // names already recorded stay in the list.
            this.logger.error(this.lang.entxt("PB_QUERY_ERR", this.uc.getSID(), e.getMessage()), e,
                    this.lang.txt("PB_QUERY_ERR", this.uc.getSID(), e.getMessage()));
            return false;
        }
    }

    /**
     * Verify non-CDB for valid default temporary tablespace.
     *
     * @return true if default temporary tablespace is valid, false otherwise
     */
    private boolean nonCdbCheck() {
        boolean result = true;
        try {
            // For a non-CDB, the SID is passed as the container name.
            if (!checkTempTs(this.uc.getSID())) {
                result = false;
            }
            return result;
        } catch (final Exception e) {
            this.logger.error(this.lang.entxt("PB_QUERY_ERR", this.uc.getSID(), e.getMessage()), e,
                    this.lang.txt("PB_QUERY_ERR", this.uc.getSID(), e.getMessage()));
            return false;
        }
    }

    /**
     * This method checks sys's temporary tablespace for validity with temp file.
     * <ul>Case 1:
     * <p><strong>Sys temporary tablespace is a tablespace group, valid if at least one of its
     * tablespaces has a temp file</strong></p>
     * </ul>
     * <ul>Case 2:
     * <p><strong>Sys temporary tablespace is not a tablespace group, valid if it has a temp file</strong></p>
     * </ul>
     *
     * @param conName in which the query needs to be executed
     * @return true if sys temporary tablespace is valid, false otherwise
     * @throws Exception upon error
     */
    private boolean checkTempTs(final String conName) throws Exception {
        String valid_scenario = "";
        String deftmpts = "";

        String query = "SELECT TEMPORARY_TABLESPACE"
                + "     FROM SYS.DBA_USERS A"
                + "     WHERE UPPER(USERNAME)='SYS';";
        // get(0) on an empty result throws IndexOutOfBoundsException, which the callers catch.
        deftmpts = (this.sql.quickSQL(conName, query, false)).get(0);

        // Yields 'NO' when the name matches no tablespace group, i.e. a plain tablespace.
        query = "SELECT DECODE(COUNT(1), 0,'NO','YES')"
                + "    FROM SYS.DBA_TABLESPACE_GROUPS"
                + "    WHERE GROUP_NAME='" + deftmpts + "';";

        String deftsisgroup = (this.sql.quickSQL(conName, query, false)).get(0);
        if (deftsisgroup.equals("YES")) {
            query = "SELECT COUNT(A.TABLESPACE_NAME) "
                    + "        FROM SYS.DBA_TABLESPACE_GROUPS A JOIN SYS.DBA_TEMP_FILES B "
                    + "       ON(A.TABLESPACE_NAME=B.TABLESPACE_NAME)"
                    + "        WHERE A.GROUP_NAME='" + deftmpts + "';";
            String groupts = (this.sql.quickSQL(conName, query, false)).get(0);

            // A group is valid if at least one member tablespace has a temp file; zero means none
            // do.
            if (groupts.equals("0")) {
                valid_scenario = "NO";
                // If not report to fix the issue manually
                // Get list of tablespaces from the group
                StringBuilder t_deftmpts = new StringBuilder();
                t_deftmpts.append("GROUP_NAME       TABLESPACE_NAME").append(System.getProperty("line.separator"));
                query = " SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACE_GROUPS WHERE GROUP_NAME='" + deftmpts + "';";

                final List<String> p_tablespace_names = this.sql.quickSQL(conName, query, false);

                for (final String tablespaceName : p_tablespace_names) {
                    t_deftmpts.append(deftmpts).append(" ").append(tablespaceName).append(System.getProperty("line.separator"));
                }
                // Replaces the name with a listing of group and member lines, e.g. "TEMPGRP TS1",
                // so the warning shows every member.
                deftmpts = t_deftmpts.toString();
            } else {
                valid_scenario = "YES";
            }
        } else { // if sys tst is not a group
            query = "SELECT COUNT(TABLESPACE_NAME) "
                    + "       FROM SYS.DBA_TEMP_FILES "
                    + "       WHERE TABLESPACE_NAME='" + deftmpts + "';";
            String inv_ts = (this.sql.quickSQL(conName, query, false)).get(0);
            // A non-numeric count throws NumberFormatException.
            if (Integer.valueOf(inv_ts) > 0) {
                valid_scenario = "YES";
            } else {
                valid_scenario = "NO";
            }
        }

        if (valid_scenario.equals("YES")) {
            return true;
        } else {
            // The message gets either the plain tablespace name or the group listing built above.
            this.logger.warn(this.lang.entxt("PB_TS_NO_TMP_FILE", this.uc.getSID(), conName, deftmpts),
                    this.lang.txt("PB_TS_NO_TMP_FILE", this.uc.getSID(), conName, deftmpts));
            return false;
        }
    }

    /**
     * Returns a list of all databases associated to the Oracle instance that do not pass the default temporary
     * tablespace prerequisite.
     *
     * @return all databases with an invalid default temporary tablespace
     */
    public List<String> getInvDatabases() {
        return this.invDatabases;
    }
}
