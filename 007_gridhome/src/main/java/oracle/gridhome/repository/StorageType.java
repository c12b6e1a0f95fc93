package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Where the files of a working copy are kept: on storage the provisioning server manages, or on
 * the target's local file system.
 */
public enum StorageType
{
  RHP_MANAGED, LOCAL;

  /**
   * The member of that name, case ignored.
   */
  public static StorageType getEnumMember(String name) throws WorkingCopyException
  {
    return EntityImpl.member(values(), name, () -> new WorkingCopyException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "storage type"));
  }
}
