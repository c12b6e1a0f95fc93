package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * The operations a user action can run around; their names follow the operations of the
 * provisioning server.
 */
public enum UserActionOperationType
{
  IMPORT_IMAGE, ADD_WORKINGCOPY, DELETE_WORKINGCOPY, ADD_DATABASE, DELETE_DATABASE, MOVE_DATABASE,
  UPGRADE_DATABASE, MOVE_GIHOME, UPGRADE_GIHOME, ADDNODES_WORKINGCOPY, DELETENODES_WORKINGCOPY;

  /**
   * The member of that name, case ignored.
   */
  public static UserActionOperationType getEnumMember(String name) throws UserActionException
  {
    return EntityImpl.member(values(), name, () -> new UserActionException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "user action operation type"));
  }
}
