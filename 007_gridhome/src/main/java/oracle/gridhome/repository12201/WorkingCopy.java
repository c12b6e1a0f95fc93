/*
 * Declares the read-only view of a working copy: where its home lives (paths, disk groups,
 * volumes, ACFS flags, storage type), who owns it, what image and site it belongs to, and what
 * cluster it runs on. A set of getCmdLine values is paired with is...Committed flags, and further
 * committed flags cover the target, Oracle base, local node, cluster nodes and response file.
 * Every getter declares StoreException, so any single read can fail on its own.
 */
package oracle.gridhome.repository12201;

import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import oracle.cluster.common.ClusterClassification;
import oracle.cluster.common.ClusterMode;
import oracle.cluster.common.ClusterType;
import oracle.cluster.database.OracleGroupsEnum;
import oracle.ops.mgmt.cluster.Version;

/**
 * A software home provisioned from an image; its id is the working copy name (release 12.2.0.1
 * repository, read only).
 */
public interface WorkingCopy
{
  /**
   * Version, creator and creation time lead the getters here as they do in UserActionGetter.
   */
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getWorkingCopyName() throws StoreException;
  /**
   * The owner comes back as an OSUser object, while the site and the image are given only by their
   * names.
   */
  public OSUser getOwner() throws StoreException;
  public String getSiteName() throws StoreException;
  public boolean isOnACFS() throws StoreException;
  public String getImageName() throws StoreException;
  public String getHomePath() throws StoreException;
  public String getServerPath() throws StoreException;
  public String getClientPath() throws StoreException;
  public int getWorkingCopySize() throws StoreException;
  public String getDiskGroup() throws StoreException;
  public String getVolume() throws StoreException;
  public String getOBase() throws StoreException;
  public String getMntPath() throws StoreException;
  public boolean isComplete() throws StoreException;
  /**
   * One of RHP_MANAGED or LOCAL; getCmdLineStorageType and isStorageTypeCommitted below hold a
   * second value of the same type with its own flag.
   */
  public StorageType getStorageType() throws StoreException;
  /**
   * These three mirror getDiskGroup, getVolume and isOnACFS for the client side, next to
   * getClientPath above.
   */
  public String getClientDiskGroup() throws StoreException;
  public String getClientVolume() throws StoreException;
  public boolean isClientOnACFS() throws StoreException;
  public boolean isShared() throws StoreException;
  public List<Role> getRoles() throws StoreException;
  public List<ACE> getACEList() throws StoreException;
  /**
   * An EnumMap keyed by OracleGroupsEnum, so its entries iterate in the enum's declaration order;
   * UpgradeDriverTest expects a copied working copy's groups to be stored as a JSON object such as
   * OSDBA mapped to dba.
   */
  public EnumMap<OracleGroupsEnum, String> getGroups() throws StoreException;
  public String getOraInventory() throws StoreException;
  /**
   * Each getCmdLine value below sits beside an is...Committed flag of the same subject: storage
   * type, user, path, AU path, AG path, site and image.
   */
  public StorageType getCmdLineStorageType() throws StoreException;
  public boolean isStorageTypeCommitted() throws StoreException;
  public String getCmdLineUser() throws StoreException;
  public boolean isUserCommitted() throws StoreException;
  public String getCmdLinePath() throws StoreException;
  public boolean isPathCommitted() throws StoreException;
  public String getAUPath() throws StoreException;
  public String getCmdLineAUPath() throws StoreException;
  public String getCmdLineAGPath() throws StoreException;
  public boolean isAUPathCommitted() throws StoreException;
  public boolean isAGPathCommitted() throws StoreException;
  public String getAGPath() throws StoreException;
  public String getCmdLineSite() throws StoreException;
  public boolean isSiteCommitted() throws StoreException;
  public String getCmdLineImage() throws StoreException;
  public boolean isImageCommitted() throws StoreException;
  public ClusterType getClusterType() throws StoreException;
  public ClusterMode getClusterMode() throws StoreException;
  public ClusterClassification getClusterClassification() throws StoreException;
  /**
   * These three flags begin with a lower-case word after "is", unlike the rest; callers and
   * implementations must use the spelling as declared.
   */
  public boolean islocalnodeCommitted() throws StoreException;
  public boolean isclusternodesCommitted() throws StoreException;
  public boolean isrspfileCommitted() throws StoreException;
  public String getTarget() throws StoreException;
  public String getNodeList() throws StoreException;
  public boolean isTargetCommitted() throws StoreException;
  public boolean isOracleBaseCommitted() throws StoreException;
  public boolean isSWOnly() throws StoreException;
  /**
   * Returned as a plain String, not as one of the enums of this package.
   */
  public String getSingleNodeProvisioningType() throws StoreException;
}
