package oracle.gridhome.repository12102;

/**
 * The kinds of entity whose common access control entries a holder keeps (release 12.1.0.2
 * repository).
 */
public enum HolderType
{
  IMAGE, WORKINGCOPY
}
