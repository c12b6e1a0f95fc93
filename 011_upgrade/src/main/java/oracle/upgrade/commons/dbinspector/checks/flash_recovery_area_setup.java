/*
 * Defines an error-severity pre-check that only does work when the upgrade configuration reports a
 * restoration. In that case it requires a recovery file destination to be set and to have a
 * nonzero size. Results come back directly as Java results rather than PL/SQL.
 */
package oracle.upgrade.commons.dbinspector.checks;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "developer_b", fixable = false, lastModified = "02/28/19")
public class flash_recovery_area_setup extends Check {

	public flash_recovery_area_setup(final ChecksEngine engine) {
		super(engine);
		this.PDBCompatible = false;
		this.fixable = false;
		this.minIncVersion = "NONE";
		this.maxExcVersion = "NONE";
		this.stage = Stage.PRECHECKS;
		this.severity = Check.Severity.ERROR;
		this.runScope = Check.RunScope.AUTOUPGRADE;
	}

	@Override
	public Action checkCode(final String oh, final String conName) throws Exception {
		// Outside a restoration the check passes at once, without querying the database.
		if (!uc.isRestoration()) {
			return Action.newJavaResult("SUCCESS");
		}
		final String results = (String) sql.quickSQL(conName,
				"select count(*) FROM SYS.V$RECOVERY_FILE_DEST WHERE NAME IS NOT NULL;").get(0);
		final String recoverSize = (String) sql.quickSQL(conName,
				"select VALUE bytes from sys.v$parameter where upper(name)='DB_RECOVERY_FILE_DEST_SIZE';").get(0);
		// Both values are compared as strings taken from the first row. A destination count of "0"
		// or a DB_RECOVERY_FILE_DEST_SIZE of "0" gives FAILURE. A count of "1" with a size of
		// "10737418240" passes.
		if (results.equals("0") || recoverSize.equals("0")) {
			return Action.newJavaResult("FAILURE");
		}
		return Action.newJavaResult("SUCCESS");
	}
}
