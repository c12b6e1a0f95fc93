package oracle.upgrade.commons.pojos;

/**
 * A script the user asks to run around the upgrade. An empty action has no script; an invalid
 * one came from a setting that could not be read.
 */
public final class UserAction {

    public enum Type {
        SQL, SHELL, POWERSHELL, BATCH, CMD
    }

    private final String script;
    private final Type type;
    private final boolean critical;
    private final boolean valid;

    private UserAction(String script, Type type, boolean critical, boolean valid) {
        this.script = script;
        this.type = type;
        this.critical = critical;
        this.valid = valid;
    }

    public static UserAction newValidEmptyUserAction() {
        return new UserAction(null, null, false, true);
    }

    public static UserAction newInvalidUserAction() {
        return new UserAction(null, null, false, false);
    }

    public static UserAction newUserAction(String script, Type type, boolean critical) {
        return new UserAction(script, type, critical, true);
    }

    public boolean isUndefined() {
        return script == null;
    }

    public boolean isValid() {
        return valid;
    }

    public String getScript() {
        return script;
    }

    public Type getType() {
        return type;
    }

    public boolean isCritical() {
        return critical;
    }
}
