package oracle.upgrade.commons.pojos;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.upgrade.commons.pojos.tracing.Operation;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.pojos.tracing.Status;

/**
 * POJOs, classes to contain business logic core to represent required entities
 * for job processing in proper way.
 *
 */
public final class Job implements Serializable {

    /**
     * Fixed id of the serialized form; changing it breaks reading previously serialized Jobs.
     */
    private static final long serialVersionUID = 7092553284846186997L;

    private final int jobid;
    private final String dbname;
    private Stage stage = null;
    private Operation operation = null;
    private Status status = null;
    private String details = null;
    private String errorDetails = null;
    private String message = null;
    private LocalDateTime startTime = null;
    private LocalDateTime endTime = null;
    /**
     * Set when the Job is built, so the pulse time is never null, even before pulse() is called.
     */
    private LocalDateTime lastUpdate = LocalDateTime.now();
    private boolean monitor = false;
    /**
     * Keyed by container name. A container holds at most one group name, and adding another
     * replaces it.
     */
    private final Map<String, String> grps = new HashMap<>();
    private final Map<String, String> jobContext = new HashMap<>();
    private final List<Mark> marks = new ArrayList<>();

    // format for presentation of start and end time
    public static final String DATE_FORMAT = "yy/MM/dd HH:mm";
    // format used for latest update write out
    private static final String PULSE_FORMAT = "HH:mm:ss";
    private static final String LOG_FORMAT = "yyyyMMdd";

    public Job(int jobid, String dbname) {
        this.jobid = jobid;
        this.dbname = dbname;
    }

    /**
     *
     * @return Returns the current operation execution is in
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     *
     * @return Returns a String representing the operation execution is in
     */
    public String getOperationName() {
        // Requires operation to be set; a null operation throws NullPointerException.
        // getStatusName and getStageName have the same precondition.
        return operation.toString();
    }

    /**
     * Method to indicate what operation is being currently performed
     *
     */
    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     *
     * @return Returns a Status which is current state of stage execution
     */    
    public Status getStatus() {
        return status;
    }

    /**
     *
     * @return Returns a String representation of status
     */
    public String getStatusName() {
        return status.toString();
    }

    /**
     * Method to indicate on what status the current operation is running
     *
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Method to indicate special message of the precessing
     *
     * @param message the message
     */
    public void setMessage(String message) {
        // Null leaves the previous message unchanged. The platform line separator becomes a space,
        // and the result is cut to 20 characters, so a 25-character message keeps its first 20.
        // Where the separator is CRLF, a bare newline is left in place.
        final int max = 20;
        if (message == null) {
            return;
        }
        message = message.replace(System.lineSeparator(), " ");
        if (message.length() > max) {
            message = message.substring(0, max);
        }
        this.message = message;
    }

    /**
     *
     * @return Returns LocalDateTime of the last entity status exchange
     */
    public LocalDateTime getLastUpdate() {
        return lastUpdate;
    }

    /**
     * @return Returns a String of the last update time
     */
    public String getFormattedLastUpdateTime() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(PULSE_FORMAT);
        // Time of day only, e.g. 14:05:09; the date part is dropped.
        return getLastUpdate().format(formatter);
    }

    /**
     * Method which updates the lastUpdate field with a LocalDateTime.now()
     */
    public void pulse() {
        this.lastUpdate = LocalDateTime.now();
    }

    /**
     *
     * @return Returns a formatted string of the start time 
     */
    public String getFormattedStartTime() {
        // An unset time prints as N/A instead of failing. DATE_FORMAT gives a two-digit
        // year/month/day followed by hour:minute.
        if (this.getStartTime() == null) {
            return "N/A";
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_FORMAT);
        return getStartTime().format(formatter);
    }

    /**
     * @return Returns the start time of the execution
     */
    public LocalDateTime getStartTime() {
        return startTime;
    }

    /**
     * @return Returns a formatted string of the end time
     */
    public String getFormattedEndTime() {
        if (this.getEndTime() == null) {
            return "N/A";
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_FORMAT);
        return getEndTime().format(formatter);
    }

    /**
     * @return Returns the end time of the execution
     */
    public LocalDateTime getEndTime() {
        return endTime;
    }

    /**
     *
     * @param endTime Sets the end time of execution on stage finish or error
     */
    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    /**
     *
     * @return Returns an int which represents the job id of the process
     */
    public int getJobId() {
        return jobid;
    }

    /**
     *
     * @return Returns a String which is the container's name in which execution
     * took place
     */
    public String getDbname() {
        return dbname;
    }

    /**
     * @return Returns a String representation of the object
     */
    @Override
    public String toString() {
        // Needs stage, operation and status to be set, or the name getters throw
        // NullPointerException. lastUpdate is printed in its ISO form, not with PULSE_FORMAT.
        return "jobid: " + jobid + " dbname: " + dbname + " stage: "
                + getStageName() + " operation: " + getOperationName()
                + " status: " + getStatusName() + " message: " + message
                + " startTime: " + getFormattedStartTime() + " lastUpdate: "
                + lastUpdate + " endTime: " + getFormattedEndTime()
                + " monitored: " + isMonitored();
    }

    /**
     *
     * @return Returns the current stage execution is in
     */    
    public Stage getStage() {
        return stage;
    }

    /**
     *
     * @return Returns a String representing the stage execution is in
     */
    public String getStageName() {
        return stage.toString();
    }

    /**
     * Method to indicate what phase is being currently performed
     *
     * @param stage the phase which execution is in
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     *
     * @return Returns more details belonging to the execution
     */    
    public String getDetails() {
        return details;
    }

    /**
     * Method to indicate special operation details, for example a database
     * utility error message or archive log location
     *
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     *
     * @return Returns a String representation of error details
     */
    public String getErrorDetails() {
        return errorDetails;
    }

    /**
     * Method to setup error details of operation if anything is wrong with
     * operation. This is design to store only last set error details
     *
     */
    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    /**
     * method that enables to introduce/track group names for different
     * container unit of operation
     *
     * @param container string represents container name for preupgrade run
     * @param grpName re-grouped grp name for container
     */
    public void addGrpName(String container, String grpName) {
        grps.put(container, grpName);
    }

    /**
     * method that enables to remove group name for different container unit of
     * operation
     *
     * @param container string represents container name having group
     */
    public void rmGrpName(String container) {
        grps.remove(container);
    }

    /**
     * method that returns associated group name to the container
     *
     * @param container container instance name for the group
     * @return the group name for the container, it can be null
     */
    public String getGrpName(String container) {
        return grps.get(container);
    }

    /**
     * method that sets start time operation took place
     *
     * @param startTime start time
     */
    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    /**
     * method to indicate monitoring state for job
     *
     * @return monitoring flag
     */
    public boolean isMonitored() {
        return monitor;
    }

    /**
     * method to set monitoring state for job
     *
     * @param enable flag encoding whether job is under monitoring
     */
    public void setMonitored(boolean enable) {
        this.monitor = enable;
    }

    /**
     * method that returns additional information for the job context if it
     * exists, empty otherwise
     *
     * @param key the key for who the optional context value is required
     * @return the optional context value
     */
    public Optional<String> getJobContext(String key) {
        // A missing key and a key mapped to null both give an empty Optional; containsKey tells
        // them apart.
        return Optional.ofNullable(this.jobContext.get(key));
    }

    /**
     * method that adds additional information for the job context, some
     * additional info for the job
     *
     * @param key the key of the context
     * @param value the value of the context
     */
    public void addJobContext(String key, String value) {
        this.jobContext.put(key, value);
    }

    /**
     * Method to remove job context from the stored job-context
     *
     * @param key key to find value in the list of job-context 
     */
    public void removeJobContext(String key) {
        this.jobContext.remove(key);
    }

    /**
     *
     * @return Returns a string extension for log files
     */
    public String getLogExtension() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(LOG_FORMAT);
        // Requires startTime. Unlike getFormattedStartTime there is no N/A fallback, and an unset
        // start throws NullPointerException. The result is eight digits in yyyyMMdd form.
        return getStartTime().format(formatter);
    }

    /**
     *
     * @param key
     * @return Returns true if the context contains key otherwise false
     */
    public boolean containsKey(String key) {
        return this.jobContext.containsKey(key);
    }

    @Override
    public int hashCode() {
        // Built from jobid and dbname, which are fixed at construction, so the hash never changes.
        int result = Integer.hashCode(this.jobid);
        return 31 * result + (this.dbname == null ? 0 : this.dbname.hashCode());
    }

    /**
     * method that initializes Marks log
     */
    public void initializeMarks() {
        // Acts only in the SETUP stage; in any other stage existing marks stay untouched. In SETUP
        // all marks are dropped and a fresh SETUP mark is started.
        if (this.getStage() != Stage.SETUP) {
            return;
        }
        this.marks.clear();
        setStartMark(Stage.SETUP);
    }

    /**
     * method that set start mark occurred for stage
     *
     * @param stage key stage
     */
    public void setStartMark(Stage stage) {
        // Keeps at most one Mark per stage. A repeated start for a stage resets that mark's start
        // time to now instead of adding a second entry.
        for (Mark mark : this.marks) {
            if (mark.getStage() == stage) {
                mark.setStart(LocalDateTime.now());
                return;
            }
        }
        Mark mark = new Mark(stage);
        this.marks.add(mark);
    }

    /**
     * method that get start mark from stage key
     *
     * @param stage stage to get marked
     * @return found marked starting instant
     */
    public Optional<LocalDateTime> getStartMark(Stage stage) {
        for (Mark mark : this.marks) {
            if (mark.getStage() == stage) {
                return mark.getStart();
            }
        }
        return Optional.empty();
    }

    /**
     * method that records end time for the mark of the given stage key
     *
     * @param stage key stage
     * @return if operation took place
     */
    public boolean setEndMark(Stage stage) {
        // Returns false when no start mark exists for the stage, so an end is never recorded
        // without a start.
        for (Mark mark : this.marks) {
            if (mark.getStage() == stage) {
                mark.setEnd(LocalDateTime.now());
                return true;
            }
        }
        return false;
    }

    /**
     * method that returns optional end time for start marking using stage key
     *
     * @param stage key stage
     * @return found marked end instant, empty if no mark exists for the stage
     */
    public Optional<LocalDateTime> getEndMark(Stage stage) {
        for (Mark mark : this.marks) {
            if (mark.getStage() == stage) {
                return mark.getEnd();
            }
        }
        return Optional.empty();
    }

    /**
     * getter that returns list of marks
     *
     * @return List of marks object
     */
    public List<Mark> getMarks() {
        // Returns the live list, not a copy; changes made through it alter this job's marks.
        return marks;
    }
}
