package oracle.gridhome.repository;

import java.util.List;

/**
 * An access control entry: the privileges one user or role has on the entity that holds it. Its id
 * is the user's or role's name.
 */
public interface ACE
{
  public void setACEType(ACEType type) throws ACEException;
  public void setPrivileges(List<Privilege> privileges) throws ACEException;
}
