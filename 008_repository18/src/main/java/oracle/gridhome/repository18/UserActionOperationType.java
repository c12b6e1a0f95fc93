package oracle.gridhome.repository18;

/**
 * The operations a user action of the release 18 repository runs around.
 */
public enum UserActionOperationType
{
  IMPORT_IMAGE, ADD_WORKINGCOPY, DELETE_WORKINGCOPY, ADD_DATABASE, DELETE_DATABASE, MOVE_DATABASE,
  UPGRADE_DATABASE, MOVE_GIHOME, UPGRADE_GIHOME, ADDNODES_WORKINGCOPY, DELETENODES_WORKINGCOPY
}
