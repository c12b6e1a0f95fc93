/*
 * Holds shared values for the upgrade code: return codes, size, count and time limits, POSIX-style
 * permission bits, file names, SQL and SQL*Plus command text, and mode flags. The class is final
 * and has a private constructor, so it only serves as a holder of static fields.
 */
package oracle.upgrade.autoupgrade.utils.schema;

/*
 * Constants for the UPG code along the file for all 
 * supporting routines for major operations
 *
 * 
 ***************************************************************/
public final class Constants {
  /* Important Constants - Assume Success Unless Otherwise */
  public static final int    ERROR                 = 1;
  /**
   * ERROR is 1 and SUCCESS is 0, following the usual process exit-code convention.
   */
  public static final int    SUCCESS               = 0;
  public static final String DSP_EXCHANGE_KILL_MSG = "FALSE";
  
  /**
   * The product is 400,000,000, a decimal count rather than a multiple of 1024.
   */
  public static final long MAXUPG_FILESIZE     = (400 * 1000000); 
  /**
   * Time values in this class are in milliseconds, as the 90-second note below confirms. So 15 *
   * 60 * 1000 = 900,000 ms, which is 15 minutes.
   */
  public static final long MAXUPG_WAITTIME     = (15 * 60 * 1000);
  public static final int  MAXUPG_LOGS         = 8;
  public static final int  MINUTE_IN_MILLI_SEC = 60000;
  
  /* File permission bits */

  public static final int S_IRUSR = 00400;
  /**
   * The leading zero makes these Java octal literals. For example, 00400 is 256 and 00040 is 32,
   * and OR-ing S_IRUSR | S_IWUSR | S_IRGRP | S_IROTH gives the familiar mode 0644 (decimal 420).
   */
  public static final int S_IWUSR = 00200;
  public static final int S_IXUSR = 00100;
  public static final int S_IRGRP = 00040;
  public static final int S_IWGRP = 00020;
  public static final int S_IXGRP = 00010;
  public static final int S_IROTH = 00004;
  public static final int S_IWOTH = 00002;
  public static final int S_IXOTH = 00001;

  /* Termination states in the parallel upgrade */
  
  public static final String TIME_TO_GO_AWAY = "TIME_TO_GO_AWAY";
  public static final String PROCESS_KILLED  = "process was killed successfully.";

  /* GRP Specific Values */
  
  public static final String GRP_PREFIX = "AUTOUPGRADE_221145114461854_";
  public static final String GLOBAL_PARAM_PREFIX = "global";
  
  /* Abort handling */

  public static final String ABORT_FILE                = "catctl_abort.txt";
  public static final String CATCTL_PL                 = "catctl.pl";
  /**
   * 1 * 60 * 1000 = 60,000 ms, or one minute.
   */
  public static final long MAX_WAIT_FOR_UPGRADE_ABORT  = (1 * 60 * 1000);
  public static final long MAX_WAIT_FOR_DISPATCHER_ABORT = (1 * 90 * 1000); /* 90 Seconds */
  /**
   * 5 * 1000 = 5,000 ms.
   */
  public static final long MAX_UPG_SLEEP                = (5 * 1000);

  public static final String DB_PROGRESS_FILE = "progress.json";
  public static final String DB_STATUS_FILE = "status.json";
  public static final String FINISHED = "100%";
  public static final String REMAINING = "0%";

  /* SQL Commands */
  
  public static final String ORACLE_SCRIPT_TRUE = "alter session set \"_oracle_script\" = true;";
  /**
   * The literal [] is not valid SQL, so this text must have it replaced before it is executed. The
   * same holds for the pfile path in STARTUP_PFILE.
   */
  public static final String OPEN_PLUGGABLE_DB  = "alter pluggable database [] open;";
  public static final String OPEN_PLUGGABLE_SEED = "alter pluggable database PDB$SEED open read only;";
  public static final String SHUTDOWN_IMMEDIATE = "shutdown immediate";
  public static final String STARTUP            = "startup";
  public static final String STARTUP_MOUNT      = "startup mount";
  public static final String ALTER_DATABASE_RO  = "alter database open read only;";
  public static final String STARTUP_PFILE      = "startup pfile = '[]'";

  /* Used Misc. Constants */
  
  public static final String DOT_XML         = ".xml";
  public static final String DOT_SQL         = ".sql";
  public static final String SEMI_COLON      = ";";
  /**
   * The ^ anchors the match at the start of a line, and the match is case-sensitive. For example,
   * "ORA-01034" matches, but "  ORA-01034" and "warning" do not.
   */
  public static final String REAL_ERRORS     = "^(ORA-|PLS-|Warning|SP2-)";
  /**
   * These booleans give names to the true and false arguments of open-mode and PDB-scope
   * parameters.
   */
  public static final boolean OPEN_IN_UPGRADE_MODE = true;
  public static final boolean OPEN_IN_NORMAL_MODE = false;

  public static final boolean OPEN_PDBS = true;
  public static final boolean OPEN_ROOT_ONLY = false;

  public static final String LOCALHOST       = "localhost";
  
  public static final String STARTTIME_NOW    = "NOW";
 
  
  /**
   * Prevents instances.
   */
  private Constants() {}
}
