/*
 * Checks non-CDB conversion rules in every mode except UPGRADE. A CDB source passes at once. For a
 * non-CDB source, a target major version of 19 or lower with the sameverpdb option passes. A
 * target major version of 20 or higher with no target CDB configured ("N/A") fails and stores
 * SID-prefixed localized and English messages. Any other combination passes. The messages stay
 * null unless a failure happened, so the detail Optionals are empty otherwise.
 */
package oracle.upgrade.autoupgrade.config.jvalid;

import java.util.Optional;

import oracle.upgrade.autoupgrade.utils.pojos.DeployOption;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class NonCDBConversion implements Validable {

  private final UpgLogger logger;
  private String message;
  private String messageEN;

  private NonCDBConversion(final UpgLogger logger) {
    this.logger = logger;
  }

  public static NonCDBConversion newInstance(final UpgLogger logger) {
    return new NonCDBConversion(logger);
  }

  @Override
  public boolean appliesTo(final UpgradeConfig uc, final DeployMode depMode) {
    return !depMode.equals(DeployMode.UPGRADE);
  }

  @Override
  public boolean isValidSetup(final UpgradeConfig uc, final DeployMode depMode) {
    this.logger.debug("validating noncdb2cdb rules");

    if (uc.isCdb()) {
      return true;
    }

    // Source is a non-CDB.
    final int targetVersion = Utilities.getMajorVersion(uc.getTargetVersion());
    if (targetVersion <= 19 && uc.getDeployOption() == DeployOption.sameverpdb) {
      // Target 19 or lower with sameverpdb
      return true;
    }

    // Target 20+ requires a target CDB
    if (targetVersion >= 20 && !uc.isCdb() && uc.getTargetCdb().equals("N/A")) {
      // The !uc.isCdb() part always holds at this point, because CDB sources returned earlier.
      this.message = uc.getSID() + " " + Language.getInstance().txt("NCC_M1", uc.getSID());
      this.messageEN = uc.getSID() + " " + Language.getInstance().entxt("NCC_M1", uc.getSID());
      return false;
    }

    // Example: a target of 20 or higher with a target CDB set reaches here, as does a target of 19
    // or lower with a deploy option other than sameverpdb.
    return true;
  }

  @Override
  public Optional<String> getBrokenRuleDetails() {
    return Optional.ofNullable(this.message);
  }

  @Override
  public Optional<String> getBrokenRuleDetailsEN() {
    return Optional.ofNullable(this.messageEN);
  }

  @Override
  public String validationSummary() {
    return Language.getInstance().txt("NCC_M2");
  }
}
