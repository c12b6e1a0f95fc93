package oracle.gridhome.repository12201;

/**
 * What an access control entry allows on the entity that holds it (release 12.2.0.1 repository).
 */
public enum Privilege
{
  VIEW, MODIFY, DELETE
}
