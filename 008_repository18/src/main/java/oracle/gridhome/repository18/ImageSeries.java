package oracle.gridhome.repository18;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * An ordered series of images; its id is the series name (release 18 repository, read only).
 */
public interface ImageSeries
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getSeriesName() throws StoreException;
  public OSUser getOwner() throws StoreException;
  public List<Image> getImages() throws StoreException;
  public List<OSUser> getSubscribedUsers() throws StoreException;
  public List<ACE> getACEList() throws StoreException;
}
