/*
 * Helpers for running SQL scripts. One writes script text to a .sql file in the job's temp
 * directory. The other copies a child process's output into a log file on a background thread and
 * collects error lines as it goes. Before logging starts, any log already at that path is renamed
 * with a timestamp. Write failures are logged and returned as null or false rather than thrown,
 * and read failures end up in the caller's error list.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class NonCDBToPDBHelper {

    private static final Language lang = Language.getInstance();

    private NonCDBToPDBHelper() {
    }

    /**
     * Copies the process output to a log file in a background thread and
     * collects the error lines that are not ignored.
     *
     * @param process
     * @param outputPath
     * @param ignorePattern
     * @param errorsList gets the errors that are not ignored
     * @return the reader thread
     */
    public static Thread stdoutReader(final Process process,
            final Path outputPath, final Pattern ignorePattern,
            final List<String> errorsList, final UpgLogger logger) {
        // This runs on the caller thread before the reader starts, so the old log is moved aside
        // before the new one is opened for appending.
        backupFile(outputPath, logger);
        // Reading runs on its own thread and the method returns at once. errorsList is filled
        // while lines arrive, so it is complete only once the returned thread has ended.
        Thread reader = new Thread(() -> {
            // If creating the directory fails, the error is only logged. Opening the writer below
            // then fails and is handled by the IOException catch.
            if (!Files.exists(outputPath.getParent())) {
                try {
                    Files.createDirectories(outputPath.getParent());
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // CREATE with APPEND keeps any existing content; normally backupFile has already moved
            // the old file away.
            StandardOpenOption[] options = {StandardOpenOption.CREATE,
                StandardOpenOption.APPEND};

            try (InputStream stdout = process.getInputStream();
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(stdout));
                    BufferedWriter bw = Files.newBufferedWriter(outputPath,
                            StandardCharsets.UTF_8, options);) {

                bw.append("Start of SQL*Plus output").append(
                        Constants.NEW_LINE);

                // The pattern is anchored at the line start and ignores case, so "ORA-00942 ..."
                // or "warning: ..." count as errors, but a line with "ORA-" in the middle does
                // not.
                Pattern errorPattern = Pattern.compile(
                        "^(ORA-|PLS-|Warning|SP2-)", Pattern.CASE_INSENSITIVE);
                String line;
                while ((line = br.readLine()) != null) {
                    // Every line goes to the log. A line is added to errorsList only if it matches
                    // errorPattern and ignorePattern finds nothing anywhere in it. For example, an
                    // ignore pattern matching "ORA-00942" keeps that error in the log but out of
                    // the list.
                    boolean matchedIgnore = ignorePattern.matcher(line).find();
                    boolean matchedNotIgnore = errorPattern.matcher(line).find();
                    bw.append(line).append(System.lineSeparator());
                    if (!matchedIgnore && matchedNotIgnore) {
                        errorsList.add(line);
                    }
                }
            } catch (IOException e) {
                // The exception message is also added to errorsList, so the caller sees the read
                // failure as an error once the thread has ended.
                logger.warn(lang.entxt("SR_READ_IO_ERR",
                        Utilities.formatTrace(e)));
                errorsList.add(e.getMessage());
            }
        }, "noncdb_to_pdb-rdr");
        reader.start();
        return reader;
    }

    /**
     * move the old log file to old file with date format
     *
     * @param outputPath
     */
    private static void backupFile(Path outputPath, final UpgLogger logger) {

        if (!Files.exists(outputPath)) {
            logger.info(lang.entxt("NO_BACKUP_COPY_CREATED", outputPath.toString()));
            return;
        }

        SimpleDateFormat dt = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedDate = dt.format(new Date());
        String fileName = outputPath.getFileName().toString();
        // For example, "x.log" becomes "x_<yyyyMMddHHmmss>.log" in the same directory, stamped
        // with the current time to the second.
        fileName = fileName.replaceAll(".log$", "_" + formattedDate + ".log");
        Path destPath = Paths.get(outputPath.getParent().toString(), fileName);
        try {
            logger.info(lang.entxt("MOVE_FILE", outputPath.toString(), destPath.toString()),
                    lang.txt("MOVE_FILE", outputPath.toString(), destPath.toString()));
            // Files.move without options fails if the target already exists. That failure, like
            // any IOException here, is logged at info level and the method returns. The old file
            // then stays in place and new output is appended to it.
            Files.move(outputPath, destPath);
        } catch (IOException e) {
            logger.info(
                lang.entxt("MOVE_FILE_FAILED", outputPath.toString(), destPath.toString()),
                lang.txt("MOVE_FILE_FAILED", outputPath.toString(), destPath.toString()));
        }
    }

    public static File createFileWithContent(String baseFileName, final String fileConent,
            final UpgradeConfig upgcfg, final UpgLogger logger) {
        // For example, base "x_" with database name "ORCL" gives "<TEMP_DIR>/x_orcl.sql". The same
        // base name and database always map to the same file, which is replaced on each call.
        String fileName = upgcfg.path(Directories.TEMP_DIR.name()) + Constants.FILE_SEP
                + baseFileName + upgcfg.getDbName().toLowerCase() + ".sql";
        File file = new File(fileName);
        boolean fileCreated = createCmdFile(file, fileConent, logger);
        // Returns null when the file could not be deleted or written, so callers must check before
        // use.
        return fileCreated ? file : null;
    }

    /**
     * Create a file with a command contained in the file
     *
     * @param file
     * @param command
     */
    private static boolean createCmdFile(File file, String command, 
            final UpgLogger logger) {
        // An existing file is deleted first. If the delete fails, nothing is written and false is
        // returned.
        if (file.exists() && file.isFile() && !file.delete()) {
            String msgeng = lang.entxt("ERROR_DELETING_FILE", file, lang.entxt("CONTINUE"));
            String msgloc = lang.txt("ERROR_DELETING_FILE", file, lang.txt("CONTINUE"));
            logger.error(msgeng, msgloc);
            return false;
        }
        try (FileWriter writer = new FileWriter(file); PrintWriter output = new PrintWriter(writer)) {
            output.println(command);
            // PrintWriter swallows write errors, so checkError, which also flushes, is the only
            // way to detect them. The error is turned into an IOException so the catch below
            // handles it.
            if (output.checkError()) {
                throw new IOException(file.getPath());
            }
            return true;
        } catch (IOException e) {
            String msgeng = lang.entxt("ERROR_WRITING_FILE", file, lang.entxt("CONTINUE"));
            String msgloc = lang.txt("ERROR_WRITING_FILE", file, lang.txt("CONTINUE"));
            logger.error(msgeng, e, msgloc);
            return false;
        }
    }

}
