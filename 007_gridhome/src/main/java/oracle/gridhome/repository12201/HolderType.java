package oracle.gridhome.repository12201;

/**
 * The kinds of entity whose common access control entries a holder keeps (release 12.2.0.1
 * repository).
 */
public enum HolderType
{
  IMAGE, WORKINGCOPY
}
