package oracle.gridhome.repository;

import java.util.Date;

import oracle.ops.mgmt.cluster.Version;

/**
 * The source of job ids: the last id it gave out. Its id is a number.
 */
public interface JobIdGenerator
{
  public void setCreator(String creator) throws JobIdGeneratorException;
  public void setVersion(Version version) throws JobIdGeneratorException;
  public void setCreationTime(Date time) throws JobIdGeneratorException;
  public void setCurrentJobId(int jobId) throws JobIdGeneratorException;
}
