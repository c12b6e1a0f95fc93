/*
 * Routes diagnostic text to three places: the shared TFACLogger, a client log file named by
 * CommandLine.logFile (or standard output when that file can't be used), and a caller's
 * PrintWriter, which receives lines that a spawned tail process reads from Properties.logFile.
 * printLog and tailLog each own their process and reader and release both in finally blocks, so
 * the child process is destroyed even when copying fails.
 */
package oracle.rat.tfa.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.rat.tfa.CommandLine;

public class LogFile {
	public static void writeLog(String message) {
		TFACLogger.logger.info(message);
	}

	/**
	 * Maps a numeric level to a logger method: 1 goes to info, 2 to error, and 3 or above to
	 * debug, so a level of 5 is logged as debug. A level of 0 or below is dropped.
	 */
	public static void writeTraceLog(String message, Integer traceLevel) {
		if (traceLevel == 1) {
			TFACLogger.logger.info(message);
		} else if (traceLevel == 2) {
			TFACLogger.logger.error(message);
		} else if (traceLevel >= 3) {
			TFACLogger.logger.debug(message);
		}
	}

	public static void printClientLog(String outString) {
		if (CommandLine.logFile == null) {
			System.out.println("TFA-Log : " + outString);
		} else {
			// canWrite is also false for a file that does not exist yet, so the file is never
			// created here, and output goes to standard output until something else creates it.
			if (!new File(CommandLine.logFile).canWrite()) {
				System.out.println("TFA-Log : " + outString);
			} else {
				try (FileOutputStream fos = new FileOutputStream(CommandLine.logFile, true);) {
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					String mLog = dateFormat.format(new Date()) + " [" + CommandLine.hostname + "] ["
							+ CommandLine.escapedUserName + "] [" + Thread.currentThread().getName() + "] " + outString
							+ System.lineSeparator();
					fos.write(mLog.getBytes());
				} catch (Exception e) {
					TFACLogger.logger.error("LogFile : Exception in printClientLog : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	public static void printClientTrace(String message) {
		if (CommandLine.debug) {
			printClientLog(message);
		}
	}

	public static void printLog(PrintWriter writer) {
		Process process = null;
		BufferedReader br = null;
		if (writer != null) {
			try {
				File f = new File(Properties.logFile);
				if (f.exists() && f.isFile()) {
					String line = null;
					// Copies only the last 10 lines of the log; nothing reaches the writer when
					// the path is missing or names a directory.
					process = Runtime.getRuntime().exec("tail -10 " + f.getAbsolutePath());
					br = new BufferedReader(new InputStreamReader(process.getInputStream()));
					while ((line = br.readLine()) != null)
						writer.println(line);
					br.close();
				}
			} catch (Exception e) {
				TFACLogger.logger.error("LogFile : Exception in printLog: " + e.getMessage());
			} finally {
				try {
					if (null != br) {
						br.close();
					}
				} catch (IOException e) {
					TFACLogger.logger.error("LogFile : Exception in printLog while closing resources: " + e.getMessage());
				}
				if (null != process) {
					process.destroy();
				}
			}
		}
	}

	public static void tailLog(PrintWriter writer) {
		Process process = null;
		BufferedReader br = null;
		String logFile = Properties.logFile;
		String cmd = "tail -f " + logFile;
		TFACLogger.logger.error("Executing : " + cmd);
		if (writer != null) {
			writer.println("Executing command : " + cmd);
			try {
				File f = new File(logFile);
				if (f.exists() && f.isFile()) {
					String line = null;
					process = Runtime.getRuntime().exec("tail -f " + f.getAbsolutePath());
					br = new BufferedReader(new InputStreamReader(process.getInputStream()));
					// tail -f keeps its output open, so this loop blocks until the process ends, a
					// read fails or the writer fails.
					while ((line = br.readLine()) != null) {
						TFACLogger.logger.error("line ----> " + line);
						writer.println(line);
						// PrintWriter does not throw on failed writes, so checkError is the only
						// sign that the receiving side has gone; without it the loop would keep
						// following the file for a dead writer.
						if (writer.checkError()) {
							break;
						}
					}
					br.close();
				}
			} catch (Exception e) {
				TFACLogger.logger.error("LogFile : Exception in tailLog: " + e.getMessage());
			} finally {
				try {
					if (null != br) {
						br.close();
					}
				} catch (IOException e) {
					TFACLogger.logger.error("LogFile : Exception in tailLog while closing resources: " + e.getMessage());
				}
				// Destroying the process ends the tail -f child, which would otherwise keep
				// running after the loop exits.
				if (null != process) {
					process.destroy();
				}
			}
		}
	}
}
