/*
 * Immutable record of one plug-in violation: name, cause, type, error number, line, message,
 * status, action and container id. Callers classify a violation with hasCause, against the fixed
 * cause texts in PluginCause, or with a regex over the message. getReportableString gives a
 * one-line summary.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PluginViolation {

    private final String name;
    private final String cause;
    private final String type;
    private final int errorNumber;
    private final int line;
    private final String message;
    private final String status;
    private final String action;
    private final int conId;

    /**
     * Each constant carries the exact cause text it is compared with. The comparison ignores case,
     * so "sql patch" matches SQLPATCH.
     */
    public enum PluginCause {
        BLOCK_SIZE("block size"),
        SQLPATCH("SQL Patch"),
        VERSION_MISMATCH("VSN not match"),
        COMPONENT("Option");

        private final String causeText;

        private PluginCause(String causeText) {
            this.causeText = causeText;
        }
    }

    public PluginViolation(final String name, final String cause, final String type,
            final int errorNumber, final int line, final String message,
            final String status, final String action, final int conId) {
        this.name = name;
        this.cause = cause;
        this.type = type;
        this.errorNumber = errorNumber;
        this.line = line;
        this.message = message;
        this.status = status;
        this.action = action;
        this.conId = conId;
    }

    public String getName() {
        return name;
    }

    public String getCause() {
        return cause;
    }

    public String getType() {
        return type;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public int getLine() {
        return line;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getAction() {
        return action;
    }

    public int getConId() {
        return conId;
    }

    public boolean hasCause(PluginCause cause) {
        // Compares the whole cause string, not a substring, so "block size mismatch" does not
        // match BLOCK_SIZE.
        return getCause().equalsIgnoreCase(cause.causeText);
    }

    public boolean matchesMessage(final Pattern pattern) {
        // find succeeds on a match anywhere in the message, so a pattern must be anchored to
        // require a full match.
        final Matcher m = pattern.matcher(getMessage());
        return m.find();
    }

    public String getReportableString() {
        // Fields are separated by single spaces and only the message is trimmed. For example, name
        // "P1", conId 3, type "ERROR", status "PENDING" and message " text " give "P1 3 ERROR
        // PENDING text".
        return getName() + " " + getConId() + " " + getType() + " " + getStatus()
                + " " + getMessage().trim();
    }

    @Override
    public String toString() {
        // Fields sit in brackets with no separator between them, for log output only.
        return "Name [" + getName() + "]" + "Cause [" + getCause() + "]"
                + "Type [" + getType() + "]" + "Erorr# [" + getErrorNumber() + "]"
                + "Line [" + getLine() + "]" + "Message [" + getMessage() + "]"
                + "Status [" + getStatus() + "]" + "Action [" + getAction() + "]"
                + "ConId [" + getConId() + "]";
    }
}
