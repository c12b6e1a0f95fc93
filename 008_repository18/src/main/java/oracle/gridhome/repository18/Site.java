/*
 * Declares the read-only view of a stored site, which SiteFactory gets by casting the entities
 * kept under the simple name Site. Every getter may throw StoreException or one of its subclasses.
 */
package oracle.gridhome.repository18;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A cluster or host known to the provisioning server; its id is the site name (release 18
 * repository, read only).
 */
public interface Site
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getSiteName() throws StoreException;
  public SiteType getSiteType() throws StoreException;
  public boolean isAuxiliary() throws StoreException;
  public boolean isRHPEnabled() throws StoreException;
  public boolean isStandAlone() throws StoreException;
  public boolean isManaged() throws StoreException;
  public boolean isACFSAvailable() throws StoreException;
  public boolean hasNFSServer() throws StoreException;
  public boolean hasNFSClient() throws StoreException;
  public boolean isEnabled() throws StoreException;
  public String getHostName() throws StoreException;
  /**
   * The port is a String, not a number, so the type enforces no numeric range.
   */
  public String getPort() throws StoreException;
  public String getClusterGUID() throws StoreException;
  /**
   * A String, separate from the Version that getVersion returns.
   */
  public String getghcVersion() throws StoreException;
  public String getSubnet() throws StoreException;
  public String getDiskGroupName() throws StoreException;
  public String getCRSUser() throws StoreException;
  /**
   * Images, image series and image types are lists of strings here, unlike ImageSeries.getImages,
   * which returns Image entities.
   */
  public List<String> getImageList() throws StoreException;
  public int getOsconfigCollectFreq() throws StoreException;
  public int getRetainCopies() throws StoreException;
  public String getGNSDiscoveryString() throws StoreException;
  public List<String> getImageSeriesList() throws StoreException;
  /**
   * A String, not a Date, unlike getCreationTime.
   */
  public String getBackupTime() throws StoreException;
  /**
   * One of CLIENT or SSH.
   */
  public SiteAccessType getSiteAccessType() throws StoreException;
  public boolean isBackupEnabled() throws StoreException;
  public int getPolicyType() throws StoreException;
  public String getGNSSubdomain() throws StoreException;
  /**
   * getOSCfgID and getOsconfigJobID are long, while getOsconfigCollectFreq and getPolicyType are
   * int.
   */
  public long getOSCfgID() throws StoreException;
  public boolean isUnregisteredPeer() throws StoreException;
  public List<String> getImageTypeList() throws StoreException;
  public long getOsconfigJobID() throws StoreException;
}
