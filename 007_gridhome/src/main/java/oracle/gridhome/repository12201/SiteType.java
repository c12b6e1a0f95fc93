package oracle.gridhome.repository12201;

/**
 * The role of a site (release 12.2.0.1 repository).
 */
public enum SiteType
{
  GHS, GHC, STANDALONE, NORHP, ORACLERESTART, PEERRHPS
}
