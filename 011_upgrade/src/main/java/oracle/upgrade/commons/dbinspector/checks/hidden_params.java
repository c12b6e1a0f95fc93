/*
 * Recommends removing hidden parameters: underscore names from v$parameter, excluding
 * _oracle_script and rows whose ismodified is MODIFIED. A name is kept only if the engine says it
 * is not obsoleted and it is present in the during-upgrade pfile. If neither of two specific names
 * is kept, the comma-separated list, or SUCCESS, is returned directly. Otherwise the method
 * returns PL/SQL that removes those two names during a Data Guard rolling upgrade, then prints
 * what remains.
 */
package oracle.upgrade.commons.dbinspector.checks;

import java.util.List;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "developer_c", fixable = false, lastModified = "05/14/17")
public class hidden_params extends Check {

	public hidden_params(final ChecksEngine engine) {
		super(engine);
		this.PDBCompatible = true;
		this.fixable = false;
		this.minIncVersion = "NONE";
		this.maxExcVersion = "NONE";
		this.stage = Stage.PRECHECKS;
		this.severity = Check.Severity.RECOMMEND;
		this.serialFixUp = true;
	}

	@Override
	public Action checkCode(final String oh, final String conName) throws Exception {
		boolean isCheckPresent = false;
		boolean hasRacParameter = false;

		// The doubled backslash in Java becomes \_ with ESCAPE '\', which makes the underscore
		// literal. Only names that begin with "_" match.
		final String query = "SELECT name FROM sys.v$parameter WHERE name LIKE '\\_%' ESCAPE '\\'  AND name <> '_oracle_script'  AND ismodified != 'MODIFIED';";
		final List<String> hidden_params_cursor = sql.quickSQL(conName, query);
		String aux = "SUCCESS";

		if (hidden_params_cursor.size() > 0) {
			final StringBuilder result = new StringBuilder();
			for (final String parameter : hidden_params_cursor) {
				if (!engine.parameterIsObsoleted(parameter)
						&& engine.getParamFromPFile(parameter, PFileScope.DURING_UPGRADE) != null) {
					isCheckPresent = true;
					result.append(parameter).append(",");
					if (parameter.equalsIgnoreCase("_allow_compatibility_adv_w_grp")
							|| parameter.equalsIgnoreCase("_rac_dbtype_reset") ) {
						hasRacParameter = true;
					}
				}
			}
			if (isCheckPresent) {
				// Drops the comma left by the last append, so "_a,_b," becomes "_a,_b". The
				// isCheckPresent guard matters because an empty builder has no character to
				// delete.
				aux = result.deleteCharAt(result.length() - 1).toString();
			}
		}
		if (!hasRacParameter) {
			return Action.newJavaResult(aux);
		}
		
		// The list is wrapped in commas so every name, first and last included, can be found as
		// ",name,". Removal keeps the trailing comma. For ",_a,_rac_dbtype_reset,_b," idx is 4 and
		// the pattern is 19 long, so substr from 22 gives ",_b," and the result is ",_a,_b,". A
		// bare "," prints SUCCESS. If the context query fails, the list is printed unchanged.
		final String checkCode = engine.assemble("DECLARE",
		"  hidden_params       varchar2(32767):= '," + aux + ",';",
		"  in_rolling_upgrade  varchar2(10) ;",
		"  idx                 number;","",	
		"  invalid_userenv EXCEPTION;",
		"  PRAGMA EXCEPTION_INIT(invalid_userenv, -2003);",	"",	
		"BEGIN","  EXECUTE IMMEDIATE 'SELECT sys_context(''userenv'',''IS_DG_ROLLING_UPGRADE'') FROM SYS.DUAL'",
		"       INTO in_rolling_upgrade;","",	
		"  IF in_rolling_upgrade = 'TRUE' THEN",
		"       idx := instr(hidden_params, ',_allow_compatibility_adv_w_grp,') ; ",
		"       IF (idx>0) THEN", 
		"         hidden_params := substr(hidden_params, 1, idx-1) ||", 
		"                          substr(hidden_params, idx+length(',_allow_compatibility_adv_w_grp,')-1);",
		"       END IF;","",
		"       idx := instr(hidden_params, ',_rac_dbtype_reset,') ; ",
		"       IF (idx>0) THEN",
		"         hidden_params := substr(hidden_params, 1, idx-1) ||",
		"                          substr(hidden_params, idx+length(',_rac_dbtype_reset,')-1);",
		"       END IF;",
		"  END IF;","",	
		"  IF (hidden_params = ',') THEN",
		"    DBMS_OUTPUT.PUT_LINE('SUCCESS');",
		"  ELSE",
		"    DBMS_OUTPUT.PUT_LINE(substr(hidden_params, 2, length(hidden_params)-2));",
		"  END IF;", 
		"EXCEPTION",
		"  WHEN NO_DATA_FOUND OR INVALID_USERENV THEN",
		"    -- pre 12.1.0.1 versions of Oracle do not have IS_DG_ROLLING_UPGRADE",
		"    DBMS_OUTPUT.PUT_LINE(substr(hidden_params, 2, length(hidden_params)-2));",
		"END;",
		"/");
		
		return Action.newPlSqlAction(checkCode);
	}
}
