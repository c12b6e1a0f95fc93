package oracle.upgrade.autoupgrade.utils.pojos;

import javax.json.Json;
import javax.json.JsonObject;

/**
 * The progress of the conversion of a non-CDB into a PDB.
 */
public class StageNonCDBToPDBProgress {

    private int percent = 0;
    private String info = "";

    public synchronized void update(int percent, String additionalInfo) {
        this.percent = percent;
        this.info = Status.text(additionalInfo);
    }

    synchronized JsonObject getJson() {
        return Json.createObjectBuilder().add("percent", percent).add("info", info).build();
    }
}
