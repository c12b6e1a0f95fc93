/*
 * Builds the fixed list of checks, each made with the same engine. The LinkedHashSet keeps them in
 * the order they are added.
 */
package oracle.upgrade.commons.dbinspector;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.upgrade.commons.dbinspector.checks.fixed_tables_dependency;
import oracle.upgrade.commons.dbinspector.checks.flash_recovery_area_setup;
import oracle.upgrade.commons.dbinspector.checks.hidden_params;
import oracle.upgrade.commons.dbinspector.checks.invalid_laf;
import oracle.upgrade.commons.dbinspector.checks.invalid_objects_exist;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;

/**
 * Every check there is, each working with the given engine.
 */
public class CheckList {

    /**
     * getChecks returns this set itself, so a caller's change to it is seen by every later caller.
     */
    private final Set<Check> checks = new LinkedHashSet<>();

    /**
     * Each CheckList makes new check instances. Checks from different lists share nothing but the
     * engine.
     */
    public CheckList(ChecksEngine engine) {
        checks.add(new fixed_tables_dependency(engine));
        checks.add(new flash_recovery_area_setup(engine));
        checks.add(new hidden_params(engine));
        checks.add(new invalid_laf(engine));
        checks.add(new invalid_objects_exist(engine));
    }

    public Set<Check> getChecks() {
        return checks;
    }
}
