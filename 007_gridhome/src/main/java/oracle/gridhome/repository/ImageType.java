package oracle.gridhome.repository;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A kind of image, built on one of the base image types, with the user actions that run around
 * the operations on its images; its id is the image type name.
 */
public interface ImageType
{
  public void setCreator(String creator) throws ImageTypeException;
  public void setVersion(Version version) throws ImageTypeException;
  public void setCreationTime(Date time) throws ImageTypeException;
  public void setBaseImageType(BaseImageType base) throws ImageTypeException;
  public void setACEList(List<ACE> aces) throws ImageTypeException;
  public void setUserActionList(List<UserAction> userActions) throws ImageTypeException;

  public BaseImageType getBaseImageType();

  /**
   * The base image type, or null when none was set.
   */
  public default BaseImageType getBaseType()
  {
    return getBaseImageType();
  }
}
