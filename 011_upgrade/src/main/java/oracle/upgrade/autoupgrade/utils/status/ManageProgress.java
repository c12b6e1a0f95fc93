package oracle.upgrade.autoupgrade.utils.status;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import javax.json.Json;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.utils.pojos.Progress;
import oracle.upgrade.autoupgrade.utils.pojos.StageDBUpgradeProgress;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Main class that manages the progress file of the jobs. Using
 * the json models defined in Progress, simply get the progress and write
 * it to the progress.json file. It holds the current progress
 * of AutoUpgrade
 */
public class ManageProgress
{
    /**
     * Replaced wholesale by setProgress; writeJsonStatus serializes whichever instance is current
     * at the time of the call.
     */
    private Progress progress;
    private String    jsonModuleFile = "";
    private static ManageProgress instance = null;

    /**
     * Creates the progress holder from the current settings.
     */
    private ManageProgress()
    {
        this.progress = new Progress(AutoUpgMain.settings);
    }

    /**
     * Gets the instance of this class.
     *
     * @return Returns the instance of this class
     */
    public static ManageProgress getInstance(){

        // The first call builds the Progress from AutoUpgMain.settings, so settings must already
        // be populated by then.
        if (instance == null){
            instance = new ManageProgress();
        }
        return instance;
    }

    /**
     *
     * @return The current progress
     */
    public Progress getProgress() {
        return progress;
    }

    /**
     *
     * @param progress The new progress
     */
    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    /**
     *
     * @return The path of the last written progress file
     */
    public String getFileName()
    {
        return this.jsonModuleFile;
    }

    /**
     * Updates the status of the Upgrade in the progress.json
     * file in the given log dir
     *
     * @param logDir Log directory
     * @param sid SID
     * @param conName Container name
     * @param operation Current operation
     * @param progress Current progress
     * @param percentComplete Percentage of completion of the operation
     * @param remainingWork Remaining work to do
     * @param additionalInfo Additional information
     *
     * @throws UpgException
     */
    public synchronized void updateUpgradeStatus(String logDir, String sid,
                                             String conName, String operation,
                                             String progress,
                                             int percentComplete,
                                             String remainingWork,
                                             String additionalInfo)
            throws UpgException {
        // A null container name becomes the empty string, and surrounding blanks are trimmed so
        // the PDB lookup sees the bare name.
        conName = (conName == null) ? "" : conName.trim();
        JobProgress jobProgress = this.progress.getJob(sid);
        // An unknown sid or a job without a DBUPGRADE stage skips the update, but progress.json is
        // still rewritten below.
        if (jobProgress != null) {
            // Assumes the DBUPGRADE stage entry is a StageDBUpgradeProgress; any other type fails
            // with ClassCastException.
            StageDBUpgradeProgress stageprogress = (StageDBUpgradeProgress) jobProgress.getStageProgress(Stage.DBUPGRADE.name());
            if (stageprogress != null) {
                stageprogress.updatePDB(conName, operation, progress,
                        percentComplete, additionalInfo);
            }
        }

        writeJsonStatus(logDir);
    }

    /**
     * Writes the progress in Json format to progress.json in the log dir.
     *
     * @param logDir Log directory
     *
     * @throws UpgException
     */
    public synchronized void writeJsonStatus(String logDir)
            throws UpgException {

        String jsonData = " ";
        BufferedWriter bw = null;
        FileWriter fw = null;
        // Set before writing so that getFileName, and the error message below, name the target
        // path even when the write fails.
        this.jsonModuleFile = logDir + Constants.FILE_SEP + "progress.json";
        JsonWriter writer = null;
        StringWriter sw = null;
        try {
            HashMap<String, Boolean> config = new HashMap<>();
            config.put("javax.json.stream.JsonGenerator.prettyPrinting", true);
            JsonWriterFactory writerFactory = Json.createWriterFactory(config);
            sw = new StringWriter();
            writer = writerFactory.createWriter(sw);
            writer.writeObject(this.progress.getJson());
            // The trailing newline is added only here; status.json is written without one.
            jsonData = sw.toString()
                    + Constants.NEW_LINE;


            // FileWriter truncates, so each call replaces the whole file with the current
            // snapshot.
            fw = new FileWriter(this.jsonModuleFile);
            bw = new BufferedWriter(fw);
            bw.write(jsonData);
            bw.close();
        }
        catch (IOException e)
        {
            throw new UpgException(e.getMessage() + "-" + this.getFileName());
        }
        finally
        {
            try
            {
                // The buffered writer is closed first because closing it flushes the JSON text
                // into fw; closing fw first would leave the file empty.
                if (bw != null)
                {
                    bw.close();
                }
            }
            catch (IOException e){}
            try
            {
                if (fw != null)
                {
                    fw.close();
                }
            }
            catch (IOException e){}
            try
            {
                if (sw != null)
                {
                    sw.close();
                }
            }
            catch (IOException e){}

            try{
                if (writer != null){
                    writer.close();
                }
            }catch (Exception e){}
        }
    }
}
