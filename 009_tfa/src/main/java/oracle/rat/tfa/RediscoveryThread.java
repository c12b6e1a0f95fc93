/*
 * Runs the tfactl rediscover script in a child process, either through cmd.exe on Windows or
 * /bin/sh elsewhere, and logs each line of its standard output. It then rereads the directories
 * file and starts an inventory for any directory the directory manager accepts. In readonly mode
 * the script is skipped and only the directories file is reread. stopRediscovery may be called
 * from another thread while run is active. It shares the keepReading flag and the process handle
 * with run, so it can end the read loop and kill the child. When no CRS home is known after the
 * script, it is taken from the properties file.
 */
package oracle.rat.tfa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;
import oracle.tfa.common.HsJvmHeapDumper;

/**
 * Runs rediscovery in its own thread
 */
public class RediscoveryThread extends Thread {

    /**
     * Cleared by stopRediscovery on another thread; volatile so run's read loop sees the change on
     * its next check.
     */
    private volatile boolean keepReading = true;
    /**
     * Written by run and read by stopRediscovery on another thread, so it is volatile; it stays
     * null until exec succeeds.
     */
    private volatile Process process = null;
    /**
     * Null means no -mode argument. "readonly", "lite" and "full" change behaviour here. Any other
     * value is only forwarded to the script.
     */
    private String mode = null;
    
    public RediscoveryThread() {
     
    	HsJvmHeapDumper.installDumper(this);
    }
    
    public RediscoveryThread(String mode) {
        this.mode = mode;
     
        HsJvmHeapDumper.installDumper(this);
      
    }

    @Override
    public void run() {
    	// Readonly mode never runs the script and only rereads the directories file; every other
    	// non-null mode is passed to tfactl as the -mode argument.
    	if(mode != null && mode.equals("readonly")) {
        	 TFACLogger.logger.debug("Rediscovery Only reading directories file started...");
             readDirectoriesFile();
    	}else {
        	 TFACLogger.logger.debug("Rediscovery started...");

    	        BufferedReader bufReader = null;
    	        try {
    	            // Built from the install home, e.g. tfaHome "/opt/tfa" gives
    	            // "/opt/tfa/bin/tfactl" on a slash-separated system.
    	            String pathToRediscoveryScript = Properties.tfaHome + File.separator + "bin" + File.separator + "tfactl";
    	            TFACLogger.logger.debug("pathToRediscoveryScript : " + pathToRediscoveryScript);

    	            // The -mode pair is inserted only for a non-null mode. For example, mode
    	            // "lite" runs "/bin/sh <path> rediscover -mode lite -auto".
    	            if (Properties.isWindows())
    	                process = Runtime.getRuntime().exec(mode != null ? new String[] {
    	                        "cmd.exe", "/c", pathToRediscoveryScript, "rediscover", "-mode", mode, "-auto"}
    	                        : new String[] {"cmd.exe", "/c", pathToRediscoveryScript, "rediscover", "-auto"});
    	            else
    	                process = Runtime.getRuntime().exec(mode != null
    	                        ? new String[] {"/bin/sh", pathToRediscoveryScript, "rediscover", "-mode", mode, "-auto"}
    	                        : new String[] {"/bin/sh", pathToRediscoveryScript, "rediscover", "-auto"});

    	            // Only standard output is read here; standard error is never consumed.
    	            bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    	            String inputLine = null;
    	            // The flag is tested only between lines, so a readLine blocked on the child
    	            // returns only when output arrives or the stream ends.
    	            while (keepReading && (inputLine = bufReader.readLine()) != null)
    	                TFACLogger.logger.debug("Rediscovery script --->>> " + inputLine);

    	            TFACLogger.logger.debug("Out of while loop in Rediscovery thread " + keepReading);

    	            // Destroyed unconditionally once reading stops, whether the loop ended at end
    	            // of stream or through stopRediscovery.
    	            if (process != null) {
    	                TFACLogger.logger.debug("Destroying " + process);
    	                process.destroy();
    	            }

    	            // Only the files directly inside this temporary directory are deleted; the
    	            // directory itself is left in place.
    	            File dirToClean = new File(Properties.tmpDir + File.separator + ".discover_ora_stacksh");
    	            TFACLogger.logger.debug("Prior to destroying process, checking for existence of "
    	                    + dirToClean.getAbsolutePath() + " : " + dirToClean.exists());
    	            TFACLogger.logger.debug("Checking for existence of " + dirToClean.getAbsolutePath() + " : "
    	                    + dirToClean.exists());

    	            if (dirToClean.exists()) {
    	                TFACLogger.logger.debug("cleaning directory " + dirToClean.getAbsolutePath());
    	                File[] files = dirToClean.listFiles();
    	                for (File file : files)
    	                    file.delete();
    	            }

    	            // Closed and nulled here so the finally block does not close the reader a
    	            // second time.
    	            bufReader.close();
    	            bufReader = null;
    	            TFACLogger.logger.debug("Rediscovery completed...");

    	            // Runs only after the script's output has ended, so the file reflects what the
    	            // script wrote; any new directories are inventoried before the dump below.
    	            readDirectoriesFile();
    	            TFACLogger.logger.debug("*******COMPLETED REDISCOVERY*******");
    	            TFADirectoryManager.dumpDirectoriesWithNoMappings();

    	        } catch (IOException e) {
    	            // An exception from exec or reading skips the cleanup, the directories file
    	            // read and the dump, but the CRS home lookup below still runs.
    	            TFACLogger.logger.error("RediscoveryThread : IOException in running rediscovery");
    	        } finally {
    	            try {
    	                if (null != bufReader)
    	                    bufReader.close();
    	            } catch (IOException e) {
    	                TFACLogger.logger.error("RediscoveryThread : Exception while closing resources: " + e.getMessage());
    	            }
    	        }

    	        // Reached after both success and failure of the script, and only while no CRS home
    	        // has been set.
    	        if (Properties.crsHome == null) {
    	            // Read the property file to get CRS_HOME information (if
    	            // available)
    	            TFACLogger.logger.debug("Reading Properties File: " + Properties.tfaPropertiesFile);

    	            BufferedReader br = null;
    	            String currentLine;

    	            try {
    	                br = new BufferedReader(new FileReader(Properties.tfaPropertiesFile));
    	                while ((currentLine = br.readLine()) != null) {
    	                    // The first matching line wins because of the break; substring(9)
    	                    // drops the nine characters of "CRS_HOME=", so "CRS_HOME=/u01/grid"
    	                    // sets "/u01/grid".
    	                    if (currentLine.contains("CRS_HOME=")) {
    	                        TFACLogger.logger.debug("Setting CRS_HOME = " + currentLine.substring(9));
    	                        Properties.getInstance().setCRSHome(currentLine.substring(9));
    	                        break;
    	                    }
    	                }
    	            } catch (FileNotFoundException e) {
    	                TFACLogger.logger.error("RediscoveryThread : FileNotFoundException for "
    	                        + Properties.tfaPropertiesFile);
    	            } catch (IOException e) {
    	                TFACLogger.logger.error("RediscoveryThread : IOException while reading "
    	                        + Properties.tfaPropertiesFile);
    	            } finally {
    	                try {
    	                    if (null != br)
    	                        br.close();
    	                } catch (IOException e) {
    	                    TFACLogger.logger.error("RediscoveryThread : Exception while closing resources: " + e.getMessage());
    	                }
    	            }
    	        }
    	}
       
    }

    /**
     * Method for Rediscovery thread to stop execution if periodic checker is
     * exiting
     */
    public void stopRediscovery() {
        // Meant to be called from another thread; it may run before, during or after run's loop.
        TFACLogger.logger.debug("Received signal to stop rediscovery from periodic checker");
        // Stops run's loop at its next check, so no further script output is logged.
        keepReading = false;
        if (process != null) {
            TFACLogger.logger.debug("Destroying " + process);
            process.destroy();
        }

        File dirToClean = new File(Properties.tmpDir + File.separator + ".discover_ora_stacksh");
        TFACLogger.logger.debug("Prior to destroying process, checking for existence of "
                + dirToClean.getAbsolutePath() + " : " + dirToClean.exists());
        TFACLogger.logger.debug("Checking for existence of " + dirToClean.getAbsolutePath() + " : " + dirToClean.exists());

        // Same cleanup as in run, so the temporary files are cleared even when run is still
        // blocked reading.
        if (dirToClean.exists()) {
            TFACLogger.logger.debug("cleaning directory " + dirToClean.getAbsolutePath());
            File[] files = dirToClean.listFiles();
            for (File file : files)
                file.delete();
        }
    }

    /**
     * Reads directories file to get new directories discovered during
     * rediscovery
     */
    public void readDirectoriesFile() {

        // Counts lines the directory manager accepted; newDirs may hold fewer entries because the
        // set drops duplicate paths.
        int count = 0;

        String line = null;
        BufferedReader br = null;
        String retmsg = null;
        String dir = null;
        Set<String> newDirs = new HashSet<String>();

        try {
            TFACLogger.logger.debug("Reading Directories File: " + Properties.tfaDirectoriesFile);

            br = new BufferedReader(new FileReader(Properties.tfaDirectoriesFile));
            while ((line = br.readLine()) != null) {
                // Only lines containing DIAGDEST are offered to the manager; a reply starting with
                // "FAIL" means the line was not taken as a new directory.
                if (line.contains("DIAGDEST")) {
                    // See if this is a new directory and add it to the
                    // collection
                    retmsg = TFADirectoryManager.addFromFileLine(line);
                    if (!retmsg.startsWith("FAIL")) {
                        count++;
                        // Everything after the first '=' is the directory, e.g.
                        // "DIAGDEST=/u01/diag" yields "/u01/diag".
                        dir = line.substring(line.indexOf("=") + 1);
                        TFACLogger.logger.debug("Found new Directory during rediscovery: " + dir);
                        newDirs.add(dir);
                    }
                }
            }
        } catch (IOException e) {
            TFACLogger.logger.error("RediscoveryThread : IOException in reading tfa_directories.txt");
        } finally {
            try {
                if (null != br)
                    br.close();
            } catch (IOException e) {
                TFACLogger.logger.error("RediscoveryThread : Exception in reading tfa_directories.txt while closing resources: "
                        + e.getMessage());
            }
        }

        // The inventory runs only when at least one line was accepted. The caller waits for it,
        // since runInventoryThread joins its thread.
        if (count > 0) {
            // New directories found, run inventory
            TFACLogger.logger.debug("Found new directories during rediscovery");
            runInventoryThread(newDirs);
        }

    }

    /**
     * Runs inventory thread to do inventory on new directories discovered
     */
    private void runInventoryThread(Set<String> newDirs) {

        // Get Host Information
        Host localhost = new Host();
        // Trimmed so stray whitespace around the host name does not reach the Action.
        String hostname = localhost.getHostname().trim();

        TFAInventoryManager invManager = null;
        Thread invThread = null;

        TFACLogger.logger.debug("Running inventory after rediscovery...");
        // Lite mode builds a "dirSpecific" action limited to the new directories. Every other
        // mode, including null, builds an action with no directory set.
        if(mode != null && mode.equals("lite")) {
        	Action action = new Action("runinventory", hostname, "RediscoveryThread", "dirSpecific");
        	invManager = new TFAInventoryManager(action, newDirs);
        }else {
        	 Action action = new Action("runinventory", hostname, "RediscoveryThread", ""); 
        	 invManager = new TFAInventoryManager(action);
        }
       
        // A separate named thread is used even though this method waits for it below.
        invThread = new Thread(invManager, "TFAInventoryManager");
        invThread.start();
        
        // Only full mode publishes the manager and thread globally, where other code can reach the
        // running inventory; the globals are left unchanged otherwise.
        if(mode != null && mode.equals("full")) {
	        Global.inventoryManagerThread = invManager;
	        Global.inventoryThread = invThread;
        }

        try {
            // Blocks the rediscovery thread until the inventory finishes. If interrupted, it logs
            // the interruption and returns without waiting further.
            invThread.join();
        } catch (InterruptedException e) {
            TFACLogger.logger.error("RediscoveryThread : InterruptedException in waiting for inventory thread to complete");
        }
        TFACLogger.logger.debug("Run inventory completed ...");
    }

}
