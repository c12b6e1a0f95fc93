package oracle.gridhome.repository;

/**
 * The states of a job.
 */
public enum JobStatusType
{
  SCHEDULED, EXECUTING, SUCCEEDED, FAILED
}
