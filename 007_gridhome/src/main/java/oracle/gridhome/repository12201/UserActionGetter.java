package oracle.gridhome.repository12201;

import java.util.Date;

import oracle.ops.mgmt.cluster.Version;

/**
 * The getters of a user action; its id is the user action name (release 12.2.0.1 repository, read
 * only).
 */
public interface UserActionGetter
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getUserActionName() throws StoreException;
  public String getActionScript() throws StoreException;
  public String getActionFile() throws StoreException;
  public boolean isPre() throws StoreException;
  public UserActionOperationType getOpType() throws StoreException;
  public UserAction.OnError getOnError() throws StoreException;
  public UserAction.RunScope getRunScope() throws StoreException;
}
