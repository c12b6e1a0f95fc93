/*
 * Runs one cleanup pass over Properties.logDir each time the thread starts. It keeps only the
 * newest Global.getMaxLogCount() files whose names start with tfa., does the same separately for
 * files starting with syserrorout., and deletes the rest. The volatile stopThread flag is checked
 * before each of the two groups, so a stop request still lets a group already in progress finish.
 */
package oracle.rat.tfa.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Date;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.tfa.common.HsJvmHeapDumper;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.PrefixFileFilter;

public class PurgeTFALogs extends Thread {
	private int logAge = 15;
	private Date lastRun = null;
	private volatile boolean stopThread = false;

	public PurgeTFALogs() {
		HsJvmHeapDumper.installDumper(this);
	}

	public void setLogAge(int logAgeL) {
		logAge = logAgeL;
	}

	public int getLogAge() {
		return logAge;
	}

	public void setLastRun(Date dateL) {
		lastRun = dateL;
	}

	public Date getLastRun() {
		return lastRun;
	}

	public void run() {
		this.setName("PurgeTFALog");
		TFACLogger.logger.debug("Thread PurgeTFALog Started...");
		// lastRun records the start of the pass, even when the pass then stops early.
		lastRun = new Date();

		if (stopThread) {
			return;
		}

		try {
			File dir = new File(Properties.logDir);
			if(dir.exists())
			{
				File[] tfaLogs = dir.listFiles((FilenameFilter) new PrefixFileFilter("tfa.", IOCase.SENSITIVE));
				// Removing Older Trace files
				if (Global.getMaxLogCount() > 0 && tfaLogs.length > Global.getMaxLogCount()) {
					// Sorting oldest first puts the files to delete at the front: with a limit of
					// 5 and 8 matching files, the first 3 are removed and the newest 5 remain. A
					// limit of 0 or less turns the purge off.
					Arrays.sort(tfaLogs, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
					int tfalogsSize = tfaLogs.length - Global.getMaxLogCount();
					for (int i = 0; i < tfalogsSize; i++) {
						TFACLogger.logger.error("Removing TFA Trace Log " + tfaLogs[i].getName() + ", Last Modified on " + new Date(tfaLogs[i].lastModified()));
						// A file that cannot be deleted is logged and skipped, so the pass still
						// tries the remaining old files.
						if (!tfaLogs[i].delete()) {
							TFACLogger.logger.error("Unable to remove TFA Trace Log " + tfaLogs[i].getName());
						}
					}
				}
	
				if (stopThread) {
					return;
				}
	
				File[] sysLogs = dir.listFiles((FilenameFilter) new PrefixFileFilter("syserrorout.", IOCase.SENSITIVE));
				// Removing Older syserrorout files
				if (Global.getMaxLogCount() > 0 && sysLogs.length > Global.getMaxLogCount()) {
					Arrays.sort(sysLogs, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
					int syslogsSize = sysLogs.length - Global.getMaxLogCount();
					for (int i = 0; i < syslogsSize; i++) {
						TFACLogger.logger.error("Removing TFA Syserrorout Log " + sysLogs[i].getName() + ", Last Modified on " + new Date(sysLogs[i].lastModified()));
						if (!sysLogs[i].delete()) {
							TFACLogger.logger.error("Unable to remove TFA Syserrorout Log " + sysLogs[i].getName());
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			TFACLogger.logger.error("Exception in Thread PurgeTFALogs");
		}
		TFACLogger.logger.debug("PurgeTFALog Thread Completed...");
	}

	public void stopThread() {
		stopThread = true;
	}
}
