package oracle.upgrade.commons.pojos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one database entry of the configuration, by parameter name (for example "sid",
 * "source_home", "target_home", "target_version", "restoration", "target_pdb_name"). An unset
 * parameter reads as "N/A".
 */
public class UpgradeConfig {

    private final Map<String, String> params;
    private final List<Container> pdbList = new ArrayList<>();
    private final List<String> pdbNamesList = new ArrayList<>();
    private boolean cdb = false;

    public UpgradeConfig(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    private String get(String name) {
        return params.getOrDefault(name, "N/A");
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

    public String getTargetPdbName() {
        return get("target_pdb_name");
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
