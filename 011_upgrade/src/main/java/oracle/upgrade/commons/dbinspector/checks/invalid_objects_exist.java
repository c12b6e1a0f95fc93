/*
 * Warns when the database has invalid objects and can recompile them. Unlike checks that return
 * PL/SQL, checkCode runs its block itself through sql.quickSQL and turns the first output line
 * into a Java result. To that result it appends a message, based on job_queue_processes, saying
 * whether recompiling would run serially or in parallel. When run, fixUpCode raises
 * job_queue_processes in memory, runs utlprp.sql, restores the original value and logs the output.
 * Each method reads job_queue_processes separately.
 */
package oracle.upgrade.commons.dbinspector.checks;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import oracle.upgrade.commons.annotations.CheckInfo;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;

@CheckInfo(contact = "developer_e", fixable = true, lastModified = "1/16/2019")
public class invalid_objects_exist extends Check {
	private final Language lang = Language.getInstance();

	public invalid_objects_exist(final ChecksEngine engine) {
		super(engine);
		this.PDBCompatible = true;
		this.fixable = true;
		this.minIncVersion = "NONE";
		this.maxExcVersion = "NONE";
		this.stage = Stage.PRECHECKS;
		this.severity = Check.Severity.WARNING;
	}

	@Override
	public Action checkCode(final String oh, final String conName) throws SQLException {
		// Current value of job_queue_processes
		final String current_job_queue_processes = engine.getParameterValue("job_queue_processes");

		// The block asks two separate questions. A rownum <= 1 probe sets invalid_objs only if an
		// invalid object survives the filters: BIN$ names are excluded, and for DB_INPLACE_UPGRADE
		// so is anything in the dependency tree of the listed views and packages or V_$ROLLNAME.
		// The later count takes every object whose status is not VALID. So the number can include
		// filtered objects, while a database whose only invalid objects are filtered prints
		// SUCCESS.
		final String checkCode = engine.assemble(
				 "DECLARE", 
				 "  t_null              CHAR(1);"
				 , "  invalid_objs        BOOLEAN := FALSE;"
				 , "  t_invalid_objs      NUMBER;"
				 , "BEGIN"
				 , "  --"
				 ,"  -- Check for INVALID objects", 
				 "  -- For 'inplace' upgrades check for invalid objects that can be excluded",
				 "  -- as they may have changed between releases and don't need to be reported.",
				 "  --",
				 "  -- For all other types of upgrades, use the simple query below to",
				 "  -- eliminate running the intricate queries except when they are needed.", 
				 "  --", "  BEGIN",
				 "    IF NOT DB_INPLACE_UPGRADE  THEN", 
				 "      EXECUTE IMMEDIATE 'SELECT NULL FROM sys.dba_objects",
				 "          WHERE status = ''INVALID'' AND object_name NOT LIKE ''BIN$%'' AND",
				 "             rownum <=1'", 
				 "      INTO t_null;", 
				 "      -- For patch release - update the objects in the query below",
				 "    ELSE",
				 "      -- V_$ROLLNAME special cased because of references  to x$ tables",
				 "      EXECUTE IMMEDIATE 'SELECT NULL FROM SYS.DBA_OBJECTS",
				 "           WHERE status = ''INVALID'' AND object_name NOT LIKE ''BIN$%'' AND",
				 "              rownum <=1 AND",
				 "              object_name NOT IN", 
				 "                 (SELECT name FROM SYS.dba_dependencies",
				 "                    START WITH referenced_name IN (",
				 "                         ''V$LOGMNR_SESSION'', ''V$ACTIVE_SESSION_HISTORY'',",
				 "                         ''V$BUFFERED_SUBSCRIBERS'',  ''GV$FLASH_RECOVERY_AREA_USAGE'',",
				 "                         ''GV$ACTIVE_SESSION_HISTORY'', ''GV$BUFFERED_SUBSCRIBERS'',",
				 "                         ''V$RSRC_PLAN'', ''V$SUBSCR_REGISTRATION_STATS'',",
				 "                         ''GV$STREAMS_APPLY_READER'',''GV$ARCHIVE_DEST'',",
				 "                         ''GV$LOCK'',''DBMS_STATS_INTERNAL'',''V$STREAMS_MESSAGE_TRACKING'',",
				 "                         ''GV$SQL_SHARED_CURSOR'',''V$RMAN_COMPRESSION_ALGORITHM'',",
				 "                         ''V$RSRC_CONS_GROUP_HISTORY'',''V$PERSISTENT_SUBSCRIBERS'',''V$RMAN_STATUS'',",
				 "                         ''GV$RSRC_CONSUMER_GROUP'',''V$ARCHIVE_DEST'',''GV$RSRCMGRMETRIC'',",
				 "                         ''GV$RSRCMGRMETRIC_HISTORY'',''V$PERSISTENT_QUEUES'',''GV$CPOOL_CONN_INFO'',",
				 "                         ''GV$RMAN_COMPRESSION_ALGORITHM'',''DBA_BLOCKERS'',''V$STREAMS_TRANSACTION'',",
				 "                         ''V$STREAMS_APPLY_READER'',''GV$SGA_DYNAMIC_FREE_MEMORY'',''GV$BUFFERED_QUEUES'',",
				 "                         ''GV$RSRC_PLAN_HISTORY'',''GV$ENCRYPTED_TABLESPACES'',''V$ENCRYPTED_TABLESPACES'',",
				 "                         ''GV$RSRC_CONS_GROUP_HISTORY'',''GV$RSRC_PLAN'',",
				 "                         ''GV$RSRC_SESSION_INFO'',''V$RSRCMGRMETRIC'',''V$STREAMS_CAPTURE'',",
				 "                         ''V$RSRCMGRMETRIC_HISTORY'',''GV$STREAMS_TRANSACTION'',''DBMS_LOGREP_UTIL'',",
				 "                         ''V$RSRC_SESSION_INFO'',''GV$STREAMS_CAPTURE'',''V$RSRC_PLAN_HISTORY'',",
				 "                         ''GV$FLASHBACK_DATABASE_LOGFILE'',''V$BUFFERED_QUEUES'',",
				 "                         ''GV$PERSISTENT_SUBSCRIBERS'',''GV$FILESTAT'',''GV$STREAMS_MESSAGE_TRACKING'',",
				 "                         ''V$RSRC_CONSUMER_GROUP'',''V$CPOOL_CONN_INFO'',''DBA_DML_LOCKS'',",
				 "                         ''V$FLASHBACK_DATABASE_LOGFILE'',''GV$HM_RECOMMENDATION'',",
				 "                         ''V$SQL_SHARED_CURSOR'',''GV$PERSISTENT_QUEUES'',''GV$FILE_HISTOGRAM'',",
				 "                         ''DBA_WAITERS'',''GV$SUBSCR_REGISTRATION_STATS'')",
				 "                                AND referenced_type in (''VIEW'',''PACKAGE'') OR",
				 "                          name = ''V_$ROLLNAME''",
				 "                             CONNECT BY", "                               PRIOR name = referenced_name and",
				 "                               PRIOR type = referenced_type)'",
				 "      INTO t_null;", "    END IF;", 
				 "    invalid_objs := TRUE;", 
				 "    EXCEPTION",
				 "      WHEN NO_DATA_FOUND THEN NULL;",
				 "  END;", "  ", "  -- look for invalid objects",
				 "  EXECUTE IMMEDIATE 'SELECT count(*) FROM sys.dba_objects ", 
				 "  WHERE status !=''VALID'' ' INTO t_invalid_objs;", "  ",
				 "  --", 
				 "  -- Now get back to reporting the issue if we need to.",
				 "  --", 
				 "  IF invalid_objs = FALSE THEN",
				 "    DBMS_OUTPUT.PUT_LINE('SUCCESS');", "  ELSE",
				 "    DBMS_OUTPUT.PUT_LINE('DB_VERSION_4_DOTS#'||t_invalid_objs);",
				 "  END IF;", "END;", "/");

		// quickSQL runs the block immediately and returns its output lines. Only the first line is
		// used: either SUCCESS or the token, '#' and the count.
		final List<String> queryRows = sql.quickSQL(conName, checkCode);
		// Quotes are stripped before parsing, so "'1'" becomes 1 and selects UTLRP_SERIALLY, while
		// 4 or a null value selects UTLRP_PARALLEL. A non-numeric value makes Integer.parseInt
		// throw NumberFormatException. The message is built even when the result is SUCCESS.
		final String msg_job = (current_job_queue_processes != null
				&& Integer.parseInt(current_job_queue_processes.replace("'", "")) <= 1)
						? lang.txt("UTLRP_SERIALLY", current_job_queue_processes)
						: lang.txt("UTLRP_PARALLEL", current_job_queue_processes);
		if (queryRows.get(0).equals("SUCCESS")) {
			return Action.newJavaResult("SUCCESS");
		} else {
			return Action.newJavaResult(String.join("", queryRows.get(0), "#", msg_job));
		}
	}

	@Override
	public Action fixUpCode(final String oh, final String conName, final boolean run) throws Exception {
		// With run false only an empty fix action is returned, before any parameter is read.
		if (!run) {
			return Action.newJavaFix();
		}
		final String current_job_queue_processes = engine.getParameterValue("job_queue_processes");
		final StringBuilder st = new StringBuilder();
		// Starts with a newline so the restore statement sits on its own line after the utlprp.sql
		// call. With scope=memory, both the raise and the restore affect only the running
		// instance.
		final String setToCurrentJobQueueProcesses = Constants.NEW_LINE + "alter system set job_queue_processes="
				+ current_job_queue_processes + " scope=memory;\n";
		final int job_queue_processes;
		String utlprp;

		// A current value of 0 is kept, so utlprp runs serially and a warning is logged. A null or
		// nonzero value is replaced: fewer than four cores gives twice the core count (3 cores
		// give 6), and four or more cores give 8.
		if ((current_job_queue_processes != null)
				&& (Integer.parseInt(current_job_queue_processes.replace("'", "")) == 0)) {
			job_queue_processes = Integer.parseInt(current_job_queue_processes.replace("'", ""));
			logger.warn("INVALID_OBJECTS : JOB_QUEUE_PROCESSES is set to 0. utlrp will run serially");
		} else {
			if (Constants.CPU_CORES < 4) {
				job_queue_processes = (Constants.CPU_CORES) * 2;
			} else {
				job_queue_processes = 8;
			}
		}

		// In a CDB, only CDB$ROOT changes job_queue_processes, and any other container runs
		// utlprp.sql alone. A non-CDB runs the same three steps as the root. "@?" is the SQL*Plus
		// shorthand for the Oracle home. The utlprp.sql argument is the literal 8 in every branch.
		if (engine.getUpgradeConfig().isCdb()) {
			if (conName.equalsIgnoreCase("CDB$ROOT")) {
				utlprp = "alter system set job_queue_processes=" + job_queue_processes + " scope=memory;\n" + "@?"
						+ File.separator + "rdbms" + File.separator + "admin" + File.separator + "utlprp.sql " + "8"
						+ setToCurrentJobQueueProcesses;
			} else {
				utlprp = "@?" + File.separator + "rdbms" + File.separator + "admin" + File.separator + "utlprp.sql "
						+ "8";
			}
		} else {
			utlprp = "alter system set job_queue_processes=" + job_queue_processes + " scope=memory;\n" + "@?"
					+ File.separator + "rdbms" + File.separator + "admin" + File.separator + "utlprp.sql " + "8"
					+ setToCurrentJobQueueProcesses;
		}
		// The output lines are joined with NEW_LINE and logged. The returned fix action carries
		// none of them.
		final List<String> output = sql.quickSQL(conName, utlprp);
		for (String string : output) {
			st.append(string).append(Constants.NEW_LINE);
		}
		logger.info("INVALID_OBJECTS : " + st.toString());
		return Action.newJavaFix();
	}
}
