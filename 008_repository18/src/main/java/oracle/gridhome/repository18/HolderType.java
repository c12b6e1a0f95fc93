package oracle.gridhome.repository18;

/**
 * The kinds of entity whose common access control entries a holder keeps (release 18 repository).
 */
public enum HolderType
{
  IMAGE, WORKINGCOPY
}
