package oracle.gridhome.repository12201;

/**
 * Whether an access control entry is for a user or a role (release 12.2.0.1 repository).
 */
public enum ACEType
{
  USER, ROLE
}
