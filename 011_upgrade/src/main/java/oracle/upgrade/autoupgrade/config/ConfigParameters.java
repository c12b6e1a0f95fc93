/*
 * Maps each configuration setting to the key it has in the configuration file, the text after the
 * "prefix." part; the constants are camel case while the file keys are lower case with
 * underscores, so targetHome is read as target_home.
 */
package oracle.upgrade.autoupgrade.config;

/**
 * Parameters of the configuration file, by the name they have there.
 */
public enum ConfigParameters {
    sid("sid"),
    sourceHome("source_home"),
    targetHome("target_home"),
    targetVersion("target_version"),
    targetBase("target_base"),
    logDir("log_dir"),
    restoration("restoration"),
    targetCdb("target_cdb"),
    targetPdbName("target_pdb_name"),
    targetPdbCopyOption("target_pdb_copy_option"),
    env("env"),
    afterAction("after_action"),
    startTime("start_time"),
    checklist("checklist"),
    timezoneUpg("timezone_upg"),
    sourceTnsAdminDir("source_tns_admin_dir"),
    targetTnsAdminDir("target_tns_admin_dir"),
    sourceLdapAdminDir("source_ldap_admin_dir"),
    targetLdapAdminDir("target_ldap_admin_dir");

    private final String name;

    ConfigParameters(String name) {
        this.name = name;
    }

    /**
     * Returns the file key, which differs from name() for every constant of more than one word.
     */
    public String getName() {
        return name;
    }
}
