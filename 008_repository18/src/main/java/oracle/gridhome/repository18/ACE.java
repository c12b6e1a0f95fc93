package oracle.gridhome.repository18;

import java.util.List;

/**
 * An access control entry: the privileges one user or role has on the entity that holds it; its
 * id is the user's or role's name (release 18 repository, read only).
 */
public interface ACE
{
  public ACEType getACEType() throws ACEException;
  public String getName() throws ACEException;
  public List<Privilege> getPrivileges() throws ACEException;
}
