package oracle.gridhome.repository;

import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.impl.repository.EntityImpl;

/**
 * How the provisioning server reaches a site: through its client or over ssh.
 */
public enum SiteAccessType
{
  CLIENT, SSH;

  /**
   * The member of that name, case ignored.
   */
  public static SiteAccessType getEnumMember(String name) throws SiteException
  {
    return EntityImpl.member(values(), name, () -> new SiteException(
      PrCgMsgID.INVALID_ENUM_VALUE, name, "site access type"));
  }
}
