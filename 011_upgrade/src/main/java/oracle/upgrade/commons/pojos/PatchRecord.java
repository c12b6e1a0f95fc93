package oracle.upgrade.commons.pojos;

import java.io.Serializable;

/**
 * POJOs, classes to contain business logic core to represent required entities
 * for Preupgrade processing in proper way.
 *
 */

public class PatchRecord implements Serializable {

    private static final long serialVersionUID = -2235774635344517130L;

    // time when patch action was taken 
    private final String action_time;
    // action on the patch can be APPLY...
    private final String action;
    // status of the related action can be i.e.success
    private final String status;
    // patch description i.e. Automatic Storage Management Patch Set 11.2.0.4.8
    private final String description;
    // patch id i.e. 20995117
    private final int patch_id;

    /**
     * Private; instances come only from newInstance. All fields are final, so a record never
     * changes after creation.
     */
    private PatchRecord(String action_time, String action, String status,
            String description, int patch_id) {
        this.action_time = action_time;
        this.action = action;
        this.status = status;
        this.description = description;
        this.patch_id = patch_id;
    }

    public static PatchRecord newInstance(String action_time, String action,
            String status, String description, int patch_id) {
        return new PatchRecord(action_time, action, status, description,
                patch_id);
    }

    /**
     * Static, so it reports the class-wide serialization id and nothing about a single record.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /*
     * getters
     */
    public String getAction_time() {
        return action_time;
    }

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public int getPatch_id() {
        return patch_id;
    }

    @Override
    public String toString() {
        // action_time is kept as a String and printed as stored, with no date formatting.
        return "patch_id " + patch_id + " action_time " + this.action_time
                + " action " + this.action + " status " + this.status
                + " description " + this.description;
    }

}
