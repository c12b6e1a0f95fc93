package oracle.upgrade.autoupgrade.utils.status;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import javax.json.Json;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.pojos.Status;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Main class that manages the status files of the different modules. Using
 * the json models defined in Status, simply get the status and add the data
 * to the list depending on the Json definitions
 */

public class ManageStatus
{
    private final Language lang = Language.getInstance();
    private Status status;
    private String  jsonModuleFile = "";
    /**
     * Bound once at construction, so building this singleton also builds the ManageProgress
     * singleton.
     */
    private final ManageProgress progress = ManageProgress.getInstance();
    private static ManageStatus instance = null;

    /**
     * Creates the status holder from the current settings.
     */
    private ManageStatus()
    {
        this.status = new Status(AutoUpgMain.settings);
    }

    /**
     * Gets the instance of this class.
     *
     * @return Returns the instance of this class
     */
    public static ManageStatus getInstance(){

        if (instance == null){
            instance = new ManageStatus();
        }
        return instance;
    }

    /**
     * Gets the progress of the current job of the upgrade process.
     * @return The progress manager
     */
    public ManageProgress getManageProgress(){
        return this.progress;
    }
    /**
     * Gets the current status
     *
     * @return The current status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Sets the new Status
     *
     * @param status The new status
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Sets the job no
     *
     * @param sid Job sid
     * @param jobNo Job number
     */
    public void setJobNo(String sid, int jobNo){
        // Keeps the job number in the status and progress models in step; both are keyed by sid.
        this.status.setJobNo(sid,jobNo);
        this.progress.getProgress().setJobNo(sid,jobNo);
    }


    /**
     * Adds a module to the status list. A module is one of the steps of the
     * upgrade process
     *
     * @param sid Job sid
     * @param moduleName Module name
     * @param status Status of the module (failed, success..)
     * @param cause Possible exception cause
     * @param reason Possible reason of the error
     * @param action Possible action to solve the issue
     * @param info Additional information
     * @param isExecutionError Is is a execution error
     * @param errorMsg Error message if any
     */
    private synchronized void addStatus(String sid, String moduleName, int status,
                           String cause, String reason, String action,
                           String info, boolean isExecutionError, String errorMsg)
    {
        // Updates only the in-memory model; nothing reaches disk until writeJsonStatus serializes
        // it.
        this.status.addStatus(sid,moduleName, status, cause,
                reason, action, info, isExecutionError, errorMsg);
    }


    /**
     * Writes the status of the Json format to the status dir. If any
     * exception writes a warning. This method is used when you have to
     * show the error in the console but it is not a major problem
     */
    public synchronized void
    writeJsonStatus(final UpgLogger logger, String sid, String moduleName, int status,
            String cause, String reason, String action, String info,
            boolean isExecutionError, String errorMsg)
    {
        // Variant for non-fatal writes: any UpgException becomes a warning logged in English and
        // in the local language, and the caller continues.
        try
        {
            writeJsonStatus(sid, moduleName, status, cause, reason, action,
                    info, isExecutionError, errorMsg);
        }
        catch (UpgException ee)
        {
            String msgeng = this.lang.entxt("ERROR_WRITING_FILE",ee.getMessage(),
                    lang.entxt("CONTINUE"));
            String msgloc = this.lang.txt("ERROR_WRITING_FILE",ee.getMessage(),
                    lang.txt("CONTINUE"));

            logger.warn(msgeng,ee,msgloc);
        }
    }

    /**
     * Writes the status of the Json format to the status dir. If any
     * exception throws
     *
     * @param sid Job sid
     * @param moduleName Module name
     * @param status Status of the module (failed, success..)
     * @param cause Possible exception cause
     * @param reason Possible reason of the error
     * @param action Possible action to solve the issue
     * @param info Additional information
     * @param isExecutionError Is is a execution error
     * @param errorMsg Error message if any
     *
     * @throws UpgException
     */
    public synchronized void
    writeJsonStatus(String sid, String moduleName, int status, String cause,
                    String reason, String action,
                    String info,
                    boolean isExecutionError,
                    String errorMsg) throws UpgException
    {
        // The status directory always comes from the first configuration entry, whatever sid is
        // passed.
        UpgradeConfig upgcgfLocal = (UpgradeConfig) AutoUpgMain.settings
                .getUpgradeConfigEntries().get(0);
        String logDir = upgcgfLocal.path(Directories.STATUS_DIR.name());
        // Holds the directory with a trailing separator, not a file path; the file names below are
        // appended to it.
        this.jsonModuleFile = logDir + Constants.FILE_SEP;
        String jsonData = " ";
        String orgStatusFile = this.jsonModuleFile + "status.json";
        BufferedWriter bw = null;
        FileWriter fw = null;
        File orgFile = null;
        boolean isDeleted = false;
        Exception exception = null;
        String exceptionFile = "";

        // Status 0 means success and any other value an error; this text replaces a null cause.
        String msgcauseloc = (status == 0) ? this.lang.txt("DONE")
                : this.lang.txt("ERROR");

        // Example: sid "db1" and module "PRECHECKS" give "<statusdir>/db1_prechecks.success" or
        // ".failure".
        String moduleFileNameSuccess = this.jsonModuleFile + sid + "_"
                    + moduleName.toLowerCase() + ".success";
        String moduleFileNameFailure = this.jsonModuleFile + sid + "_"
                    + moduleName.toLowerCase() + ".failure";
        //If the status is successful, use the success file name

        String moduleFileName = (status == 0) ? moduleFileNameSuccess
            : moduleFileNameFailure;


        try{
            // progress.json goes to the same status directory. A failure here is only recorded, so
            // the status files are still written.
            getManageProgress().writeJsonStatus(logDir);
        }catch (UpgException e){
            exception = e;
        }

        //delete current status files
        orgFile = new File(moduleFileNameSuccess);
        // Both marker files are removed before the new one is created, so an earlier outcome does
        // not remain beside the current one.
        if (orgFile.exists())
        {
            try
            {
                isDeleted = orgFile.delete();
                if (!isDeleted) throw new IOException("Unable to delete file");
            }
            catch (Exception e)
            {
                // Only the first error is kept, together with the path it concerns; later errors
                // are dropped.
                if (exception == null)
                {
                    exception = e;
                    exceptionFile = "-" + moduleFileNameSuccess;
                }
            }
        }
        orgFile = new File(moduleFileNameFailure);
        if (orgFile.exists())
        {
            try
            {
                isDeleted = orgFile.delete();
                if (!isDeleted) throw new IOException("Unable to delete file");
            }
            catch (Exception e)
            {
                if (exception == null)
                {
                    exception = e;
                    exceptionFile = "-" + moduleFileNameFailure;
                }
            }
        }

       // Must run before serialization so that status.json includes this module's entry.
       addStatus(sid, moduleName, status,
                cause == null ? msgcauseloc : cause, reason, action, info, isExecutionError, errorMsg);

        JsonWriter writer = null;
        StringWriter sw = null;
        try
        {
            HashMap<String, Boolean> config = new HashMap<>();
            config.put("javax.json.stream.JsonGenerator.prettyPrinting", true);
            JsonWriterFactory writerFactory = Json.createWriterFactory(config);
            sw = new StringWriter();
            writer = writerFactory.createWriter(sw);
            writer.writeObject(this.status.getJson());
            jsonData = sw.toString();


            fw = new FileWriter(orgStatusFile);
            bw = new BufferedWriter(fw);
            bw.write(jsonData);
        }
        catch (IOException e)
        {
            if (exception == null)
            {
                exception = e;
                exceptionFile = "-" + orgStatusFile;
            }
        }
        finally
        {
            try
            {
                if (bw != null)
                {
                    bw.close();
                }
            }
            catch (IOException e)
            {
                if (exception == null)
                {
                    exception = e;
                    exceptionFile = "-" + orgStatusFile;
                }
            }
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
        //Creates the empty module status file
        try
        {
            // Created empty and closed at once. The marker's name carries the outcome.
            fw = new FileWriter(moduleFileName);
            bw = new BufferedWriter(fw);
        }
        catch (IOException e)
        {
            if (exception == null)
            {
                exception = e;
                exceptionFile = "-" + moduleFileName;
            }
        }
        finally
        {
            try
            {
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
        }
        // Thrown only after every step has been attempted. The message is the first error plus "-"
        // and its file; a progress.json failure adds no suffix because its message already names
        // the file.
        if (exception != null)
        {
            throw new UpgException(exception.getMessage() + exceptionFile);
        }
    }
}
