/*
 * Declares the setters for a provisioning-server user record, which OSUserFactory builds under the
 * user name and stores with updateUser. Every setter declares OSUserException.
 */
package oracle.gridhome.repository;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A user of the provisioning server; its id is the user name.
 */
public interface OSUser
{
  public void setCreator(String creator) throws OSUserException;
  public void setVersion(Version version) throws OSUserException;
  public void setCreationTime(Date time) throws OSUserException;
  public void setBuiltIn(boolean builtIn) throws OSUserException;
  public void setRoles(List<Role> roles) throws OSUserException;
  public void setEmailAddress(String address) throws OSUserException;
  /**
   * This name is kept apart from the user name that is the record's id.
   */
  public void setRHPUserName(String name) throws OSUserException;
  public void setRestUser(boolean restUser) throws OSUserException;
}
