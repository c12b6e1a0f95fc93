/*
 * Keeps the latest progress row of each container and writes all rows as one JSON object sorted by
 * container name. Both methods lock the instance, so an update and a read for progress.json never
 * interleave.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

import java.util.Map;
import java.util.TreeMap;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * The progress of the database upgrade in each container ("" for a non-CDB).
 */
public class StageDBUpgradeProgress {

    private final Map<String, JsonObject> containers = new TreeMap<>();

    public synchronized void updatePDB(String conName, String operation, String progress, int percentComplete,
            String additionalInfo) {
        // A later update for the same container replaces its earlier row. Null texts become "".
        containers.put(conName, Json.createObjectBuilder().add("operation", Status.text(operation))
                .add("progress", Status.text(progress)).add("percent", percentComplete)
                .add("info", Status.text(additionalInfo)).build());
    }

    synchronized JsonObject getJson() {
        JsonObjectBuilder json = Json.createObjectBuilder();
        containers.forEach(json::add);
        return json.build();
    }
}
