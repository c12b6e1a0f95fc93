package oracle.upgrade.autoupgrade.config.jvalid;

import java.util.Optional;

import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * A rule that a configuration entry must keep in the modes it applies to; an entry that breaks
 * one is not run.
 */
public interface Validable {

    boolean appliesTo(UpgradeConfig uc, DeployMode depMode);

    boolean isValidSetup(UpgradeConfig uc, DeployMode depMode);

    /** What broke the rule, in the user's language. */
    Optional<String> getBrokenRuleDetails();

    /** What broke the rule, in English for the log. */
    Optional<String> getBrokenRuleDetailsEN();

    /** What the rule asks for. */
    String validationSummary();
}
