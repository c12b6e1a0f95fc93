package oracle.gridhome.repository18;

import java.util.Date;

/**
 * The source of job ids: the last id it gave out; its id is a number (release 18 repository, read
 * only).
 */
public interface JobIdGenerator
{
  public int getId();
  public String getCreator();
  public Date getCreationTime();
  public int getCurrentJobId();
}
