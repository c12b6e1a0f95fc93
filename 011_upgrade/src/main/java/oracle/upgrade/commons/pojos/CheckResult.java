package oracle.upgrade.commons.pojos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Wrapper around oracle.upgrade.commons.dbinspector.tools Check class exposing
 * getter only properties. Helps to export Check result to other components of
 * the system easily.
 *
 */
public class CheckResult {

    private String checkName = null;
    private Action checkAction = null;
    private Action fixUpAction = null;
    private Map<String, String> data = new HashMap<>();
    private Stage stage = null;
    private String fixAtStage = "";
    private Check.Severity severity = null;
    private boolean fixable = false;
    private Result action = new Result();
    private Result rule = new Result();
    private Result brokenRule = new Result();
    private List<String> rawValues = new ArrayList<>();

    /**
     * Leaves every field at its declared default: an empty map, list and Results, an empty
     * fixAtStage, false for fixable and null elsewhere.
     */
    private CheckResult() {

    }

    /**
     * All twelve values are stored as given, nulls included, so the field defaults above apply
     * only to the private no-argument constructor. The map and list are kept by reference, so
     * later changes by the caller show through getData and getRawValues.
     */
    public CheckResult(String checkName, Action checkAction, Action fixUpAction,
            Map<String, String> data, Stage stage, String fixAtStage,
            Check.Severity severity, boolean fixable, Result action, Result rule,
            Result brokenRule, List<String> rawValues) {
        this.checkName = checkName;
        this.checkAction = checkAction;
        this.fixUpAction = fixUpAction;
        this.data = data;
        this.stage = stage;
        this.fixAtStage = fixAtStage;
        this.severity = severity;
        this.fixable = fixable;
        this.action = action;
        this.rule = rule;
        this.brokenRule = brokenRule;
        this.rawValues = rawValues;
    }

    /**
     * @return the checkAction
     */
    public Action getCheckAction() {
        return checkAction;
    }

    /**
     * @return the fixupCode
     */
    public Action getFixupCode() {
        // Returns the Action passed as fixUpAction; the getter name differs from the field name.
        return fixUpAction;
    }

    /**
     * @return the data
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * @return the stage
     */
    public Stage getStage() {
        return stage;
    }

    /**
     * @return the fixAtStage
     */
    public String getFixAtStage() {
        return fixAtStage;
    }

    /**
     * @return the severity
     */
    public Check.Severity getSeverity() {
        return severity;
    }

    /**
     * @return the checkName
     */
    public String getCheckName() {
        return checkName;
    }

    /**
     * @return the fixable
     */
    public boolean isFixable() {
        return fixable;
    }

    /**
     * @return the action
     */
    public Result getAction() {
        return action;
    }

    /**
     * @return the rawValues
     */
    public List<String> getRawValues() {
        return rawValues;
    }

    /**
     * @return the rule
     */
    public Result getRule() {
        return rule;
    }

    /**
     * @return the brokenRule
     */
    public Result getBrokenRule() {
        return brokenRule;
    }

}
