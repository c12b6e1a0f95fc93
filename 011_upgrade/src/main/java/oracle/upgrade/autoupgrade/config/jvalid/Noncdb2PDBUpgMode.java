/*
 * Applies only in UPGRADE mode and fails whenever a target CDB is configured, meaning any value
 * other than "N/A". On failure it stores SID-prefixed localized and English messages; the detail
 * Optionals are empty until a failure is recorded.
 */
package oracle.upgrade.autoupgrade.config.jvalid;

import java.util.Optional;

import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class Noncdb2PDBUpgMode implements Validable {

  private String message = null;
  private String messageEN = null;

  private Noncdb2PDBUpgMode() {
  }

  public static Noncdb2PDBUpgMode newInstance() {
    return new Noncdb2PDBUpgMode();
  }

  @Override
  public boolean appliesTo(final UpgradeConfig uc, final DeployMode depMode) {
    return depMode.equals(DeployMode.UPGRADE);
  }

  @Override
  public boolean isValidSetup(final UpgradeConfig uc, final DeployMode depMode) {
    // This is an exact, case-sensitive comparison, so only the literal "N/A" counts as no target
    // CDB.
    if (!uc.getTargetCdb().equals("N/A")) {
      this.message = uc.getSID() + " " + Language.getInstance().txt("N2P_M1");
      this.messageEN = uc.getSID() + " " + Language.getInstance().entxt("N2P_M1");
      return false;
    }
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
    return Language.getInstance().txt("TCA_M5");
  }
}
