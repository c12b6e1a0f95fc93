package oracle.upgrade.commons.pojos;

/**
 * What a check or fixup hands back: PL/SQL code still to run, or a result or fix already done in
 * Java.
 */
public final class Action {

    private final boolean plSql;
    private final String code;
    private final String result;

    private Action(boolean plSql, String code, String result) {
        this.plSql = plSql;
        this.code = code;
        this.result = result;
    }

    public static Action newPlSqlAction(String code) {
        return new Action(true, code, null);
    }

    public static Action newJavaResult(String result) {
        return new Action(false, null, result);
    }

    public static Action newJavaFix() {
        return new Action(false, null, null);
    }

    public boolean isPlSql() {
        return plSql;
    }

    public String getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
