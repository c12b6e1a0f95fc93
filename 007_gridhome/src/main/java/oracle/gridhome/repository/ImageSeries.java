/*
 * Declares the setters for an image series record, which ImageSeriesFactory builds by name and
 * stores with updateImageSeries. Every setter declares ImageSeriesException.
 */
package oracle.gridhome.repository;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * An ordered series of images; its id is the series name.
 */
public interface ImageSeries
{
  public void setCreator(String creator) throws ImageSeriesException;
  public void setVersion(Version version) throws ImageSeriesException;
  public void setCreationTime(Date time) throws ImageSeriesException;
  public void setOwner(OSUser owner) throws ImageSeriesException;
  /**
   * Images are held as Image entities in list order.
   */
  public void setImages(List<Image> images) throws ImageSeriesException;
  /**
   * Subscribers are OSUser entities, as is the owner.
   */
  public void setSubscribedUsers(List<OSUser> users) throws ImageSeriesException;
  public void setACEList(List<ACE> aces) throws ImageSeriesException;
}
