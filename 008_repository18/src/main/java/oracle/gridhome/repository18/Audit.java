package oracle.gridhome.repository18;

import java.util.Date;
import java.util.Map;

import oracle.ops.mgmt.cluster.Version;

/**
 * The record of one command run against the provisioning server; its id is the record's internal
 * id (release 18 repository, read only).
 */
public interface Audit
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getOperation() throws StoreException;
  public String getEntity() throws StoreException;
  public String getCli() throws StoreException;
  public String getUser() throws StoreException;
  public String getNodeName() throws StoreException;
  public String getClient() throws StoreException;
  public String getExitValue() throws StoreException;
  public Date getDateEnd() throws StoreException;
  public int getId() throws StoreException;
  public Map<String, String> getCliArgs() throws StoreException;
}
