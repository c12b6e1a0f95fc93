package oracle.gridhome.repository;

import java.util.Arrays;

import oracle.gridhome.impl.repository.EntityImpl;
import oracle.gridhome.resources.PrGrMsgID;

/**
 * The role of a site: the provisioning server, its clients, standalone hosts, sites without a
 * client, Oracle Restart hosts, and peer servers.
 */
public enum SiteType
{
  GHS, GHC, STANDALONE, NORHP, ORACLERESTART, PEERRHPS;

  /**
   * The member of that name, case ignored, so the strings of earlier releases ("NoRHP",
   * "OracleRestart", "PeerRHPS") match too.
   */
  public static SiteType getEnumMember(String siteType) throws SiteException
  {
    return EntityImpl.member(values(), siteType, () -> new SiteException(
      PrGrMsgID.INVALID_SITE_TYPE, siteType, Arrays.toString(values())));
  }
}
