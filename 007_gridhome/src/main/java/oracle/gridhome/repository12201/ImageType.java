package oracle.gridhome.repository12201;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A kind of image, built on a base image type, with the user actions of its images; its id is the
 * image type name (release 12.2.0.1 repository, read only).
 */
public interface ImageType
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getImageTypeName() throws StoreException;
  public BaseImageType getBaseImageType() throws ImageTypeException;
  public List<ACE> getACEList() throws StoreException;
  public List<UserActionGetter> getUserActionList() throws StoreException;
}
