package oracle.upgrade.commons.pojos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.pojos.DeployOption;

/**
 * The settings of one database entry of the configuration, by parameter name (for example "sid",
 * "source_home", "target_home", "target_version", "restoration", "target_pdb_name"), with what the
 * program learns of the database under its own names ("db_name", "db_unique_name",
 * "source_version", "edition", "deploy_option"). An unset parameter reads as "N/A". The job's
 * folders are kept by name.
 */
public class UpgradeConfig {

    private final Map<String, String> params;
    private final Map<String, String> paths = new HashMap<>();
    private final List<Container> pdbList = new ArrayList<>();
    private final List<String> pdbNamesList = new ArrayList<>();
    private boolean cdb = false;
    private UserAction afterAction = UserAction.newValidEmptyUserAction();

    public UpgradeConfig(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    private String get(String name) {
        return params.getOrDefault(name, "N/A");
    }

    public void put(String name, String value) {
        params.put(name, value);
    }

    /**
     * @param dirName the name of one of the job's folders (a Directories constant)
     */
    public String path(String dirName) {
        return paths.get(dirName);
    }

    public void setPath(String dirName, String path) {
        paths.put(dirName, path);
    }

    public String getSID() {
        return get("sid");
    }

    public String getSourceHome() {
        return get("source_home");
    }

    public String getTargetHome() {
        return get("target_home");
    }

    public String getTargetVersion() {
        return get("target_version");
    }

    public String getDbName() {
        return get("db_name");
    }

    public String getDbUniqueName() {
        return get("db_unique_name");
    }

    public String getSourceVersion() {
        return get("source_version");
    }

    public String getTargetCdb() {
        return get("target_cdb");
    }

    public String getTargetBase() {
        return get("target_base");
    }

    /**
     * The TNS_ADMIN folder of the source home, "N/A" when the home's network/admin is used.
     */
    public String getSourceTnsAdmin() {
        return get("source_tns_admin_dir");
    }

    public String getTargetTnsAdmin() {
        return get("target_tns_admin_dir");
    }

    public String getSourceLdapAdmin() {
        return get("source_ldap_admin_dir");
    }

    public String getTargetLdapAdmin() {
        return get("target_ldap_admin_dir");
    }

    public String getLogDir() {
        return get("log_dir");
    }

    public String getStartTime() {
        return get("start_time");
    }

    public String getCustomEnv() {
        return get("env");
    }

    public String getCheckList() {
        return get("checklist");
    }

    public DeployOption getDeployOption() {
        return DeployOption.valueOf(params.getOrDefault("deploy_option", DeployOption.normal.name()));
    }

    public DbEdition getDbEdition() {
        return get("edition").startsWith("SE") ? DbEdition.SE : DbEdition.EE;
    }

    public boolean isRunTimeZoneUpg() {
        return get("timezone_upg").equalsIgnoreCase("yes");
    }

    public String getTargetPdbName() {
        return get("target_pdb_name");
    }

    /**
     * How the PDB is made from a non-CDB: NOCOPY, or COPY with the file_name_convert clause of
     * "target_pdb_copy_option".
     */
    public PdbConversionOption getTargetPdbCopyOption() {
        String option = get("target_pdb_copy_option");
        return option.equals("N/A") ? PdbConversionOption.createNoCopyInstanceForEmptyConfigFile()
                : PdbConversionOption.createCopyInstanceForConfigFile(option);
    }

    /**
     * The script of "after_action", run once the upgrade is done; an empty action when none.
     */
    public UserAction getAfterAction() {
        return afterAction;
    }

    public void setAfterAction(UserAction afterAction) {
        this.afterAction = afterAction;
    }

    public boolean isRestoration() {
        return get("restoration").equalsIgnoreCase("yes");
    }

    public boolean isCdb() {
        return cdb;
    }

    public void setCdb(boolean cdb) {
        this.cdb = cdb;
    }

    public boolean isContainerRoot(String conName) {
        return "CDB$ROOT".equalsIgnoreCase(conName);
    }

    /**
     * The PDBs of a CDB; the list can be changed.
     */
    public List<Container> getPdbList() {
        return pdbList;
    }

    /**
     * The names of the PDBs to work on; the list can be changed.
     */
    public List<String> getPdbNamesList() {
        return pdbNamesList;
    }
}
