/*
 * Declares the setters that fill a gold image record, which ImageFactory builds under its name and
 * updateImage passes to the repository. Every setter declares ImageException.
 */
package oracle.gridhome.repository;

import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import oracle.cluster.database.OracleGroupsEnum;
import oracle.ops.mgmt.cluster.Version;

/**
 * A gold image of a software home; its id is the image name.
 */
public interface Image
{
  public void setCreator(String creator) throws ImageException;
  /**
   * The record's own version is set apart from the software version given to setdbswVersion and
   * from the String given to setImgVersion.
   */
  public void setVersion(Version version) throws ImageException;
  public void setCreationTime(Date time) throws ImageException;
  public void setSiteName(String site) throws ImageException;
  public void setRoles(List<Role> roles) throws ImageException;
  public void setACEList(List<ACE> aces) throws ImageException;
  public void setPatchesList(List<String> patches) throws ImageException;
  public void setBugNumbersList(List<String> bugNumbers) throws ImageException;
  public void setIsOnACFS(boolean onACFS) throws ImageException;
  /**
   * The previous image is named by a String, not an Image reference.
   */
  public void setPrevImage(String image) throws ImageException;
  public void setHomePath(String path) throws ImageException;
  /**
   * ImageState.getEnumMember turns a name, case ignored, into the member this setter takes.
   */
  public void setImageState(ImageState state) throws ImageException;
  /**
   * Takes an ImageType entity, such as one returned by ImageTypeFactory.fetchImageType, not a type
   * name.
   */
  public void setImageType(ImageType type) throws ImageException;
  public void setImageSize(int size) throws ImageException;
  public void setDiskGroup(String diskGroup) throws ImageException;
  public void setVolume(String volume) throws ImageException;
  public void setdbswVersion(Version version) throws ImageException;
  /**
   * The owner is an OSUser entity rather than a user name.
   */
  public void setOwner(OSUser owner) throws ImageException;
  public void setComplete(boolean complete) throws ImageException;
  public void setPlatform(String platform) throws ImageException;
  /**
   * Maps each OracleGroupsEnum key to a String, and EnumMap rejects null keys.
   */
  public void setGroups(EnumMap<OracleGroupsEnum, String> groups) throws ImageException;
  public void setInstantiatedFromSite(String site) throws ImageException;
  public void setIsMarkedForDelete(boolean marked) throws ImageException;
  public void setImgVersion(String version) throws ImageException;
}
