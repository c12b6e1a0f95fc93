package oracle.gridhome.repository;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * The access control entries that apply to every entity of one kind; its id is its HolderType.
 */
public interface Holder
{
  public void setCreator(String creator) throws HolderException;
  public void setVersion(Version version) throws HolderException;
  public void setCreationTime(Date time) throws HolderException;
  public void setACEList(List<ACE> aces) throws HolderException;
}
