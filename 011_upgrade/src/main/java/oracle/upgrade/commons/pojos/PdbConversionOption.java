package oracle.upgrade.commons.pojos;

import java.io.Serializable;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.config.ConfigParameters;
import oracle.upgrade.autoupgrade.config.UpgradeConfigDBValidator;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;

/**
 * This class covers the PDB copy / conversion options. Allowed base options
 * are COPY, MOVE and NOCOPY. The option is appended to the 'create pluggable
 * database &lt;PDB-NAME&gt;' command.
 *
 */
public class PdbConversionOption implements Serializable {

    private static final long serialVersionUID = 5968033421733717934L;

    private static final Language lang = Language.getInstance();

    // accepts file_name_convert=NONE or file_name_convert=('...','...')
    private static final Pattern pdbCopyOptionPattern = Pattern.compile("^file_name_convert\\s*=\\s*(NONE|\\(\\s*'.*'\\s*,\\s*'.*'\\s*\\))$", Pattern.CASE_INSENSITIVE);
    private static final String NONE = "NONE";
    private final BaseOption baseOption;
    private final String fileNameConvert;

    /**
     * Allowed options for PDB conversion
     */
    private enum BaseOption {
        COPY,
        MOVE,
        NOCOPY
    }

    private PdbConversionOption(BaseOption baseOption, String fileNameConvert) {
        this.baseOption = baseOption;
        this.fileNameConvert = fileNameConvert;
    }

    /**
     * Create a PDB Copy Option instance for a config file without the option.
     *
     * @return new instance of PDBConversionOption initialized with the NOCOPY
     * base option
     */
    public static PdbConversionOption createNoCopyInstanceForEmptyConfigFile() {
        // N/A marks the absence of a file_name_convert value. validate accepts NOCOPY only
        // together with exactly this text.
        return new PdbConversionOption(BaseOption.NOCOPY, "N/A");
    }

    /**
     * Factory method to load pdb_file_name_convert option from config file.
     *
     * @param userConfigParam string representation of the config parameter
     * @return new instance of PDBConversionOption initialized with the COPY
     * base option
     * @throws IllegalArgumentException if null or N/A value provided
     */
    public static PdbConversionOption createCopyInstanceForConfigFile(String userConfigParam) {
        // N/A is reserved for the NOCOPY instance, so it is refused here. The exception carries an
        // empty message.
        if (userConfigParam == null || userConfigParam.equals("N/A")) {
            throw new IllegalArgumentException("");
        }
        return new PdbConversionOption(BaseOption.COPY, userConfigParam);
    }

    /**
     * Validates the configured conversion option by applying the regular
     * expression on the passed parameter.
     *
     * @param logger shared upgrade logger instance
     *
     * @return <code>true</code> if the option is valid, otherwise
     * <code>false</code>
     */
    public boolean validate(UpgLogger logger) {
        boolean configPDBConversionOptionOK = false;
        // Only NOCOPY with N/A, or COPY with a value matching the pattern, passes; MOVE always
        // fails.
        if (baseOption == BaseOption.NOCOPY && fileNameConvert.equals("N/A")) {
            return true;
        } else if (baseOption == BaseOption.MOVE) {
            //no 'move' usage for WF PDBs
            return false;
        } else {
            // The pattern is anchored and case-insensitive, so the whole value must match.
            // file_name_convert=NONE, file_name_convert = none and file_name_convert=('/a/','/b/')
            // pass, while anything after the closing parenthesis fails.
            Matcher pdbCopyOptionMatcher = pdbCopyOptionPattern.matcher(fileNameConvert);
            configPDBConversionOptionOK = baseOption == BaseOption.COPY && pdbCopyOptionMatcher.find();
            if (!configPDBConversionOptionOK) {
                logger.error(
                        lang.entxt("INVALID_VALUE",
                                ConfigParameters.targetPdbCopyOption.getName(),
                                fileNameConvert),
                        lang.txt("INVALID_VALUE",
                                ConfigParameters.targetPdbCopyOption.getName(),
                                fileNameConvert));
            }
        }
        return configPDBConversionOptionOK;
    }

    /**
     * Verify if the target CDB can be used if the file_name_convert option
     * has been set to NONE: the target CDB must have PDB_FILE_NAME_CONVERT or
     * DB_CREATE_FILE_DEST among its parameters.
     *
     * @param targetCDB upgrade config db validator
     * @param logger shared upgrade logger instance
     *
     * @return <code>true</code> if the target CDB is valid,
     * otherwise <code>false</code>
     */
    public boolean validateTargetCDB(UpgradeConfigDBValidator targetCDB, UpgLogger logger) {
        // NOCOPY needs no file placement on the target, so the target CDB is accepted without any
        // check.
        if (baseOption == BaseOption.NOCOPY || baseOption == BaseOption.MOVE) {
            return true;
        }
        Matcher pdbCopyOptionMatcher = pdbCopyOptionPattern.matcher(fileNameConvert);
        boolean pdbFileNameConvertNONEValue = false;
        // A value that does not match is reported by validate, not here, and passes this check.
        if (pdbCopyOptionMatcher.find()) {
            String pdbConvertClauseValue = pdbCopyOptionMatcher.group(1);
            pdbFileNameConvertNONEValue = pdbConvertClauseValue.equalsIgnoreCase(NONE);
        }
        if (pdbFileNameConvertNONEValue) {
            //check parameters during validation of target CDB, even if the value on target is empty
            //we don't know if later these parameters will be modified
            Optional<String> dbCreateFileDest = targetCDB.getParameterValue("DB_CREATE_FILE_DEST");
            Optional<String> pdbFileNameConvert = targetCDB.getParameterValue("PDB_FILE_NAME_CONVERT");
            boolean targetParametersOK = dbCreateFileDest.isPresent() || pdbFileNameConvert.isPresent();
            if (!targetParametersOK) {
                logger.error(
                        lang.entxt("INVALID_VALUE",
                                ConfigParameters.targetPdbCopyOption.getName(),
                                fileNameConvert),
                        lang.txt("INVALID_VALUE",
                                ConfigParameters.targetPdbCopyOption.getName(),
                                fileNameConvert));
            }
            return targetParametersOK;
        }
        return true;
    }

    /**
     * Compose final (waterfall) create PDB statement
     *
     * @param container currently processed container
     * @param descriptorFile PDB descriptor file
     * @return final (waterfall) create PDB statement
     */
    public String getCreatePDBStmt(String container, String descriptorFile) {
        // The name is double-quoted, which keeps its case, and fileNameConvert is inserted as
        // given. For example, PDB1 with /tmp/p.xml under NOCOPY gives: create pluggable database
        // "PDB1" using '/tmp/p.xml' NOCOPY tempfile reuse;
        return String.format("create pluggable database \"%s\" using '%s' %s tempfile reuse;",
                container, descriptorFile, this.getCopyNoCopyExpression());
    }

    /**
     * Provides the appropriate COPY | NOCOPY expression for a waterfall CREATE
     * PDB command. Returns an empty string for any other base option.
     *
     * @return string expression according to the initial config-file setting.
     */
    private String getCopyNoCopyExpression() {
        if (this.baseOption == BaseOption.NOCOPY) {
            return baseOption.name();
        } else if (this.baseOption == BaseOption.COPY) {
            // COPY is followed by the whole configured clause, e.g. COPY file_name_convert=NONE.
            return baseOption.name() + " " + fileNameConvert;
        }
        // Reached only for MOVE, which leaves the statement with no copy clause.
        return "";
    }

    @Override
    public String toString() {
        // Gives the clause alone, e.g. NOCOPY, not the full statement.
        return this.getCopyNoCopyExpression();
    }

}
