package oracle.gridhome.repository18;

import java.util.Date;

import oracle.ops.mgmt.cluster.Version;

/**
 * Interface for getters of UserAction object.
 */
public interface UserActionGetter
{
  public Version getVersion() throws StoreException;

  public String getCreator() throws StoreException;

  public Date getCreationTime() throws StoreException;

  public String getUserActionName() throws StoreException;

  public String getActionScript() throws StoreException;

  public String getActionFile() throws StoreException;

  /**
   * Returns true when the action runs before the operation, false when after it.
   */
  public boolean isPre() throws StoreException;

  public UserActionOperationType getOpType() throws StoreException;

  public UserAction.OnError getOnError() throws StoreException;

  public UserAction.RunScope getRunScope() throws StoreException;
}
