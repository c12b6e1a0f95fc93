package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * What an access control entry allows on the entity that holds it.
 */
public enum Privilege
{
  VIEW, MODIFY, DELETE;

  /**
   * The member of that name, case ignored.
   */
  public static Privilege getEnumMember(String name) throws ACEException
  {
    return EntityImpl.member(values(), name, () -> new ACEException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "privilege"));
  }
}
