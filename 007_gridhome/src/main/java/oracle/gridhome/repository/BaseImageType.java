package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * The built-in image types that every image type extends. The repository holds an image type of
 * each name from the start.
 */
public enum BaseImageType
{
  SOFTWARE, ORACLEDBSOFTWARE, ORACLEGISOFTWARE;

  /**
   * The member of that name, case ignored.
   */
  public static BaseImageType getEnumMember(String name) throws ImageTypeException
  {
    return EntityImpl.member(values(), name, () -> new ImageTypeException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "base image type"));
  }
}
