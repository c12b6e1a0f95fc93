package oracle.gridhome.repository12102;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * A user of the provisioning server; its id is the user name (release 12.1.0.2 repository, read
 * only).
 */
public interface OSUser
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getUserName() throws StoreException;
  public boolean isBuiltIn() throws StoreException;
  public List<Role> getRoles() throws StoreException;
}
