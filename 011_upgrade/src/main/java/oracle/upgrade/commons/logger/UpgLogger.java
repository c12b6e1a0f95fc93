package oracle.upgrade.commons.logger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of a job or stage, over java.util.logging. The English text goes to the main log, the
 * text in the user's language to the local log, and errors also to the incidents log. Made by
 * UpgLoggerBuilder.
 */
public class UpgLogger {

    private final Logger main;
    private final Logger local;
    private final Logger incidents;
    private final boolean debug;

    UpgLogger(Logger main, Logger local, Logger incidents, boolean debug) {
        this.main = main;
        this.local = local;
        this.incidents = incidents;
        this.debug = debug;
    }

    Logger getLocal() {
        return local;
    }

    Logger getIncidents() {
        return incidents;
    }

    public boolean isDebug() {
        return debug;
    }

    public void debug(String message) {
        if (debug) {
            main.info(message);
        }
    }

    public void info(String message) {
        log(Level.INFO, message, null, null);
    }

    public void info(String message, Throwable t) {
        log(Level.INFO, message, t, null);
    }

    public void info(String enMessage, String locMessage) {
        log(Level.INFO, enMessage, null, locMessage);
    }

    public void warn(String message) {
        log(Level.WARNING, message, null, null);
    }

    public void warn(String message, Throwable t) {
        log(Level.WARNING, message, t, null);
    }

    public void warn(String enMessage, String locMessage) {
        log(Level.WARNING, enMessage, null, locMessage);
    }

    public void warn(String enMessage, Throwable t, String locMessage) {
        log(Level.WARNING, enMessage, t, locMessage);
    }

    public void error(String message) {
        log(Level.SEVERE, message, null, null);
    }

    public void error(String message, Throwable t) {
        log(Level.SEVERE, message, t, null);
    }

    public void error(String enMessage, String locMessage) {
        log(Level.SEVERE, enMessage, null, locMessage);
    }

    public void error(String enMessage, Throwable t, String locMessage) {
        log(Level.SEVERE, enMessage, t, locMessage);
    }

    /**
     * Closes the files of the main log; the shared local and incidents logs stay open.
     */
    public void stopStageLogger() {
        for (Handler handler : main.getHandlers()) {
            main.removeHandler(handler);
            handler.close();
        }
    }

    private void log(Level level, String enMessage, Throwable t, String locMessage) {
        main.log(level, enMessage, t);
        if (locMessage != null) {
            local.log(level, locMessage);
        }
        if (level == Level.SEVERE) {
            incidents.log(level, enMessage, t);
        }
    }
}
