package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Whether an access control entry is for a user or for a role.
 */
public enum ACEType
{
  USER, ROLE;

  /**
   * The member of that name, case ignored.
   */
  public static ACEType getEnumMember(String name) throws ACEException
  {
    return EntityImpl.member(values(), name, () -> new ACEException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "access control entry type"));
  }
}
