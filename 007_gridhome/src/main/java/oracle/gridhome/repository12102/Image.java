/*
 * Exposes an image's stored fields through getters only, each declared to throw StoreException,
 * the base of this package's exceptions, so one catch covers any read. Related entities of the
 * same release come back as objects, such as the owner, roles, access entries, state and type,
 * while the site and previous image come back only as names.
 */
package oracle.gridhome.repository12102;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A gold image of a software home; its id is the image name (release 12.1.0.2 repository, read
 * only).
 */
public interface Image
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getImageName() throws StoreException;
  public String getSiteName() throws StoreException;
  public List<String> getPatchesList() throws StoreException;
  public List<String> getBugNumbersList() throws StoreException;
  public boolean isOnACFS() throws StoreException;
  public String getPrevImage() throws StoreException;
  public String getHomePath() throws StoreException;
  public ImageState getImageState() throws StoreException;
  public ImageType getImageType() throws StoreException;
  public int getImageSize() throws StoreException;
  public String getDiskGroup() throws StoreException;
  public String getVolume() throws StoreException;
  /**
   * Returns a second Version beside getVersion; the two are separate fields.
   */
  public Version getdbswVersion() throws StoreException;
  public OSUser getOwner() throws StoreException;
  public boolean isComplete() throws StoreException;
  public String getPlatform() throws StoreException;
  public List<Role> getRoles() throws StoreException;
  public List<ACE> getACEList() throws StoreException;
}
