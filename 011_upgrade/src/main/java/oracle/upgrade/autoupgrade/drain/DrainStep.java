package oracle.upgrade.autoupgrade.drain;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;

/**
 * A step of a job that works on the database while it is taken out of use for the change.
 */
public interface DrainStep {

    void executeStep() throws AutoUpgException;

    /**
     * What the step does, in the user's language.
     */
    String getMessage();
}
