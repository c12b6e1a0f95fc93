package oracle.gridhome.repository18;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * The access control entries that apply to every entity of one kind; its id is its type (release 18
 * repository, read only).
 */
public interface Holder
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public HolderType getHolderType() throws StoreException;
  public List<ACE> getACEList() throws StoreException;
}
