/*
 * Declares only setters for a site's stored fields: a caller gets one from SiteFactory.buildSite,
 * fills it through these, and hands it to SiteFactory.updateSite, which stores it under the kind
 * and id the repository takes from it. Every setter is declared to throw SiteException, the same
 * type SiteType and SiteAccessType raise when a name does not match, so one catch covers both
 * parsing and setting.
 */
package oracle.gridhome.repository;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A cluster or host known to the provisioning server; its id is the site name.
 */
public interface Site
{
  public void setCreator(String creator) throws SiteException;
  public void setVersion(Version version) throws SiteException;
  public void setCreationTime(Date time) throws SiteException;
  /**
   * Takes the parsed enum; strings go through SiteType.getEnumMember first, which matches
   * case-insensitively and lists the valid names in its error.
   */
  public void setSiteType(SiteType type) throws SiteException;
  public void setIsRHPEnabled(boolean enabled) throws SiteException;
  public void setIsStandAlone(boolean standalone) throws SiteException;
  public void setIsManaged(boolean managed) throws SiteException;
  public void setAuxiliary(boolean auxiliary) throws SiteException;
  public void setACFSAvailable(boolean available) throws SiteException;
  public void setHasNFSServer(boolean hasServer) throws SiteException;
  public void setHasNFSClient(boolean hasClient) throws SiteException;
  public void setEnabled(boolean enabled) throws SiteException;
  public void setHostName(String hostName) throws SiteException;
  public void setPort(String port) throws SiteException;
  public void setClusterGUID(String guid) throws SiteException;
  public void setghcVersion(String version) throws SiteException;
  public void setSubnet(String subnet) throws SiteException;
  public void setDiskGroupName(String diskGroup) throws SiteException;
  public void setCRSUser(String user) throws SiteException;
  /**
   * Images here, like image series and image types below, are held as lists of names rather than
   * as entity objects.
   */
  public void setImageList(List<String> images) throws SiteException;
  public void setOsconfigCollectFreq(int days) throws SiteException;
  public void setRetainCopies(int copies) throws SiteException;
  public void setGNSDiscoveryString(String discovery) throws SiteException;
  public void setImageSeriesList(List<String> series) throws SiteException;
  public void setBackupTime(String time) throws SiteException;
  /**
   * Parse strings with SiteAccessType.getEnumMember, which ignores case and throws SiteException
   * for any name other than CLIENT or SSH.
   */
  public void setSiteAccessType(SiteAccessType type) throws SiteException;
  public void setIsBackupEnabled(boolean enabled) throws SiteException;
  public void setPolicyType(int policy) throws SiteException;
  public void setGNSSubdomain(String subdomain) throws SiteException;
  public void setOSCfgID(long id) throws SiteException;
  public void setUnregisteredPeer(boolean unregistered) throws SiteException;
  public void setImageTypeList(List<String> imageTypes) throws SiteException;
  public void setOsconfigJobID(long jobId) throws SiteException;
}
