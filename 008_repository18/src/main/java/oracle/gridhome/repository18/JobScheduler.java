/*
 * Declares the read-only view of a stored job, which JobSchedulerFactory gets by casting the
 * entities kept under the simple name JobScheduler. Every getter except getJobId may throw
 * StoreException.
 */
package oracle.gridhome.repository18;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A job of the provisioning server; its id is the job id (release 18 repository, read only).
 */
public interface JobScheduler
{
  /**
   * Declares no checked exception, so callers can read the id without handling StoreException.
   */
  public int getJobId();
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getMethodName() throws StoreException;
  public String getJobStatusType() throws StoreException;
  public String getResultLocation() throws StoreException;
  public String getCommand() throws StoreException;
  public String getClient() throws StoreException;
  public String getUser() throws StoreException;
  public String getRESTUser() throws StoreException;
  public Date getScheduledTime() throws StoreException;
  public Date getStartTime() throws StoreException;
  public Date getEndTime() throws StoreException;
  /**
   * Returns a String, not a Date, unlike the scheduled, start and end times.
   */
  public String getExecutionTime() throws StoreException;
  public String getArgs() throws StoreException;
  public String getParams() throws StoreException;
  public String getContainerType() throws StoreException;
  public int getParentJobId() throws StoreException;
  public boolean isExecutionDisabled() throws StoreException;
  public List<String> getKeyValueList() throws StoreException;
  /**
   * A long, wider than the int job ids.
   */
  public long getJobThreadId() throws StoreException;
  public List<String> getPeriodicJobResultList() throws StoreException;
  /**
   * Each entry is a user or a role, as its ACEType says, with VIEW, MODIFY or DELETE privileges on
   * this job.
   */
  public List<ACE> getACEList() throws StoreException;
  public List<Role> getRoles() throws StoreException;
  public String getSiteName() throws StoreException;
}
