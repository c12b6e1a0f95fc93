package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * The state of an image, which decides who may provision from it.
 */
public enum ImageState
{
  PUBLISHED, DRAFT, RESTRICTED;

  /**
   * The member of that name, case ignored.
   */
  public static ImageState getEnumMember(String name) throws ImageException
  {
    return EntityImpl.member(values(), name, () -> new ImageException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "image state"));
  }
}
