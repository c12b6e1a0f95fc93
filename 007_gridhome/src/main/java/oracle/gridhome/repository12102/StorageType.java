package oracle.gridhome.repository12102;

/**
 * Where the software of a working copy is kept (release 12.1.0.2 repository).
 */
public enum StorageType
{
  RHP_MANAGED, LOCAL
}
