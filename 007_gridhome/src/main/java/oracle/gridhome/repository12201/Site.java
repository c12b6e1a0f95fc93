/*
 * Read-only view of one site entity of this package's repository. Every getter declares
 * StoreException, so even reading a flag can fail and must be handled.
 */
package oracle.gridhome.repository12201;

import java.util.Date;

import oracle.ops.mgmt.cluster.Version;

/**
 * A cluster or host known to the provisioning server; its id is the site name (release 12.2.0.1
 * repository, read only).
 */
public interface Site
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getSiteName() throws StoreException;
  /**
   * The site type sits beside the separate flags isRHPEnabled, isStandAlone and isManaged. The
   * interface declares no rule linking them, so read each one on its own.
   */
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
   * The port is a String, so a caller that needs a number parses it itself.
   */
  public String getPort() throws StoreException;
  public String getClusterGUID() throws StoreException;
  /**
   * Returns a String, apart from the Version object that getVersion returns.
   */
  public String getghcVersion() throws StoreException;
  public String getSubnet() throws StoreException;
  public String getDiskGroupName() throws StoreException;
  public String getCRSUser() throws StoreException;
}
