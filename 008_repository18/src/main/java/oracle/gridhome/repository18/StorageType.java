package oracle.gridhome.repository18;

/**
 * Where the software of a working copy is kept (release 18 repository).
 */
public enum StorageType
{
  RHP_MANAGED, LOCAL
}
