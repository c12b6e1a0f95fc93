package oracle.gridhome.repository12201;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A named set of privileges and of other roles; its id is the role name (release 12.2.0.1
 * repository, read only).
 */
public interface Role
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getRoleName() throws StoreException;
  public List<Role> getParentRoles() throws StoreException;
  public List<Role> getRoles() throws StoreException;
  public List<Privilege> getPrivileges() throws StoreException;
}
