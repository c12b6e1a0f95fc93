/*
 * Builds a warning-level pre-check that looks for user objects depending on X$ fixed tables. The
 * constructor sets the check's options on fields inherited from Check. checkCode only assembles an
 * anonymous PL/SQL block through the engine and returns it as a PL/SQL action, so nothing runs in
 * Java. The engine later runs the block and reads its single DBMS_OUTPUT line. The block first
 * counts matching objects and synonyms with a dynamic query, and opens a cursor to list them only
 * when that count is nonzero; fixable is false, so no fix-up is offered.
 */
package oracle.upgrade.commons.dbinspector.checks;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "developer_a", fixable = false, lastModified = "02/28/2019")
public class fixed_tables_dependency extends Check {

	/**
	 * Every setting is a plain assignment to an inherited field, and fixable agrees with the
	 * CheckInfo annotation. The check is placed in Stage.PRECHECKS with WARNING severity. Both
	 * version bounds are the literal string "NONE", and introducedInRelease is also held as a
	 * string.
	 */
	public fixed_tables_dependency(final ChecksEngine engine) {
		super(engine);
		this.PDBCompatible = true;
		this.fixable = false;
		this.minIncVersion = "NONE";
		this.maxExcVersion = "NONE";
		this.introducedInRelease = "20";
		this.stage = Stage.PRECHECKS;
		this.severity = Check.Severity.WARNING;
	}

	/**
	 * The oh and conName arguments are not used, so the same block is produced for every
	 * container. The cursor's decode calls shape each listed entry. A view V1 owned by APP becomes
	 * "VIEW APP.V1". An object owned by PUBLIC becomes "PUBLIC <type> <name>". A synonym S1 owned
	 * by APP becomes "APP SYNONYM S1".
	 */
	@Override
	public Action checkCode(final String oh, final String conName) {
		// Counts objects not maintained by Oracle that depend on X$ fixed tables, skipping names
		// starting with QT or AQ, plus synonyms that point at them. Quotes are doubled inside the
		// EXECUTE IMMEDIATE literal but single in the cursor query. A zero count prints SUCCESS.
		// Otherwise it prints the space-separated names, then '#' and the count. If the names
		// overflow the 4000-character dependency_string, VALUE_ERROR is caught inside the loop and
		// the collected names followed by "(incomplete list)#count" are printed as the only line.
		final String checkCode = engine.assemble("DECLARE", "  depend_object_count NUMBER := 0;",
				"  dependency_text     VARCHAR2(256):='';", "  dependency_string   VARCHAR2(4000);",
				"  c_deplist          SYS_REFCURSOR;", "", "BEGIN", "    EXECUTE IMMEDIATE",
				"        'select sum(depobj) from (",
				"         select count(distinct(o.owner||o.object_type||o.object_name)) depobj",
				"         from sys.dba_objects o,  sys.v$fixed_table f, sys.dependency$ d",
				"         where f.object_id=d.p_obj#", "         and d.d_obj#=o.object_id",
				"           and o.oracle_maintained=''N'' ", "         and o.object_name not like ''QT%''",
				"         and o.object_name not like ''AQ%''", "         and f.name like ''X$%''", "         UNION ALL",
				"         select count(distinct owner||synonym_name) depobj", "         from sys.dba_synonyms ",
				"         where table_name in (select o.object_name",
				"         from sys.dba_objects o, sys.v$fixed_table f, sys.dependency$ d",
				"         where f.object_id=d.p_obj#", "         and d.d_obj#=o.object_id",
				"         and o.oracle_maintained=''N''", "         and o.object_name not like ''QT%''",
				"         and o.object_name not like ''AQ%''", "         and f.name like ''X$%''))'",
				"    INTO depend_object_count;", "  IF (depend_object_count=0)", "  THEN",
				"    DBMS_OUTPUT.PUT_LINE('SUCCESS');", "  ELSE", "     OPEN c_deplist FOR",
				"           select distinct decode(o.owner,'PUBLIC',o.owner||' ',o.object_type||' ')||decode(o.owner,'PUBLIC',o.object_type||' ',o.owner||'.')||o.object_name",
				"         from sys.dba_objects o, sys.v$fixed_table f, sys.dependency$ d",
				"         where f.object_id=d.p_obj#", "         and d.d_obj#=o.object_id",
				"         and o.oracle_maintained='N'", "         and o.object_name not like 'QT%'",
				"         and o.object_name not like 'AQ%'", "         and f.name like 'X$%'", "         UNION ALL",
				"         select distinct decode(s.owner,'PUBLIC',s.owner||' SYNONYM ',s.owner||' SYNONYM ')||s.synonym_name",
				"         from sys.dba_synonyms s", "         where(table_owner, table_name) in (",
				"         select o.owner,o.object_name ",
				"         from sys.dba_objects o, sys.v$fixed_table f, sys.dependency$ d",
				"         where f.object_id=d.p_obj#", "         and d.d_obj#=o.object_id",
				"         and o.oracle_maintained='N'", "         and o.object_name not like 'QT%'",
				"         and o.object_name not like 'AQ%'", "         and f.name like 'X$%');", "        LOOP ",
				"             BEGIN", "            FETCH c_deplist INTO  dependency_text;",
				"            EXIT WHEN c_deplist%NOTFOUND;",
				"                    dependency_string:=dependency_string||dependency_text||' ';",

				"        EXCEPTION",
				"                     WHEN VALUE_ERROR THEN -- filled up dependency_string string, so just show what is there",
				"                DBMS_OUTPUT.PUT_LINE(dependency_string || ' (incomplete list)#' || depend_object_count);",
				"                CLOSE c_deplist;", "                RETURN;", "             END;",
				"        END LOOP;", "     CLOSE c_deplist;",
				"                DBMS_OUTPUT.PUT_LINE(dependency_string || '#' || depend_object_count);",
				"  END IF;", "END fixed_tables_dependency_check;", "/");
		// The text is returned without being run, so any SQL error in the block appears only when
		// the action is executed, not here.
		return Action.newPlSqlAction(checkCode);
	}
}
