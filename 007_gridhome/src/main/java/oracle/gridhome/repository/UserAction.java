package oracle.gridhome.repository;

import java.util.Date;

import oracle.gridhome.impl.repository.EntityImpl;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;

/**
 * A script that runs before or after an operation of one type; its id is the user action name.
 */
public interface UserAction
{
  public void setCreator(String creator) throws UserActionException;
  public void setVersion(Version version) throws UserActionException;
  public void setCreationTime(Date time) throws UserActionException;
  public void setOnError(OnError onError) throws UserActionException;
  public void setRunScope(RunScope runScope) throws UserActionException;
  public void setActionScript(String script) throws UserActionException;
  public void setActionFile(String file) throws UserActionException;
  public void setOpType(UserActionOperationType opType) throws UserActionException;
  public void setPreOrPost(boolean pre) throws UserActionException;

  /**
   * The nodes the script runs on: all nodes or one node of the cluster, all, the first or the
   * last client site when run on the server, or a scope chosen from the operation type.
   */
  public enum RunScope
  {
    ALLNODES, ONENODE, ALLNODESONRHPS, FIRSTNODEONRHPS, LASTNODEONRHPS, AUTO;

    /**
     * The member of that name, case ignored.
     */
    public static RunScope getEnumMember(String runScope) throws UserActionException
    {
      return EntityImpl.member(values(), runScope,
                               () -> new UserActionException(PrGrMsgID.INVALID_RUNSCOPE, runScope));
    }
  }

  /**
   * Whether the operation stops or goes on when the script fails.
   */
  public enum OnError
  {
    ABORT, CONTINUE;

    /**
     * The member of that name, case ignored.
     */
    public static OnError getEnumMember(String onError) throws UserActionException
    {
      return EntityImpl.member(values(), onError,
                               () -> new UserActionException(PrGrMsgID.INVALID_ONERROR, onError));
    }
  }
}
