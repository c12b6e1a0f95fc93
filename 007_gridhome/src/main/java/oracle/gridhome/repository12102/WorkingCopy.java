/*
 * Read-only view of one working copy entity, as listed by
 * WorkingCopyFactory.fetchAllWorkingCopies. Every getter declares StoreException. The owner comes
 * back as an OSUser object, while the site and the image are given only by name.
 */
package oracle.gridhome.repository12102;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A software home provisioned from an image; its id is the working copy name (release 12.1.0.2
 * repository, read only).
 */
public interface WorkingCopy
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getWorkingCopyName() throws StoreException;
  public OSUser getOwner() throws StoreException;
  /**
   * Only a name String, not a Site object.
   */
  public String getSiteName() throws StoreException;
  public boolean isOnACFS() throws StoreException;
  public String getImageName() throws StoreException;
  public String getHomePath() throws StoreException;
  public String getServerPath() throws StoreException;
  /**
   * The client getters (getClientPath, getClientDiskGroup, getClientVolume, isClientOnACFS) each
   * pair with an unprefixed getter of the same kind.
   */
  public String getClientPath() throws StoreException;
  public int getWorkingCopySize() throws StoreException;
  public String getDiskGroup() throws StoreException;
  public String getVolume() throws StoreException;
  public String getOBase() throws StoreException;
  public String getMntPath() throws StoreException;
  public boolean isComplete() throws StoreException;
  /**
   * Returns one of the two StorageType values, RHP_MANAGED or LOCAL.
   */
  public StorageType getStorageType() throws StoreException;
  public String getClientDiskGroup() throws StoreException;
  public String getClientVolume() throws StoreException;
  public boolean isClientOnACFS() throws StoreException;
  public boolean isShared() throws StoreException;
  public List<Role> getRoles() throws StoreException;
  public List<ACE> getACEList() throws StoreException;
}
