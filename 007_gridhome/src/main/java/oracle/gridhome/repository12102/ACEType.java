package oracle.gridhome.repository12102;

/**
 * Whether an access control entry is for a user or a role (release 12.1.0.2 repository).
 */
public enum ACEType
{
  USER, ROLE
}
