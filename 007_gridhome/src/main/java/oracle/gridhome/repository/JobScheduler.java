/*
 * Declares the setters that fill one job record, which JobSchedulerFactory builds under a numeric
 * id and stores with updateJob. Every setter declares JobSchedulerException except
 * setJobStatusType, which declares JobStatusException.
 */
package oracle.gridhome.repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A job run or scheduled on the provisioning server; its id is the job id.
 */
public interface JobScheduler
{
  public void setCreator(String creator) throws JobSchedulerException;
  public void setVersion(Version version) throws JobSchedulerException;
  public void setCreationTime(Date time) throws JobSchedulerException;
  public void setMethodName(String method) throws JobSchedulerException;
  /**
   * Takes the status as a String, not as a JobStatusType member.
   */
  public void setJobStatusType(String status) throws JobStatusException;
  public void setResultLocation(String location) throws JobSchedulerException;
  public void setCommand(String command) throws JobSchedulerException;
  public void setClient(String client) throws JobSchedulerException;
  public void setUser(String user) throws JobSchedulerException;
  public void setRESTUser(String user) throws JobSchedulerException;
  /**
   * The scheduled, start and end times are Dates, while setExecutionTime takes a String.
   */
  public void setScheduledTime(Date time) throws JobSchedulerException;
  public void setStartTime(Date time) throws JobSchedulerException;
  public void setEndTime(Date time) throws JobSchedulerException;
  public void setExecutionTime(String time) throws JobSchedulerException;
  public void setArgs(String args) throws JobSchedulerException;
  public void setParams(String params) throws JobSchedulerException;
  public void setContainerType(String type) throws JobSchedulerException;
  /**
   * The parent is referred to by its int job id, the same number that JobSchedulerFactory.buildJob
   * turns into an id.
   */
  public void setParentJobId(int jobId) throws JobSchedulerException;
  public void setExecutionDisabled(boolean disabled) throws JobSchedulerException;
  /**
   * Requires an ArrayList, not any List.
   */
  public void setKeyValueList(ArrayList<String> attributes) throws JobSchedulerException;
  public void setJobThreadId(long threadId) throws JobSchedulerException;
  public void setPeriodicJobResults(List<String> results) throws JobSchedulerException;
  public void setACEList(List<ACE> aces) throws JobSchedulerException;
  public void setRoles(List<Role> roles) throws JobSchedulerException;
  public void setSiteName(String site) throws JobSchedulerException;

  /**
   * Keeps the job from running until it is enabled again.
   */
  public default void disableExecution() throws JobSchedulerException
  {
    // Only delegates, so the effect of disabling and any JobSchedulerException come from the
    // implementation's setExecutionDisabled. Calling setExecutionDisabled(false) is the way back.
    setExecutionDisabled(true);
  }
}
