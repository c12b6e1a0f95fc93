package oracle.gridhome.repository12102;

/**
 * The role of a site (release 12.1.0.2 repository).
 */
public enum SiteType
{
  GHS, GHC, STANDALONE, NORHP, ORACLERESTART, PEERRHPS
}
