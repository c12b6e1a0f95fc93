/*
 * Every log call goes through one synchronized write. It formats a timestamped line and appends it
 * by reopening Properties.logFile each time, so the file may be moved or recreated between calls.
 * When the file can't be written, the line goes to standard error instead.
 */
package oracle.rat.tfa.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The daemon's log: each message is appended as one line "time [LEVEL] [thread] message" to
 * Properties.logFile.
 */
public class TFACLogger {

	public static final TFACLogger logger = new TFACLogger();

	public void debug(String message) {
		write("DEBUG", message);
	}

	public void info(String message) {
		write("INFO", message);
	}

	public void warn(String message) {
		write("WARN", message);
	}

	public void error(String message) {
		write("ERROR", message);
	}

	private synchronized void write(String level, String message) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + level + "] ["
				+ Thread.currentThread().getName() + "] " + message + System.lineSeparator();
		try (FileWriter w = new FileWriter(Properties.logFile, true)) {
			w.write(line);
		} catch (IOException e) {
			System.err.print(line);
		}
	}
}
