package oracle.upgrade.commons.processes;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.config.OracleHomeValidator;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The Oracle home a program runs from, with the environment it needs there (ORACLE_HOME and
 * ORACLE_SID, TNS_ADMIN and LDAP_ADMIN when the entry names the home's folders, and the variables
 * of the entry's "env" setting).
 */
public class ExecutionEnv {

    /**
     * Which home of the entry.
     */
    public enum SelectDB {
        SOURCE, TARGET
    }

    private final String oracleHome;
    private final String sid;
    private final String customEnv;
    private final String oracleBase;
    private final String tnsAdmin;
    private final String ldapAdmin;

    private ExecutionEnv(String oracleHome, String sid, String customEnv, String oracleBase, String tnsAdmin,
            String ldapAdmin) {
        this.oracleHome = oracleHome;
        this.sid = sid;
        this.customEnv = customEnv;
        this.oracleBase = oracleBase;
        this.tnsAdmin = tnsAdmin;
        this.ldapAdmin = ldapAdmin;
    }

    public static ExecutionEnv getEnv(UpgradeConfig uc, SelectDB select) {
        return select == SelectDB.SOURCE ? getSourceEnv(uc) : getTargetEnv(uc);
    }

    public static ExecutionEnv getSourceEnv(UpgradeConfig uc) {
        return new ExecutionEnv(uc.getSourceHome(), uc.getSID(), uc.getCustomEnv(), "N/A", uc.getSourceTnsAdmin(),
                uc.getSourceLdapAdmin());
    }

    public static ExecutionEnv getTargetEnv(UpgradeConfig uc) {
        return getTargetEnv(uc, uc.getSID());
    }

    /**
     * The target home with the instance of the entry's target CDB.
     */
    public static ExecutionEnv getTargetCDBEnv(UpgradeConfig uc) {
        return getTargetEnv(uc, uc.getTargetCdb());
    }

    private static ExecutionEnv getTargetEnv(UpgradeConfig uc, String sid) {
        return new ExecutionEnv(uc.getTargetHome(), sid, uc.getCustomEnv(), uc.getTargetBase(), uc.getTargetTnsAdmin(),
                uc.getTargetLdapAdmin());
    }

    /**
     * The form of the "env" setting: NAME=value pairs separated by commas.
     */
    public static Pattern getParameterPattern() {
        return Pattern.compile("^\\w+=[^,]+(,\\w+=[^,]+)*$");
    }

    public String getOracleHome() {
        return oracleHome;
    }

    /**
     * The entry's target_base for the target home, else the base the home tells of itself.
     */
    public Optional<String> getOracleBase() {
        String base = oracleBase.equals("N/A") ? OracleHomeValidator.getOHDetails(oracleHome).getOraBase() : oracleBase;
        return Optional.of(base).filter(b -> !b.equals("N/A"));
    }

    public Optional<String> getTNSAdmin() {
        return Optional.of(tnsAdmin).filter(t -> !t.equals("N/A"));
    }

    /**
     * The variables to add to the environment of a process run from this home.
     */
    public Map<String, String> getVariables() {
        Map<String, String> variables = new HashMap<>();
        variables.put("ORACLE_HOME", oracleHome);
        variables.put("ORACLE_SID", sid);
        getTNSAdmin().ifPresent(t -> variables.put("TNS_ADMIN", t));
        if (!ldapAdmin.equals("N/A")) {
            variables.put("LDAP_ADMIN", ldapAdmin);
        }
        if (!customEnv.equals("N/A")) {
            for (String pair : customEnv.split(",")) {
                variables.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return variables;
    }

    /**
     * Replaces each variable in text, written marker NAME or marker{NAME} (e.g. $ORACLE_BASE), by
     * its value: from more when given, else this home's variables and Oracle base; an unknown one
     * stays as it is.
     */
    public String replaceWithEnv(String text, char marker, Map<String, String> more) {
        Map<String, String> values = getVariables();
        getOracleBase().ifPresent(b -> values.putIfAbsent("ORACLE_BASE", b));
        if (more != null) {
            values.putAll(more);
        }
        Matcher m = Pattern.compile(Pattern.quote(String.valueOf(marker)) + "(\\{(\\w+)\\}|(\\w+))").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(2) != null ? m.group(2) : m.group(3);
            m.appendReplacement(sb, Matcher.quoteReplacement(values.getOrDefault(name, m.group())));
        }
        return m.appendTail(sb).toString();
    }
}
