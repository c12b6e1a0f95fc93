package oracle.upgrade.autoupgrade.config;

/**
 * Parameters of the configuration file, by the name they have there.
 */
public enum ConfigParameters {
    targetPdbCopyOption("target_pdb_copy_option");

    private final String name;

    ConfigParameters(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
