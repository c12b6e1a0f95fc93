package oracle.gridhome.repository;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A named set of privileges and of other roles; its id is its name.
 */
public interface Role
{
  public void setCreator(String creator) throws RoleException;
  public void setVersion(Version version) throws RoleException;
  public void setCreationTime(Date time) throws RoleException;
  public void setParentRoles(List<Role> roles) throws RoleException;
  public void setRoles(List<Role> roles) throws RoleException;
  public void setPrivileges(List<Privilege> privileges) throws RoleException;
}
