/*
 * Declares only setters for a working copy's stored fields: a caller builds one with
 * WorkingCopyFactory.buildWorkingCopy, fills it, and passes it to
 * WorkingCopyFactory.updateWorkingCopy, which writes it over any stored row with the same kind and
 * id or adds a new one. Each setter is declared to throw WorkingCopyException, which
 * StorageType.getEnumMember also raises, so parsing and setting share one catch. Other entities
 * appear both as objects (owner, roles, access entries) and by name (site, image).
 */
package oracle.gridhome.repository;

import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import oracle.cluster.common.ClusterClassification;
import oracle.cluster.common.ClusterMode;
import oracle.cluster.common.ClusterType;
import oracle.cluster.database.OracleGroupsEnum;
import oracle.ops.mgmt.cluster.Version;

/**
 * A software home provisioned from an image; its id is the working copy name.
 */
public interface WorkingCopy
{
  public void setCreator(String creator) throws WorkingCopyException;
  public void setVersion(Version version) throws WorkingCopyException;
  public void setCreationTime(Date time) throws WorkingCopyException;
  public void setOwner(OSUser owner) throws WorkingCopyException;
  public void setSiteName(String site) throws WorkingCopyException;
  public void setTarget(String target) throws WorkingCopyException;
  public void setRoles(List<Role> roles) throws WorkingCopyException;
  public void setIsOnACFS(boolean onACFS) throws WorkingCopyException;
  public void setImageName(String image) throws WorkingCopyException;
  public void setHomePath(String path) throws WorkingCopyException;
  public void setServerPath(String path) throws WorkingCopyException;
  public void setClientPath(String path) throws WorkingCopyException;
  public void setWorkingCopySize(int size) throws WorkingCopyException;
  /**
   * The EnumMap holds at most one group name per OracleGroupsEnum member and iterates in that
   * enum's declaration order, not in insertion order.
   */
  public void setGroups(EnumMap<OracleGroupsEnum, String> groups) throws WorkingCopyException;
  public void setDiskGroup(String diskGroup) throws WorkingCopyException;
  public void setVolume(String volume) throws WorkingCopyException;
  public void setACEList(List<ACE> aces) throws WorkingCopyException;
  public void setOBase(String oracleBase) throws WorkingCopyException;
  public void setOraInventory(String inventory) throws WorkingCopyException;
  public void setMntPath(String path) throws WorkingCopyException;
  public void setComplete(boolean complete) throws WorkingCopyException;
  /**
   * Parse strings with StorageType.getEnumMember, which ignores case and accepts only RHP_MANAGED
   * and LOCAL; setCmdLineStorageType takes the same enum.
   */
  public void setStorageType(StorageType type) throws WorkingCopyException;
  public void setClientDiskGroup(String diskGroup) throws WorkingCopyException;
  public void setClientVolume(String volume) throws WorkingCopyException;
  public void setClientOnACFS(boolean onACFS) throws WorkingCopyException;
  public void setShared(boolean shared) throws WorkingCopyException;
  /**
   * From here several fields come as a value, a CmdLine variant and a Committed flag: storage
   * type, user, path, AU and AG paths, site and image. Each of these has its own setter.
   */
  public void setCmdLineStorageType(StorageType type) throws WorkingCopyException;
  public void setStorageTypeCommitted(boolean committed) throws WorkingCopyException;
  public void setCmdLineUser(String user) throws WorkingCopyException;
  public void setUserCommitted(boolean committed) throws WorkingCopyException;
  public void setCmdLinePath(String path) throws WorkingCopyException;
  public void setPathCommitted(boolean committed) throws WorkingCopyException;
  public void setAUPath(String path) throws WorkingCopyException;
  public void setCmdLineAUPath(String path) throws WorkingCopyException;
  public void setCmdLineAGPath(String path) throws WorkingCopyException;
  public void setAUPathCommitted(boolean committed) throws WorkingCopyException;
  public void setAGPathCommitted(boolean committed) throws WorkingCopyException;
  public void setAGPath(String path) throws WorkingCopyException;
  public void setCmdLineSite(String site) throws WorkingCopyException;
  public void setSiteCommitted(boolean committed) throws WorkingCopyException;
  public void setCmdLineImage(String image) throws WorkingCopyException;
  public void setImageCommitted(boolean committed) throws WorkingCopyException;
  public void setClusterType(ClusterType type) throws WorkingCopyException;
  public void setClusterMode(ClusterMode mode) throws WorkingCopyException;
  public void setClusterClassification(ClusterClassification classification)
    throws WorkingCopyException;
  /**
   * These Committed flags, lowercase names included, have no CmdLine counterpart in this
   * interface.
   */
  public void setlocalnodeCommitted(boolean committed) throws WorkingCopyException;
  public void setclusternodesCommitted(boolean committed) throws WorkingCopyException;
  public void setrspfileCommitted(boolean committed) throws WorkingCopyException;
  /**
   * The node list is a single String, unlike the List-typed fields such as bug fixes.
   */
  public void setNodeList(String nodes) throws WorkingCopyException;
  public void setTargetCommitted(boolean committed) throws WorkingCopyException;
  public void setOracleBaseCommitted(boolean committed) throws WorkingCopyException;
  public void setSWOnly(boolean softwareOnly) throws WorkingCopyException;
  public void setSingleNodeProvisioningType(String type) throws WorkingCopyException;
  public void setGroupsCommitted(boolean committed) throws WorkingCopyException;
  public void setSWC(String sourceWorkingCopy) throws WorkingCopyException;
  public void setBugFixes(List<String> bugFixes) throws WorkingCopyException;
  public void setFetchedDate(Date date) throws WorkingCopyException;
}
