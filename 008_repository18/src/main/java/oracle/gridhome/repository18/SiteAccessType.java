package oracle.gridhome.repository18;

/**
 * How the server reaches a site (release 18 repository).
 */
public enum SiteAccessType
{
  CLIENT, SSH
}
