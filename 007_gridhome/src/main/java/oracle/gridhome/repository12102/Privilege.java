package oracle.gridhome.repository12102;

/**
 * What an access control entry allows on the entity that holds it (release 12.1.0.2 repository).
 */
public enum Privilege
{
  VIEW, MODIFY, DELETE
}
