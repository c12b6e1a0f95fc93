/*
 * Binds an object to one job in the shared jobs table and reports that job's progress to the
 * shared jobs monitor. setJobId must be called first: it loads the job and registers the monitor
 * as an observer, and until then every other method hits a null job. The update methods change
 * some job fields, then pulse the job and notify observers. The end-time, context and group
 * methods pulse without notifying. updateStage also keeps the per-stage start and end marks in
 * step with stage changes.
 */
package oracle.upgrade.autoupgrade.utils.schema;

import java.time.LocalDateTime;
import java.util.Observable;
import java.util.Optional;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.tracing.Operation;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.pojos.tracing.Status;

public class BackBone extends Observable {

  private String T_NAME = null;
  private Job job = null;
  private Language lang = Language.getInstance();

  protected void setJobId(int jobId) {
    job = AutoUpgMain.jobsTable.get(jobId);
    addObserver(AutoUpgMain.jobsMonitor);
  }

  public Job getJob() {
    return job;
  }

  protected void setName(String T_NAME) {
    this.T_NAME = T_NAME;
  }

  public String getName() {
    return T_NAME;
  }

  protected void pulse() {
    job.pulse();
  }

  protected void updateStage(Stage stage) {
    // A new stage first closes the mark of the stage being left, then opens one for the new stage.
    // Re-entering the current stage only calls setStartMark again.
    if (stage != job.getStage()) {
      setEndMark(job.getStage());
      setStartMark(stage);
    } else {
      setStartMark(stage);
    }
    // Entering a stage always resets the job to PREPARING and RUNNING and blanks the message,
    // details and error details, so text from the previous stage is not shown.
    job.setStage(stage);
    job.setOperation(Operation.PREPARING);
    job.setStatus(Status.RUNNING);
    job.setMessage("");
    job.setDetails("");
    job.setErrorDetails("");
    setChangedAndNotify();
  }

  protected void updateOperation(Operation operation) {
    job.setOperation(operation);
    setChangedAndNotify();
  }

  protected void updateStatus(Status status) {
    job.setStatus(status);
    setChangedAndNotify();
  }

  protected void updateDetails(String details) {
    job.setDetails(details);
    setChangedAndNotify();
  }

  protected void updateErrorDetails(String errorDetails) {
    job.setErrorDetails(errorDetails);
    setChangedAndNotify();
  }

  protected void updateOperationAndStatus(Operation operation, Status status) {
    job.setOperation(operation);
    job.setStatus(status);
    setChangedAndNotify();
  }

  protected void updateOperationAndStatusAndMessage(Operation operation, Status status, String message) {
    job.setOperation(operation);
    job.setStatus(status);
    job.setMessage(message);
    setChangedAndNotify();
  }

  protected void updateStatusAndMessage(Status status, String message) {
    job.setStatus(status);
    job.setMessage(message);
    setChangedAndNotify();
  }

  protected void updateMessage(String message) {
    job.setMessage(message);
    setChangedAndNotify();
  }

  protected void updateMessageAndDetails(String message, String details) {
    job.setMessage(message);
    job.setDetails(details);
    setChangedAndNotify();
  }

  protected void updateAllFields(Stage stage, Operation operation, Status status, String details) {
    job.setStage(stage);
    job.setOperation(operation);
    job.setStatus(status);
    job.setDetails(details);
    setChangedAndNotify();
  }

  /**
   * The end-time, context and group-name methods only pulse the job; observers are not notified of
   * these changes.
   */
  protected void setJobEndTime() {
    job.setEndTime(LocalDateTime.now());
    pulse();
  }

  protected void resetJobEndTime() {
    job.setEndTime(null);
    pulse();
  }

  protected void addJobContext(String key, String value) {
    job.addJobContext(key, value);
    pulse();
  }

  protected void removeJobContext(String key) {
    job.removeJobContext(key);
    pulse();
  }

  protected Optional<String> getJobContext(String key) {
    return job.getJobContext(key);
  }

  protected boolean jobContextContainsKey(String key) {
    return job.containsKey(key);
  }

  protected void addGrpName(String conName, String name) {
    job.addGrpName(conName, name);
    pulse();
  }

  protected void rmGrpName(String conName) {
    job.rmGrpName(conName);
    pulse();
  }

  private void setStartMark(Stage stage) {
    job.setStartMark(stage);
  }

  protected void setEndMark(Stage stage) {
    // A false result means the job had no mark for this stage to close. That is logged as a
    // warning in English and local text, and no exception is raised.
    boolean markSet = job.setEndMark(stage);
    if (!markSet) {
      AutoUpgMain.settings.getLogger().warn(lang.entxt("NO_EXISTING_MARK", stage.toString()), lang.txt("NO_EXISTING_MARK", stage.toString()));
    }
  }

  private void setChangedAndNotify() {
    // notifyObservers does nothing unless setChanged has been called first, and it clears the
    // changed flag after notifying. Each update therefore needs this pair of calls.
    pulse();
    setChanged();
    notifyObservers();
  }
}
