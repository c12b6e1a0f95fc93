package oracle.upgrade.autoupgrade.config;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UserAction;
import oracle.upgrade.commons.processes.ExecutionEnv;

/**
 * This class encapsulates all the validation related to a given configuration.
 *
 */
public final class UpgradeConfigValidator {

  /** Language bundles. */
  private final Language lang = Language.getInstance();

  /** Pattern to match yes/no on the same string. */
  private final Pattern yesNo = Pattern.compile("^(yes|no)$", Pattern.CASE_INSENSITIVE);

  /** Pattern to match dotted release numbers of up to five parts. */
  private final Pattern versionPattern = Pattern.compile("^\\d+(\\.\\d+){0,4}$");

  /** Pattern to action script. */
  private final Pattern action = Pattern.compile("^(.+(\\.\\w+)\\s*)(\\s+([YN]))?$", Pattern.CASE_INSENSITIVE);

  /** Pattern to match environment variable configuration. */
  private final Pattern envPattern = ExecutionEnv.getParameterPattern();

  /** Pattern to determine the validity of a PDBName name. */
  private final Pattern pdbNamePattern = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{0,127}$");

  /** Logger handling events. */
  private final UpgLogger logger;

  /** Execution mode. */
  private final DeployMode deployMode;

  /**
   * Default constructor for the configuration validation.
   * @param logger target event logger.
   * @param deployMode running mode.
   */
  public UpgradeConfigValidator(final UpgLogger logger, final DeployMode deployMode) {
    this.logger = logger;
    this.deployMode = deployMode;
  }

  /**
   * Find the target version.
   * @param rawTargetVersion raw target version read from config file.
   * @param targetHomeDetails target home details.
   * @param oracleSid target Oracle SID.
   * @return target version, or null if none could be determined or it is malformed.
   */
  public String findTargetVersion(final String rawTargetVersion,
      final OracleHomeValidator.OHDetails targetHomeDetails, final String oracleSid) {

    // The version reported by the target home takes precedence over the configured one. "N/A" from
    // both sources means neither knew it.
    String derivedVersion = targetHomeDetails.getOraVersion();

    // If oracles version could not found, the value declared on the configuration file will be used.
    if (derivedVersion.equals("N/A")) {
      derivedVersion = rawTargetVersion;
    }

    // No target version was found.
    if (derivedVersion.equals("N/A")) {
      this.logger.error(
          this.lang.entxt("UCV_TARGET_VERSION_ERR", oracleSid),
          this.lang.txt("UCV_TARGET_VERSION_ERR", oracleSid));
      return null;
    }

    // Validate the format of the target version.
    final Matcher matcher = this.versionPattern.matcher(derivedVersion);
    // The anchors make find() a whole-string match. "19.3.0.0.0" passes, while "19.3.0.0.0.0" (six
    // parts) and "19c" fail. The check applies whichever source supplied the value.
    if (!matcher.find()) {
      this.logger.error(
          this.lang.entxt("UCV_TARGET_VERSION_PARSE", oracleSid, derivedVersion),
          this.lang.txt("UCV_TARGET_VERSION_PARSE", oracleSid, derivedVersion));
      return null;
    }

    // If there was a change in the target parameter, will log it.
    if (!rawTargetVersion.trim().equals(derivedVersion)) {
      // Only the configured value is trimmed. A configured value that was used unchanged but had
      // surrounding spaces is therefore also logged as a change.
      this.logger.info(
          this.lang.entxt("CONFIG_PARAMETER_CHANGE", "target_version",
              rawTargetVersion, derivedVersion),
          this.lang.txt("CONFIG_PARAMETER_CHANGE", "target_version", rawTargetVersion, derivedVersion));
    }

    return derivedVersion;
  }

  /**
   * Find target oracle base.
   * @param targetHome target oracle home.
   * @param targetHomeDetails target oracle home information.
   * @param dbName database name.
   * @param oracleSid target oracle SID.
   * @param rawTargetBase original target oracle base.
   * @return target oracle base location.
   */
  public String findTargetBase(final String targetHome,
      final OracleHomeValidator.OHDetails targetHomeDetails, final String dbName,
      final String oracleSid, final String rawTargetBase) {

    // Retrieve target oracle base.
    String derivedTargetBase = targetHomeDetails.getOraBase();

    // If oracle base could not be found, the value declared on the configuration file will be used.
    if (derivedTargetBase.equals("N/A")) {
      // As with the version, the home's base wins and the configured base is the fallback.
      derivedTargetBase = rawTargetBase;
    }

    // No oracle base could be found on deploy or upgrade mode, this is a blocker error.
    if (derivedTargetBase.equals("N/A") && (this.deployMode.equals(DeployMode.DEPLOY)
        || this.deployMode.equals(DeployMode.UPGRADE))) {
      // In any other mode a missing base is not blocking: "N/A" is returned instead of null.
      this.logger.error(
          this.lang.entxt("UCV_TARGET_ORACLE_BASE_ERR", oracleSid, targetHome, dbName),
          this.lang.txt("UCV_TARGET_ORACLE_BASE_ERR", oracleSid, targetHome, dbName));

      System.err.println(
          this.lang.txt("UCV_TARGET_ORACLE_BASE_ERR", oracleSid, targetHome, dbName));

      return null;
    }

    // If there was a change in the target parameter, will log it.
    if (!rawTargetBase.trim().equals(derivedTargetBase)) {
      this.logger.info(
          this.lang.entxt("CONFIG_PARAMETER_CHANGE", "target_base",
              rawTargetBase, derivedTargetBase),
          this.lang.txt("CONFIG_PARAMETER_CHANGE", "target_base", rawTargetBase,
              derivedTargetBase));
    }

    return derivedTargetBase;
  }

  /**
   * This method validates the source/target oracle home information. Specifically it checks:
   * <ol>
   *   <li>SID value is not "N/A".</li>
   *   <li>Oracle home value is not "N/A", case by which, no location could be determined
   *       either from the config file or target home value.</li>
   * </ol>
   * @param oracleHome source/target oracle home.
   * @param sid source/target oracle SID.
   * @param isUpgrade true, if we are verifying target information for an upgrade task.
   * @return "true" all the parameter checks were successful.
   */
  public boolean validateOHSid(
      final String oracleHome, final String sid,
      final boolean isUpgrade) {

    // The SID is checked first, so when both values are "N/A" only the SID error is reported.
    if (sid.equals("N/A")) {
      System.err.println(this.lang.txt("INVALID_VALUE", "SID", sid));
      this.logger.error(this.lang.entxt("INVALID_VALUE", "SID", sid),
          this.lang.txt("INVALID_VALUE", "SID", sid));
      return false;
    }

    if (oracleHome.equals("N/A")) {
      final String errHome;

      // In case of error this will help diagnose better the source of failure.
      if (isUpgrade) {
        errHome = "target_home";
      } else {
        errHome = "source_home";
      }

      System.err.println(this.lang.txt("INVALID_VALUE", errHome, oracleHome));
      this.logger.error(this.lang.entxt("INVALID_VALUE", errHome, oracleHome),
          this.lang.txt("INVALID_VALUE", errHome, oracleHome));
      return false;
    }

    return true;
  }

  /**
   * This method accepts either "yes" or "no" (case insensitive).
   * @param attrName attribute name to validated.
   * @param rawValue value of the attribute to validated.
   * @return the value in lower case.
   * @throws ConfigurationError in case the attribute does not match.
   */
  public String validateYesNoValue(final String attrName, final String rawValue) {
    // True/False parameters
    final Matcher yesNoMatcher = this.yesNo.matcher(rawValue);
    // The anchors make this a whole-string match, so " yes" or "yesno" fail. The result is
    // lower-cased so callers can compare exactly, e.g. "YES" becomes "yes".
    if (yesNoMatcher.find()) {
      return rawValue.toLowerCase();
    }

    // Unlike the boolean validators here, a bad value aborts with an exception instead of
    // returning false.
    throw new ConfigurationError(this.lang.txt("UCV_INV_VAL", attrName, rawValue));
  }

  /**
   * Validate the target version. A dotted version is accepted, a single number only from 18 on.
   * @param targetVersion configured target version.
   * @return "true" in case the version is valid.
   */
  public boolean validateTargetVersion(final String targetVersion) {
    if(targetVersion == null) {
      this.logger.error(this.lang.entxt("INVALID_VALUE", "target_version", "null"),
          this.lang.txt("INVALID_VALUE", "target_version", "null"));
      System.err.println(this.lang.txt("INVALID_VALUE", "target_version", "null"));
      return false;
    }
    String val = targetVersion.trim();
    // Group 2 holds the last dotted part, so it is non-null exactly when at least one dot is
    // present.
    Pattern pattern = Pattern.compile("^(\\d+)(\\.\\d+)*$");
    Matcher m = pattern.matcher(val);
    // Examples: "12.2" and "19.3.0" pass for having a dot. "18" and "19" pass as bare numbers,
    // "12" fails, and "19c" fails the pattern.
    if (m.find() && (m.group(2) != null || Integer.parseInt(m.group(1)) >= 18 )) {
      return true;
    } else {
      this.logger.error(this.lang.entxt("INVALID_VALUE", "target_version", val),
          this.lang.txt("INVALID_VALUE", "target_version", val));
      System.err.println(this.lang.txt("INVALID_VALUE", "target_version", val));
      return false;
    }
  }

  /**
   * Detect if we are running a noncdb upgrade to 20 or later.
   * @param targetVersion configured target version on configuration file.
   * @param isCDB determine if source database is multitenant.
   * @return "true" in case source database is non-multitenant and target version will be 20+, "false" otherwise.
   */
  public boolean isNCdb20(final String targetVersion, final String isCDB) {
    // isCDB is a text flag. Anything other than "YES" in any case, including "NO" or "N/A", counts
    // as non-CDB.
    final int version = Utilities.getMajorVersion(targetVersion);
    return version >= 20 && !isCDB.equalsIgnoreCase("YES");
  }

  /**
   * Validate user's start time before initiating the upgrade. It s must be either "NOW" or in the format of dd/mm/yyyy hh:mm:ss.
   * @param startTime the time on the configuration file.
   * @return "true" if the parameter matches either the DATE pattern or the \"NOW\" text.
   */
  public boolean validateStartTime(final String startTime) {
    final String datePattern = "dd/MM/yyyy HH:mm:ss";
    final String startTimeStr = "startTime = ";
    final String startTimeInfo = startTimeStr.concat(datePattern);

    // NOW is accepted in any letter case.
    if (startTime.equalsIgnoreCase("NOW")) {
      return true;
    } else {
      try {
        final SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        final Date date = sdf.parse(startTime);
        // Formatting the parsed date back and comparing rejects what the lenient parser let
        // through. An out-of-range day rolls into the next month, a one-digit day gets padded, and
        // trailing text after the seconds is ignored; each yields a different string.
        if (startTime.equals(sdf.format(date))) {
          return true;
        } else {
          this.logger.error(
              this.lang.entxt("INVALID_VALUE", startTimeInfo, startTime),
              this.lang.txt("INVALID_VALUE", startTimeInfo, startTime));
          System.err.println(this.lang.txt("INVALID_VALUE", startTimeInfo, startTime));
          return false;
        }
      } catch (final ParseException ex) {
        this.logger.error(
            this.lang.entxt("INVALID_VALUE", startTimeInfo, ex.getMessage()),
            this.lang.txt("INVALID_VALUE", startTimeStr, datePattern));
        System.err.println(this.lang.txt("INVALID_VALUE", startTimeInfo, ex.getMessage()));
        return false;
      }
    }
  }

  /**
   * Validate existence of the tns_admin configuration directory.
   * @return "true" if the value is "N/A" or an existing directory, "false" otherwise.
   */
  public boolean validateTNSFile(final String fileName, final String reference) {
    try {
      // "N/A" means the parameter was not set, which is valid.
      if (fileName.equals("N/A")) {
        return true;
      }

      final java.io.File tnsAdmin = new java.io.File(fileName);
      // The path must exist and be a directory; a regular file at that path fails.
      if(!tnsAdmin.exists() || !tnsAdmin.isDirectory()) {
        this.logger.error(this.lang.entxt("INVALID_VALUE", reference, fileName),
            this.lang.txt("INVALID_VALUE", reference, fileName));
        System.err.println(this.lang.txt("INVALID_VALUE", reference, fileName));
        return false;
      }

      return true;
    } catch (final NullPointerException e) {
      // A null file name fails the equals call above and lands here; only NullPointerException is
      // caught.
      System.err.println("Invalid " + reference + " TNS_ADMIN directory: " + e.getMessage());
      return false;
    }
  }

/**
   * Validate existence of ldap_admin configuration directory.
   * @return "true" if the value is "N/A" or an existing directory, "false" otherwise.
   */
  public boolean validateLDAPFile(final String fileName, final String reference) {
        try {
                // Same rules as validateTNSFile: "N/A" passes, otherwise an existing directory is
                // required, and a null name is caught below.
                if (fileName.equals("N/A")) {
                        return true;
                }

                final java.io.File tnsAdmin = new java.io.File(fileName);
                if(!tnsAdmin.exists() || !tnsAdmin.isDirectory()) {
                        this.logger.error(this.lang.entxt("INVALID_VALUE", reference, fileName),
                                this.lang.txt("INVALID_VALUE", reference, fileName));
                        System.err.println(this.lang.txt("INVALID_VALUE", reference, fileName));
                        return false;
                }

                return true;
        } catch (final NullPointerException e) {
                System.err.println("Invalid " + reference + " LDAP_ADMIN directory: " + e.getMessage());
                return false;
        }
  }


  /**
   * Check that list of checks to exclude exists as a file.
   * @param checkListFile file containing checks to exclude.
   * @return "true" if the file exists as a regular file.
   */
  public boolean validateCheckListFile(final String checkListFile) {
    // A null path means no exclusion list was given and passes. A directory at the path fails the
    // isFile check.
    if (null != checkListFile) {
      final java.io.File f = new java.io.File(checkListFile);
      if (!f.exists() || !f.isFile()) {
        this.logger.error(this.lang.entxt("INVALID_VALUE", "checkList", checkListFile),
            this.lang.txt("INVALID_VALUE", "checkList", checkListFile));
        System.err.println(this.lang.txt("INVALID_VALUE", "checkList", checkListFile));
        return false;
      }
    }
    return true;
  }

  /**
   * Validate actions and build a {@link oracle.upgrade.commons.pojos.UserAction}.
   * @param rawAction action declared on the parameter in the configuration file.
   * @return build user action.
   */
  public UserAction validateAction(final String rawAction) {
    // "N/A" means no action was configured, which yields a valid, empty action.
    if (rawAction.equals("N/A")) {
      return UserAction.newValidEmptyUserAction();
    }

    // The last ".word" before optional blanks and a trailing Y or N is the extension. Example:
    // "/tmp/post.SQL y" gives path "/tmp/post.SQL", extension ".sql" and a critical action. A
    // value with no extension yields an invalid action rather than an exception.
    final Matcher matcher = this.action.matcher(rawAction);
    if (!matcher.find()) {
      return UserAction.newInvalidUserAction();
    }

    // Group 1 may carry trailing blanks matched by \s*, hence the trim.
    final String path = matcher.group(1).trim();
    // Lower-casing lets ".SH" and ".sh" select the same type.
    final String extension = matcher.group(2).toLowerCase();
    final String yN = matcher.group(4);

    boolean isCritical;

    // Without a Y/N flag the action is not critical.
    if (yN == null) {
      isCritical = false;
    } else {
      isCritical = yN.equalsIgnoreCase("Y");
    }

    UserAction.Type type;

    switch (extension) {
      case ".sql":
        type = UserAction.Type.SQL;
        break;
      case ".sh":
        type = UserAction.Type.SHELL;
        break;
      case ".ps1":
        type = UserAction.Type.POWERSHELL;
        break;
      case ".bat":
        type = UserAction.Type.BATCH;
        break;
      case ".cmd":
        type = UserAction.Type.CMD;
        break;
      // Any other extension, such as ".py", aborts validation with a configuration error.
      default:
        throw new ConfigurationError(this.lang.txt("UCV_INV_ACT", extension));
    }

    return UserAction.newUserAction(path, type, isCritical);
  }

  /**
   * Validate environment variable configuration against the execution environment parameter pattern.
   * @param customEnv custom environment variable information.
   * @return "true" in case the validation was successful.
   */
  public boolean validateCustomEnv(final String customEnv) {
    // "N/A" means no custom environment was configured.
    if (customEnv.equals("N/A")) {
      return true;
    }

    final Matcher envMatcher = this.envPattern.matcher(customEnv);
    boolean envParamOK = envMatcher.find();
    // A failure here is only logged, not printed to standard error as in the other validators.
    if (!envParamOK) {
      this.logger.error(this.lang.entxt("INVALID_VALUE", ConfigParameters.env.getName(), customEnv),
          this.lang.txt("INVALID_VALUE", ConfigParameters.env.getName(), customEnv));
    }

    return envParamOK;
  }

  /**
   * Validate "TargetPDBName" configuration identifier. It must start with a letter, followed by letters,
   * digits or underscores, up to 128 characters in total.
   * @param targetPdbName configured target PDB name.
   * @return "true" in case the parameter is valid, "false" otherwise
   */
  public boolean validateTargetPdbName(final String targetPdbName) {
    // "N/A" means no target PDB name was configured.
    if (targetPdbName.equals("N/A")) {
      return true;
    }

    // Examples: "PDB_1" passes, while "1PDB", "PDB-1" and any name of 129 characters fail.
    final Matcher pdbNameMatcher = this.pdbNamePattern.matcher(targetPdbName);
    boolean pdbNameOK = pdbNameMatcher.find();
    if (!pdbNameOK) {
      this.logger.error(
          this.lang.entxt("INVALID_VALUE", ConfigParameters.targetPdbName.getName(), targetPdbName),
          this.lang.txt("INVALID_VALUE", ConfigParameters.targetPdbName.getName(), targetPdbName));
    }

    return pdbNameOK;
  }
}
