package oracle.gridhome.repository12201;

/**
 * Where the software of a working copy is kept (release 12.2.0.1 repository).
 */
public enum StorageType
{
  RHP_MANAGED, LOCAL
}
