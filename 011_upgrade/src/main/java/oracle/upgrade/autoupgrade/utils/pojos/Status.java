/*
 * Collects the outcome of each stage of each SID and writes status.json as a "jobs" array, one
 * entry per SID with its job number and its stages. SIDs from the settings come first, in their
 * order; a SID first seen in addStatus is added after them.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;

import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The model of status.json: per database (SID) its job number and the outcome of each stage that
 * ended, the last one of a stage replacing the one before.
 */
public class Status {

    private final Map<String, Integer> jobNos = new LinkedHashMap<>();
    /**
     * Each SID of the settings starts with an empty map, so a SID with no ended stage still
     * appears, with an empty stage list.
     */
    private final Map<String, Map<String, JsonObject>> stages = new LinkedHashMap<>();

    public Status(Settings settings) {
        for (UpgradeConfig uc : settings.getUpgradeConfigEntries()) {
            stages.put(uc.getSID(), new LinkedHashMap<>());
        }
    }

    public void setJobNo(String sid, int jobNo) {
        jobNos.put(sid, jobNo);
    }

    public void addStatus(String sid, String moduleName, int status, String cause, String reason, String action,
            String info, boolean isExecutionError, String errorMsg) {
        // Putting a new value under an existing key keeps that key's place in a LinkedHashMap. A
        // rerun stage therefore stays where it first appeared, but shows its newest outcome.
        stages.computeIfAbsent(sid, s -> new LinkedHashMap<>()).put(moduleName, Json.createObjectBuilder()
                .add("stage", moduleName).add("status", status).add("cause", text(cause)).add("reason", text(reason))
                .add("action", text(action)).add("info", text(info)).add("executionError", isExecutionError)
                .add("errorMessage", text(errorMsg)).build());
    }

    public JsonObject getJson() {
        JsonArrayBuilder jobs = Json.createArrayBuilder();
        stages.forEach((sid, modules) -> {
            JsonArrayBuilder list = Json.createArrayBuilder();
            modules.values().forEach(list::add);
            // A SID whose job number was never set reports 0.
            jobs.add(Json.createObjectBuilder().add("sid", sid).add("jobNo", jobNos.getOrDefault(sid, 0))
                    .add("stages", list));
        });
        return Json.createObjectBuilder().add("jobs", jobs).build();
    }

    /**
     * Maps null to "" because the JSON builders reject null strings. The other progress classes of
     * this package use it too.
     */
    static String text(String value) {
        return value == null ? "" : value;
    }
}
