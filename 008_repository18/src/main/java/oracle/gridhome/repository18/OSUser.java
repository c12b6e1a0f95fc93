package oracle.gridhome.repository18;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A user of the provisioning server; its id is the user name (release 18 repository, read only).
 */
public interface OSUser
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getUserName() throws StoreException;
  public boolean isBuiltIn() throws StoreException;
  public List<Role> getRoles() throws StoreException;
  public String getEmailAddress() throws StoreException;
  public String getRHPUserName() throws StoreException;
  public boolean isRestUser() throws StoreException;
}
