package oracle.upgrade.autoupgrade.postupgrade;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;

/**
 * A step of the post-upgrade actions; its details tell its outcome, in the user's language and in
 * English.
 */
public interface PostUpgradeStep {

    void executeStep() throws AutoUpgException;

    String getMessage();

    String getDetails();

    String getENDetails();
}
