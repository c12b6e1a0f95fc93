/*
 * call runs evaluate, which takes the check's Action and runs it as PL/SQL in the container when
 * needed. It then splits the result into raw values and builds the CheckResult with the fixup's
 * description. Each gear, passed or failed, goes into the shared queue under its container before
 * call returns it.
 */
package oracle.upgrade.commons.dbinspector.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import oracle.upgrade.commons.collect.Multimap;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.Result;
import oracle.upgrade.commons.pojos.ResultGear;
import oracle.upgrade.commons.pojos.WLatch;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Runs one check in one container. The result is successful when it is "SUCCESS"; otherwise its
 * '#'-separated values fill the check's rule, action and broken-rule texts. A check that throws
 * gives an execution error. The latch is counted down in every case.
 */
public class CheckTrigger implements Callable<ResultGear> {

    private final Language lang = Language.getInstance();
    private final Check check;
    private final String oracleHome;
    private final String conName;
    private final WLatch latch;
    private final Multimap<String, ResultGear> checksQueue;

    public CheckTrigger(Check check, String oracleHome, String conName, JobProgress progress, WLatch latch,
            Multimap<String, ResultGear> checksQueue) {
        this.check = check;
        this.oracleHome = oracleHome;
        this.conName = conName;
        this.latch = latch;
        this.checksQueue = checksQueue;
    }

    @Override
    public ResultGear call() {
        try {
            ResultGear gear;
            try {
                gear = evaluate();
            } catch (Exception e) {
                // A failed gear carries no actions and no raw values, so the language texts get no
                // arguments; a null message becomes "null".
                gear = new ResultGear(conName, result(null, null, new ArrayList<>()), false, String.valueOf(e.getMessage()));
            }
            // The put comes before the finally block, so the latch is counted down only after this
            // gear is queued, unless the put itself throws.
            checksQueue.put(conName, gear);
            return gear;
        } finally {
            latch.countDown();
        }
    }

    /**
     * The execution error of this check in its container, for a run that threw out of call.
     */
    public ResultGear executionError(Throwable e) {
        return new ResultGear(conName, new CheckResult(check.getCheckName(), null, null, new HashMap<>(),
                check.getStage(), "", check.getSeverity(), check.isFixable(), null, null, null, new ArrayList<>()),
                false, String.valueOf(e.getMessage()));
    }

    private ResultGear evaluate() throws Exception {
        Action action = check.checkCode(oracleHome, conName);
        // Only the first output line of the PL/SQL is used; empty output makes get(0) throw, which
        // call turns into an execution error.
        String value = action.isPlSql() ? check.sql.quickSQL(conName, action.getCode()).get(0) : action.getResult();
        // For example, "USERS#12" gives ["USERS", "12"], the arguments of the texts, and "SUCCESS"
        // gives ["SUCCESS"].
        List<String> rawValues = new ArrayList<>(Arrays.asList(value.split("#")));
        // run is false, so the fixup is only described here and the database is not changed.
        return new ResultGear(conName, result(action, check.fixUpCode(oracleHome, conName, false), rawValues),
                "SUCCESS".equals(value), null);
    }

    private CheckResult result(Action checkAction, Action fixUpAction, List<String> rawValues) {
        // POSTCHECKS maps to POSTFIXUPS and any other stage, null included, to PREFIXUPS; an
        // unfixable check gets "" instead.
        Stage fixAt = check.getStage() == Stage.POSTCHECKS ? Stage.POSTFIXUPS : Stage.PREFIXUPS;
        return new CheckResult(check.getCheckName(), checkAction, fixUpAction, new HashMap<>(), check.getStage(),
                check.isFixable() ? fixAt.name() : "", check.getSeverity(), check.isFixable(),
                text("_ACTION", rawValues), text("_RULE", rawValues), text("_BROKEN_RULE", rawValues), rawValues);
    }

    private Result text(String suffix, List<String> rawValues) {
        // The key is the check name plus the suffix, e.g. FOO_RULE for a check class named foo.
        return new Result(lang.txt(check.getCheckName() + suffix, rawValues.toArray()));
    }
}
