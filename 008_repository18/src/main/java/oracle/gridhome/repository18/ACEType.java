package oracle.gridhome.repository18;

/**
 * Whether an access control entry is for a user or a role (release 18 repository).
 */
public enum ACEType
{
  USER, ROLE
}
