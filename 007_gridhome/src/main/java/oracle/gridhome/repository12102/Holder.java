package oracle.gridhome.repository12102;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * The access control entries that apply to every entity of one kind; its id is its type (release
 * 12.1.0.2 repository, read only).
 */
public interface Holder
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public HolderType getHolderType() throws StoreException;
  public List<ACE> getACEList() throws StoreException;
}
