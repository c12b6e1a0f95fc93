package oracle.upgrade.autoupgrade.dispatcher.strategy.interfaces;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;

/**
 * The stages of one job in one mode.
 */
public interface IExecuteTask {

    void exec() throws AutoUpgException;

    /** Stops the job: its running stage is asked to stop and no other stage starts. */
    void killJob() throws AutoUpgException;
}
