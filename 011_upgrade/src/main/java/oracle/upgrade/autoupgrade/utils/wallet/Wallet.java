package oracle.upgrade.autoupgrade.utils.wallet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.processes.ExecutionEnv;

/**
 * This class is used to manage source and target wallets. During an upgrade, 
 * the wallet of the source and target might change and this class takes care of
 * such changes.
 */
public class Wallet {

  /**
   * Language.
   */
  private final Language lang = Language.getInstance();

  /**
   * ENCRYPTION_WALLET_LOCATION parameter.
   */
  private final static String ENCRYPTION_WALLET_LOCATION
      = "ENCRYPTION_WALLET_LOCATION";

  /**
   * WALLET_LOCATION parameter.
   */
  private final static String WALLET_LOCATION = "WALLET_LOCATION";

  /**
   * DIRECTORY property.
   */
  private final static String DIRECTORY_PROPERTY = "DIRECTORY";

  /**
   * Wallet file.
   */
  private final static String EWALLET = "ewallet.p12";

  /**
   * Wallet file.
   */
  private final static String CWALLET = "cwallet.sso";

  /**
   * Environment for source
   */
  private final ExecutionEnv sourceEnv;
  /**
   * Environment for target
   */
  private final ExecutionEnv targetEnv;
  /**
   * Upgrade configuration
   */
  private final UpgradeConfig upgCfg;
  private final UpgLogger logger;

  /**
   * Wallet
   * @param upgCfg Configuration file
   * @param logger Logging
   */
  public Wallet(UpgradeConfig upgCfg, UpgLogger logger) {
    this.upgCfg = upgCfg;
    this.logger = logger;


    // Both environments are resolved once here and reused for every lookup.
    sourceEnv = ExecutionEnv.getSourceEnv(this.upgCfg);

    targetEnv = ExecutionEnv.getTargetEnv(this.upgCfg);
  }

  /**
   * Copy Wallet files from source to target
   * @throws AutoUpgException 
   */
  public void copyWallet() throws AutoUpgException {
    logger.info(lang.entxt("START"));
    logger.info(lang.entxt("BEGIN")
        + lang.entxt("WALLET_COPY"));

    // The merge and the copy are separate statements, so both always run. A failure in either is
    // logged as a warning, and the exception follows after the END and STOP lines.
    boolean mergeOK = mergeSourceSqlnetWithTarget();
    // The target location is looked up after the merge has updated the target sqlnet.ora, so a
    // wallet directory merged there can be the one used.
    boolean copyOK = copyWalletFiles(getWalletLocation(sourceEnv),
        getWalletLocation(targetEnv));
    boolean status = mergeOK && copyOK;
    
    if (!status){
      logger.warn(lang.entxt("WALLET_ISSUE",upgCfg.getSID()),
          lang.txt("WALLET_ISSUE",upgCfg.getSID()));
    }
    
    logger.info(lang.entxt("END") + lang.entxt("WALLET_COPY"));
    logger.info(lang.entxt("STOP"));
    
    if (!status){
      throw new AutoUpgException(Constants.ERROR1509);
    }
  }

  /**
   * Returns the wallet location. First, searches the location in the
   * sqlnet.ora file and if not found generates an OFA location
   *
   * @param env Execution environment
   * @return The wallet directory
   */
  private String getWalletLocation(ExecutionEnv env) {
    String sqlnetWalletLocation = getWalletLocationFromSqlNet(getSqlNetFile(
        env));
    String walletLocation;
    if (sqlnetWalletLocation != null) {
      // Expands $-prefixed environment references in the DIRECTORY value using this environment.
      walletLocation = env.replaceWithEnv(sqlnetWalletLocation, '$',null);
      logger.info(lang.entxt("WALLET_SQLNET_REPLACEMENT",
          sqlnetWalletLocation, walletLocation));
    } else {
      // Fallback example: ORACLE_BASE /u01/app/oracle and unique name db1 give
      // /u01/app/oracle/admin/db1/wallet. ORACLE_HOME is used when no base is set, including when
      // the base is literally "N/A".
      String oracleBase = env.getOracleBase().orElse("N/A");
      String rootLocation = (! oracleBase.equals("N/A")) ?
          oracleBase : env.getOracleHome();
      walletLocation = String.join(Constants.FILE_SEP, rootLocation, "admin",
          upgCfg.getDbUniqueName(), "wallet");
    }
    logger.info(lang.entxt("WALLET_DIRECTORY", env.getOracleHome(),
        walletLocation));
    return walletLocation;
  }

  /**
   * Returns the sqlnet.ora file associated with the environment.
   *
   * @param env Execution environment
   * @return The sqlnet.ora file
   */
  private SqlNetFile getSqlNetFile(ExecutionEnv env) {
    String tnsDirectory = env.getTNSAdmin().orElse("N/A");
    String sqlnetFileLocation;
    // TNS_ADMIN is used only if it actually contains sqlnet.ora; otherwise
    // ORACLE_HOME/network/admin is returned whether or not the file exists there.
    if (tnsDirectory.equals("N/A")
        || (! Files.exists(Paths.get(tnsDirectory, "sqlnet.ora")))) {
      sqlnetFileLocation
          = String.join(Constants.FILE_SEP, env.getOracleHome(),
              "network", "admin");
    } else {
      sqlnetFileLocation = tnsDirectory;
    }
    logger.info(lang.entxt("WALLET_SQLNET_DIRECTORY", env.getOracleHome(),
        sqlnetFileLocation));
    return new SqlNetFile(Paths.get(sqlnetFileLocation, "sqlnet.ora"),
        logger);
  }

  /**
   * Merges sqlnet.ora of the source home into the sqlnet.ora of target.
   * Currently, just the wallet parameters are merged.
   *
   * @return true if the merge succeeded, false otherwise
   */
  private boolean mergeSourceSqlnetWithTarget() {
    logger.info(lang.entxt("START"));
    boolean addedToTargetOK = true;

    SqlNetFile sourceSqlNet = getSqlNetFile(sourceEnv);
    SqlNetFile targetSqlNet = getSqlNetFile(targetEnv);

    // Check if the source file has a wallet definition

    String sourceWalletLocation = getWalletLocationFromSqlNet(sourceSqlNet);
    // A source without a wallet location counts as a successful merge and leaves the target file
    // untouched.
    if (sourceWalletLocation == null) {
      logger.info(lang.entxt("WALLET_NO_LOCATION",
          sourceSqlNet.toString(), upgCfg.getSID()));
      logger.info(lang.entxt("END"));
      return true; // Nothing to do
    }

    for (String currentParameter : Arrays.asList(ENCRYPTION_WALLET_LOCATION,
        WALLET_LOCATION)) {
      String sourceDefinition
          = sourceSqlNet.getDefinition(currentParameter);
      String targetDefinition
          = targetSqlNet.getDefinition(currentParameter);
      logger.info(lang.entxt("WALLET_PARAMETER_DETAILS",
          currentParameter, sourceDefinition, targetDefinition));
      if (sourceDefinition == null) {
        logger.info(lang.entxt("WALLET_SOURCE_NOT_DEFINED",
            currentParameter, sourceSqlNet.toString()));
        continue;
      }
      // Existing target definitions are never overwritten; only parameters missing from the target
      // are added.
      if (targetDefinition != null) {
        logger.info(lang.entxt("WALLET_TARGET_DEFINED",
            currentParameter, targetSqlNet.toString()));
        continue;
      }
      String walletLocation = sourceSqlNet.getPropertyValue(currentParameter,
          DIRECTORY_PROPERTY);
      if (walletLocation == null) {
        logger.info(lang.entxt("WALLET_NO_LOCATION",
            sourceSqlNet.toString(), upgCfg.getSID()));
        continue;
      }
      // Literal substring replacement: every occurrence of the source home path becomes the target
      // home path.
      String newtargetDefinition = sourceDefinition.replace(
          upgCfg.getSourceHome(), upgCfg.getTargetHome());
      logger.info(lang.entxt("WALLET_ADD_PARAM",
          currentParameter, targetSqlNet.toString()));
      if (! targetSqlNet
          .addParameter(newtargetDefinition.replaceAll(currentParameter + "\\s*=", ""),
              currentParameter, null)) {
        logger.warn(lang.entxt("WALLET_NO_UPDATE",
            currentParameter, targetSqlNet.toString()),
            lang.txt("WALLET_NO_UPDATE", currentParameter, targetSqlNet.toString()));
        addedToTargetOK = false;
      }
    }
    // writeUpdatedFile is evaluated first so that && cannot skip it after an earlier failure.
    addedToTargetOK = targetSqlNet.writeUpdatedFile() && addedToTargetOK;
    logger.info(lang.entxt("END"));
    return addedToTargetOK;
  }

  /**
   * Copy ewallet.p12 and cwallet.sso from the source directory to the
   * target directory, if they exist and if they don't exist in the target.
   *
   * @param source - Source directory
   * @param target - Target directory
   * @return true if copy is done successfully, false otherwise
   */
  private boolean copyWalletFiles(String source, String target) {
    // When both homes resolve to the same directory, there is nothing to copy.
    if (source.equals(target)) {
      logger.info(lang.entxt("WALLET_COPY_SOURCE_TARGET_SAME",
          source));
      return true;
    }
    // Both files are attempted even if the first copy fails.
    boolean eCopyOK = copyToTargetIfNecessary(Paths.get(source, EWALLET),
        Paths.get(target, EWALLET));
    boolean cCopyOK = copyToTargetIfNecessary(Paths.get(source, CWALLET),
        Paths.get(target, CWALLET));
    return eCopyOK && cCopyOK;
  }

  /**
   * Copy one file from source to target, if it exists and if it does not
   * exist in the target directory.
   *
   * @param source Source file
   * @param target Target file
   * @return true if nothing had to be copied or the copy succeeded, false otherwise
   */
  private boolean copyToTargetIfNecessary(Path source, Path target) {
    Path targetDir = target.getParent();
    // A missing source file is not an error. An existing target file is one, and it is never
    // overwritten.
    if (!Files.exists(source)) {
      logger.info(lang.entxt("FILE_DOES_NOT_EXIST", source.toString()));
      return true;
    } else if (Files.exists(target)) {
      logger.warn(lang.entxt("FILE_EXISTS",
          target), lang.txt("FILE_EXISTS", target));
      return false;
    }
    if (!Files.exists(targetDir)) {
      try {
        Files.createDirectories(targetDir);
      } catch (IOException e) {
        logger.warn(lang.entxt("MKDIR_FAILED", targetDir),
            lang.txt("MKDIR_FAILED", targetDir));
        return false;
      }
    }
    if (!Files.isReadable(source) || !Files.isWritable(targetDir)) {
      logger.warn(lang.entxt("COPY_FILE_FAILED",
          source.toString(), target.toString()),
          lang.txt("COPY_FILE_FAILED", source.toString(), target.toString()));
      return false;
    }
    try {
      logger.info(lang.entxt("COPY_FILE",source,target),
          lang.txt("COPY_FILE",source,target));
      Files.copy(source, target);
    } catch (IOException e) {
      logger.warn(lang.entxt("COPY_FILE_FAILED",
          source.toString(), target.toString()),
          lang.txt("COPY_FILE_FAILED", source.toString(), target.toString()));
      return false;
    }
    return true;
  }

  /**
   * Find out if the sqlnet.ora file has the ENCRYPTION_WALLET_LOCATION or the
   * WALLET_LOCATION parameter.
   * @param sqlnet SQLNET File
   * @return Name of the parameter or null if there isn't one.
   */
  private String getWalletParameterFromSqlNet(SqlNetFile sqlnet) {
    String walletParameter = null;
    // ENCRYPTION_WALLET_LOCATION takes precedence when both parameters are defined.
    if (sqlnet.getDefinition(ENCRYPTION_WALLET_LOCATION) != null) {
      walletParameter = ENCRYPTION_WALLET_LOCATION;
    } else if (sqlnet.getDefinition(WALLET_LOCATION) != null) {
      walletParameter = WALLET_LOCATION;
    }
    logger.info(lang.entxt("WALLET_PARAMETER",
        sqlnet.toString(), walletParameter));
    return walletParameter;
  }

  /**
   * Gets the value of the wallet location parameter.
   * @param sqlnet SQLNET File
   * @return The wallet location, null if none was found
   */
  private String getWalletLocationFromSqlNet(SqlNetFile sqlnet) {
    String walletParameter = getWalletParameterFromSqlNet(sqlnet);
    // A parameter without a DIRECTORY property yields null, which sends getWalletLocation to the
    // fallback path.
    String walletLocation = walletParameter != null ? sqlnet.getPropertyValue(
        walletParameter, DIRECTORY_PROPERTY) : null;
    logger.info(lang.entxt("WALLET_SQLNET_LOCATION",
        sqlnet.toString(), walletLocation));
    return walletLocation;
  }


}
