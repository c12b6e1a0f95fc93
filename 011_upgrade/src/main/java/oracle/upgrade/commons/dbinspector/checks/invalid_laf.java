/*
 * Checks that log_archive_format contains %t, %s and %r, and can fix it by writing a fixed value
 * to the pfiles. checkCode first looks in the during-upgrade pfile. If that already holds the
 * exact value the fix-up writes, it returns a trivial block that prints SUCCESS. Otherwise it
 * returns PL/SQL that inspects v$parameter. fixUpCode writes the same value, so a later check
 * after the fix takes the short path.
 */
package oracle.upgrade.commons.dbinspector.checks;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.io.PFileOperation;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "developer_d", fixable = true, lastModified = "01/07/19")
public class invalid_laf extends Check {
	/**
	 * Shared Language instance. Its entxt lookup for LOG_ARC_FORMAT supplies the value that both
	 * methods compare and write.
	 */
	private final Language lang = Language.getInstance();

	public invalid_laf(final ChecksEngine engine) {
		super(engine);
		this.PDBCompatible = true;
		this.fixable = true;
		this.minIncVersion = "NONE";
		this.maxExcVersion = "NONE";
		this.stage = Stage.PRECHECKS;
		this.severity = Check.Severity.ERROR;
	}

	@Override
	public Action checkCode(final String oh, final String conName) throws Exception {
		// if LOG_ARCHIVE_FORMAT is in the pfile during_upgrade as expected, there is
		// no need to execute the PL/SQL; otherwise, execute.
		final String pFileParamValue = engine.getParamFromPFile("log_archive_format", PFileScope.DURING_UPGRADE);
		String checkCode = null;
		// Wrapped in single quotes to match how fixUpCode stores the value. An unquoted value in
		// the pfile is not equal and falls through to the full query.
		final String value = "'" + lang.entxt("LOG_ARC_FORMAT") + "'";
		// A null pfile value, meaning the parameter is absent, also takes the else branch. For
		// example, a user-set '%t_%s.arc' lacks %r, so status becomes 1 and the block prints the
		// report token, '#' and the format. LOWER lets %T, %S and %R count as well.
		if (pFileParamValue != null && pFileParamValue.equals(value)) {
			checkCode = engine.assemble("DECLARE", "BEGIN", "  DBMS_OUTPUT.PUT_LINE('SUCCESS');", "END;", "/");
		} else {
			// If the parameter query fails, both variables stay null and the IF is not true, so
			// the check passes. It reports only a user-set value (isdefault FALSE) that lacks
			// any of %t, %s or %r.
			checkCode = engine.assemble("DECLARE", "  laf_format   VARCHAR2(4000);", "  tmp_varchar1 VARCHAR2(512);",
					"  t_null       CHAR(1);", "  status       NUMBER := 0;", "BEGIN", "", "   --",
					"   -- invalid log_archive_format check", "   --",
					"   -- for 9.x, RDBMS set a default value which did not include %r,",
					"   -- which is required by 11.2.", "   -- Grab the format string, and if its defaulted or not,",
					"   -- Only report an error if its NOT defaulted (user set) and it is", "   -- missing the %r.",
					"   --", "   BEGIN", "     EXECUTE IMMEDIATE",
					"        'SELECT value, isdefault FROM sys.v$parameter WHERE name = ''log_archive_format'''",
					"     INTO laf_format, tmp_varchar1;", "   EXCEPTION WHEN OTHERS THEN NULL;", "   END;", "",
					"   IF (tmp_varchar1 = 'FALSE') AND", "      ((instr (LOWER(laf_format), '%t') = 0) OR",
					"      (instr (LOWER(laf_format), '%s') = 0) OR",
					"      (instr (LOWER(laf_format), '%r') = 0)) THEN", "     --",
					"     -- no %[r|R] and we are not defaulted by the system - we have to report something...",
					"     --", "     status := 1;", "   END IF;", "", "  IF (status = 0) THEN",
					"    DBMS_OUTPUT.PUT_LINE('SUCCESS');", "  ELSE",
					"    DBMS_OUTPUT.PUT_LINE('C_ORACLE_VERSION_REPORT#'||laf_format);", "  END IF;", "END;", "/");
		}
		return Action.newPlSqlAction(checkCode);
	}

	@Override
	public Action fixUpCode(final String oh, final String conName, final boolean run) throws Exception {
		final String parameter = "log_archive_format";
		String value = null;
		// With run false nothing is written, and only the empty Java fix action is returned.
		if (run) {
			value = "'" + lang.entxt("LOG_ARC_FORMAT") + "'";
			engine.fixUpPfile(parameter, value, PFileOperation.UPDATE_OR_ADD, PFileScope.DURING_UPGRADE);
			// The same value is written with UPDATE_OR_ADD to the AFTER_UPGRADE scope too, so both
			// pfile scopes carry it.
			engine.fixUpPfile(parameter, value, PFileOperation.UPDATE_OR_ADD, PFileScope.AFTER_UPGRADE);
		}
		return Action.newJavaFix();
	}
}
