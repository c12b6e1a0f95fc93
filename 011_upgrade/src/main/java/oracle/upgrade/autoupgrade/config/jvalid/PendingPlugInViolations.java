/*
 * For a CDB source, queries CDB$ROOT for plug-in violations that are PENDING and of type ERROR. It
 * uses the target home in UPGRADE mode and the source home otherwise. With no rows it passes.
 * Otherwise it builds one "name|message" line per violation and appends a header plus those lines
 * to both a localized and an English builder, then returns false. The builders are never cleared,
 * so reports accumulate over repeated calls, and a SQLException becomes a ConfigurationError.
 */
package oracle.upgrade.autoupgrade.config.jvalid;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.sql.ExecuteSql;

public class PendingPlugInViolations implements Validable {

  private final Language lang = Language.getInstance();
  private final StringBuilder sb = new StringBuilder();
  private final StringBuilder sbEn = new StringBuilder();
  private final UpgLogger logger;

  private PendingPlugInViolations(final UpgLogger logger) {
    this.logger = logger;
  }

  public static PendingPlugInViolations newInstance(final UpgLogger logger) {
    return new PendingPlugInViolations(logger);
  }

  @Override
  public boolean appliesTo(final UpgradeConfig uc, final DeployMode depMode) {
    return uc.isCdb();
  }

  @Override
  public boolean isValidSetup(final UpgradeConfig uc, final DeployMode depMode) {
    this.logger.info(
        this.lang.entxt("PPIV_M1", uc.getSID()));

    final String delimiter = ":_:";
    // NVL replaces null columns with 'N/A', so each row has text on both sides of the delimiter.
    // Example: a row "PDB1:_:Some text" becomes "PDB1|Some text".
    final String query =
        "SELECT NVL(NAME,'N/A')||'" + delimiter + "'||NVL(MESSAGE,'N/A') FROM SYS"
            + ".PDB_PLUG_IN_VIOLATIONS WHERE STATUS = 'PENDING' AND TYPE = 'ERROR';";
    final ExecuteSql sql;

    // Use the target home connection on upgrade mode, the source home for any other mode.
    if (depMode == DeployMode.UPGRADE) {
      sql =  ExecuteSql.execFromTarget(this.logger, uc);
    } else {
      sql = ExecuteSql.execFromSource(this.logger, uc);
    }

    try {
      final List<String> rows =
          sql.quickSQL("CDB$ROOT", query, false);

      // The early return leaves both builders untouched, so the detail methods then return empty
      // strings.
      if (rows.size() == 0) {
        this.logger.info(this.lang.entxt("PPIV_M3", uc.getSID()));
        return true;
      }

      final StringBuilder details = new StringBuilder();

      this.logger.info(
          this.lang.entxt("PPIV_M2", rows.size(), uc.getSID()));

      for (final String row : rows) {
        final String[] parts = row.split(delimiter);
        final String conName = parts[0];
        final String message = parts[1];

        details.append(conName)
            .append("|")
            .append(message)
            .append(Constants.NEW_LINE);
      }

      // Drops the last character, which comes from the line break added after the final row; rows
      // is non-empty here, so details always has content.
      details.deleteCharAt(details.length() - 1);

      this.sbEn.append(this.lang.entxt("PPIV_M4", uc.getSID()))
          .append(Constants.NEW_LINE)
          .append(details.toString())
          .append(Constants.NEW_LINE);

      this.sb.append(this.lang.txt("PPIV_M4", uc.getSID()))
          .append(Constants.NEW_LINE)
          .append(details.toString())
          .append(Constants.NEW_LINE);

      // unsuccessful run
      return false;
    } catch (final SQLException e) {
      this.logger.error(e.getMessage(), e);
      throw new ConfigurationError(e.getMessage());
    }
  }

  @Override
  public Optional<String> getBrokenRuleDetails() {
    // Always present, holding an empty string when no violations were found.
    return Optional.of(this.sb.toString());
  }

  @Override
  public Optional<String> getBrokenRuleDetailsEN() {
    return Optional.of(this.sbEn.toString());
  }

  @Override
  public String validationSummary() {
    return this.lang.txt("PPIV_M5");
  }
}
