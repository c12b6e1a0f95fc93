package oracle.gridhome.repository12201;

/**
 * The operations a user action runs around (release 12.2.0.1 repository).
 */
public enum UserActionOperationType
{
  IMPORT_IMAGE, ADD_WORKINGCOPY, DELETE_WORKINGCOPY, ADD_DATABASE, DELETE_DATABASE, MOVE_DATABASE,
  UPGRADE_DATABASE, MOVE_GIHOME, UPGRADE_GIHOME, ADDNODES_WORKINGCOPY, DELETENODES_WORKINGCOPY
}
