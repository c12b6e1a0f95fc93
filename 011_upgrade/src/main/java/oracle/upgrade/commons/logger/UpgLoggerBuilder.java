/*
 * Wraps anonymous java.util.logging loggers in an UpgLogger. Each builder starts with three fresh
 * loggers, main, local and incidents; each append call adds a file handler to one of them, and
 * create wraps all three. The share methods swap in another UpgLogger's local or incidents logger,
 * so appenders added earlier to the swapped logger are dropped, and later ones also write for that
 * other UpgLogger.
 */
package oracle.upgrade.commons.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * Builds an UpgLogger whose logs are files in one folder; the local and incidents logs can be
 * shared with another UpgLogger.
 */
public class UpgLoggerBuilder {

    private static final Formatter FORMAT = new Formatter() {
        @Override
        public String format(LogRecord r) {
            // The one millisecond argument is read twice: tF gives year-month-day and tT
            // hours:minutes:seconds, then level, message and a line break.
            String text = String.format("%1$tF %1$tT %2$s %3$s%n", r.getMillis(), r.getLevel(), r.getMessage());
            if (r.getThrown() != null) {
                StringWriter trace = new StringWriter();
                r.getThrown().printStackTrace(new PrintWriter(trace));
                text += trace;
            }
            return text;
        }
    };

    private final String dir;
    /**
     * Final and never swapped, so only this builder's UpgLogger writes the main log.
     */
    private final Logger main = newLogger();
    private Logger local = newLogger();
    private Logger incidents = newLogger();
    private boolean debug = false;

    public UpgLoggerBuilder(String dir) {
        this.dir = dir;
    }

    public UpgLoggerBuilder newAppender(String fileName) {
        return append(main, fileName);
    }

    public UpgLoggerBuilder newLocalAppender(String fileName) {
        return append(local, fileName);
    }

    public UpgLoggerBuilder newIncidentsAppender(String fileName) {
        return append(incidents, fileName);
    }

    public UpgLoggerBuilder shareLocalLoggers(UpgLogger other) {
        local = other.getLocal();
        return this;
    }

    public UpgLoggerBuilder shareIncidentLoggers(UpgLogger other) {
        incidents = other.getIncidents();
        return this;
    }

    public UpgLoggerBuilder debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public UpgLogger create() {
        return new UpgLogger(main, local, incidents, debug);
    }

    private static Logger newLogger() {
        Logger logger = Logger.getAnonymousLogger();
        // Keeps records off the parent loggers' handlers, such as the root console handler, so
        // they go only to the files added here.
        logger.setUseParentHandlers(false);
        return logger;
    }

    private UpgLoggerBuilder append(Logger logger, String fileName) {
        File file = new File(dir, fileName);
        // Makes any missing folders; a failure is not checked here and surfaces when the stream
        // below fails to open.
        file.getParentFile().mkdirs();
        try {
            // Opened in append mode, so earlier text stays; flushing after each record keeps the
            // file current even if the process dies.
            logger.addHandler(new StreamHandler(new FileOutputStream(file, true), FORMAT) {
                @Override
                public synchronized void publish(LogRecord record) {
                    super.publish(record);
                    flush();
                }
            });
        } catch (IOException e) {
            // Rethrown unchecked so the chained builder methods need no throws clause.
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
