package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * The kinds of entity whose common access control entries a Holder keeps.
 */
public enum HolderType
{
  IMAGE, WORKINGCOPY;

  /**
   * The member of that name, case ignored.
   */
  public static HolderType getEnumMember(String name) throws HolderException
  {
    return EntityImpl.member(values(), name, () -> new HolderException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "holder type"));
  }
}
