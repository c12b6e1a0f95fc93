package oracle.gridhome.repository18;

/**
 * What an access control entry allows on the entity that holds it (release 18 repository).
 */
public enum Privilege
{
  VIEW, MODIFY, DELETE
}
