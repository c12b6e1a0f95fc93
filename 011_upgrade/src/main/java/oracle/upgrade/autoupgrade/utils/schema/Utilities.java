/*
 * Wraps shared file helpers with start, begin, end and stop log lines, and turns their failures
 * into UpgException. Each failure is first logged as an error in both English and local text.
 * Static helpers delete a path recursively, build the three-file logger for a job, log build
 * information, and render per-stage elapsed times from a job's marks. Instance methods need the
 * logger passed to the constructor. The static ones take what they need as arguments or read the
 * global jobs table and settings.
 */
package oracle.upgrade.autoupgrade.utils.schema;

import java.io.File;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.logger.UpgLoggerBuilder;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.Mark;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class Utilities {

  private UpgLogger logger = null;
  private final static Language lang = Language.getInstance();

  public Utilities(UpgLogger logger) {
    this.logger = logger;
  }

  /**
   * Deletes a file, or a directory together with everything below it, depth-first. It returns
   * false for null, for a path that is neither file nor directory (such as one that does not
   * exist), or at the first failed delete. Anything already removed stays removed.
   */
  public static boolean deleteDirContent(final File file) {
    File[] listFiles = null;

    if (file == null) {
      return false;
    }

    if (file.isFile()) {
      return file.delete();
    } else if (!file.isDirectory()) {
      return false;
    }

    // listFiles returns null if the directory cannot be read. The loop is then skipped, and the
    // final delete succeeds only if the directory is empty.
    listFiles = file.listFiles();
    if (listFiles != null && listFiles.length > 0) {
      for (File f : listFiles) {
        // recursive delete
        if (deleteDirContent(f) == false) {
          return false;
        }
      }
    }
    return file.delete();
  }

  public void autoWriteAryToFile(List<String> aryList, String fileName) throws UpgException {
    logger.info(lang.entxt("START"));
    logger.info(lang.entxt("BEGIN") + lang.entxt("WRITING_FILE", fileName));

    try {
      oracle.upgrade.commons.helpers.Utilities.writeAryToFile(aryList, fileName);
    } catch (UpgException ex) {
      // Only the English text includes the cause; the local text gets a blank in its place. The
      // new exception carries just the English text.
      final String msgeng = lang.entxt("ERROR_WRITING_FILE", fileName, ex.getMessage());
      final String msgloc = lang.txt("ERROR_WRITING_FILE", fileName, " ");
      logger.error(msgeng, msgloc);
      throw new UpgException(msgeng);
    }

    logger.info(lang.entxt("END") + lang.entxt("WRITING_FILE", fileName));
    logger.info(lang.entxt("STOP"));
  }

  public List<String> autoReadFileToAry(String fileName) throws UpgException {
    List<String> retFileAry = new ArrayList<>();

    logger.info(lang.entxt("START"));
    logger.info(lang.entxt("BEGIN") + lang.entxt("READING_FILE", fileName));

    try {
      retFileAry = oracle.upgrade.commons.helpers.Utilities.readFileToAry(fileName);

    } catch (IllegalArgumentException ex) {
      final String msgeng = lang.entxt("ERROR_READING_FILE", fileName, ex.getMessage());
      final String msgloc = lang.txt("ERROR_READING_FILE", fileName, " ");
      logger.error(msgeng, msgloc);
      throw new UpgException(msgeng);
    }

    logger.info(lang.entxt("END") + lang.entxt("READING_FILE", fileName));
    logger.info(lang.entxt("STOP"));

    return retFileAry;
  }

  public void autoCopyFile(String src, String target) throws UpgException {
    String msgeng = null;
    String msgloc = null;

    logger.info(lang.entxt("START"));
    logger.info(lang.entxt("COPY_FILE", src, target));

    try {
      oracle.upgrade.commons.helpers.Utilities.copyFile(src, target);
    } catch (UpgException ex) {
      msgeng = lang.entxt("COPY_FILE_FAILED", src, target) + ex.getMessage();
      msgloc = lang.txt("COPY_FILE_FAILED", src, target);
      // Unlike the read and write wrappers, this one passes the exception itself to the logger, so
      // the stack trace is recorded.
      logger.error(msgeng, ex, msgloc);
      throw new UpgException(msgeng);
    }

   
    logger.info(lang.entxt("STOP"));
  }
  
  public static UpgLogger createLogger(final Job job, final UpgradeConfig uc) {

    // For a log extension "x", the files are autoupgrade_x.log and autoupgrade_x_user.log. Every
    // job uses the same incident-log name, placed in the job directory from the config.
    final String logName = "autoupgrade_" + job.getLogExtension() + ".log";
    final String logNameUsr = "autoupgrade_" + job.getLogExtension() + "_user.log";
    final String incidentLog = "autoupgrade_err.log";

    return new UpgLoggerBuilder(uc.path(Directories.JOB_DIRECTORY.name()))
      .newAppender(logName)
      .newLocalAppender(logNameUsr)
      .newIncidentsAppender(incidentLog)
      .debug(AutoUpgMain.settings.isDebug())
      .create();
  }

  public static void printBuildInfo(final UpgLogger logger, final Map<String, String> buildInfo) {
    // The leading newline starts the block on its own line. Each entry then adds one "key:value"
    // line in the map's iteration order, and the same text is passed as both the English and the
    // local message.
    StringBuilder sb = new StringBuilder(oracle.upgrade.commons.context.Constants.NEW_LINE);

    for (Map.Entry<String, String> entry : buildInfo.entrySet()) {
      sb.append(entry.getKey()).append(":").append(entry.getValue()).append(oracle.upgrade.commons.context.Constants.NEW_LINE);
    }
    logger.info(sb.toString(), sb.toString());
  }

  public static String generateStageSummary(final int jobId) {
    Job job = AutoUpgMain.jobsTable.get(jobId);
    StringBuilder summary = new StringBuilder();
    String indentation = Utilities.getPaddingString(4);
    String indentation1 = Utilities.getPaddingString(8);

    // An id not in the table produces a summary of every job. Each job gets a header line, and its
    // stages are indented by 8 spaces instead of 4.
    if (job == null) {
      for (Job tjob : AutoUpgMain.jobsTable.values()) {
        String db = lang.txt("JOB_STATUS_JOB_STAGE_SUMMARY", indentation, tjob.getJobId(), indentation, tjob.getDbname());
        summary.append(db).append(System.lineSeparator());
        job = tjob;
        generateJobStageSummary(job, indentation1, summary);
      }
    } else {
      generateJobStageSummary(job, indentation, summary);
    }

    return summary.toString();
  }

  private static void generateJobStageSummary(final Job job, final String indentation, final StringBuilder summary) {
    int count = 0;
    for (Mark mark : job.getMarks()) {
      // count includes marks without a start time. This keeps the count aligned with
      // getMarks().size(), which decides whether a separator follows.
      count++;
      Optional<LocalDateTime> startTime = mark.getStart();
      Optional<LocalDateTime> endTime = mark.getEnd();
      if (startTime.isPresent()) {
        boolean complete = endTime.isPresent();
        // Minutes are truncated, and an open mark is measured up to now. For example, a start at
        // 10:00:30 with no end, read at 10:01:10, gives 0, so the "less than one" text and the
        // in-progress text are shown.
        final long mins = ChronoUnit.MINUTES.between(startTime.get(), endTime.orElse(LocalDateTime.now()));
        String minStr = Long.toString(mins);
        if (mins == 0) {
          minStr = lang.txt("JOB_STATUS_STAGE_LESS_ONE");
        }
        String stageName = mark.getStage().name().toUpperCase();
        String completeStr = "";
        if (!complete) {
          completeStr = lang.txt("JOB_STATUS_STAGE_IN_PROGRESS");
        }
        // %-15s left-aligns the stage name in 15 columns, so that the minutes line up in a column.
        String stage = lang.txt("JOB_STATUS_STAGE_SUMMARY", indentation, String.format("%-15s", stageName), minStr, completeStr);
        summary.append(stage);
        // A line separator follows each mark except the last one in the list, so the summary ends
        // without a trailing line break.
        if (count != job.getMarks().size()) {
          summary.append(System.lineSeparator());
        }

      }
    }
  }

  public static final String getPaddingString(final int n) {
    // Formatting an empty string to width n pads it with n spaces, for example 4 gives "    ". The
    // callers in this class pass 4 and 8.
    return String.format("%" + n + "s", "");
  }
}
