/*
 * Stores each audit field as a named property of EntityImpl through set, and reads it back through
 * get with the getter's type, so values restored from the store as strings or numbers come back as
 * Version, Date or int.
 */
package oracle.gridhome.impl.repository;

import java.util.Date;
import java.util.Map;

import oracle.gridhome.repository.Audit;
import oracle.ops.mgmt.cluster.Version;

/**
 * The record of one command run against the provisioning server. Its id is the record's internal
 * id; the number it is listed by is set apart. The getters read a record back; a value that
 * cannot be read throws IllegalStateException.
 */
public class AuditImpl extends EntityImpl implements Audit
{
  public AuditImpl(String id)
  {
    super(id);
  }

  /**
   * The listed number, kept apart from the id given to the constructor, which toString and
   * getInternalID return.
   */
  public void setId(int id)
  {
    set("Id", id);
  }

  public void setOperation(String operation)
  {
    set("Operation", operation);
  }

  public void setEntity(String entity)
  {
    set("Entity", entity);
  }

  public void setCli(String cli)
  {
    set("Cli", cli);
  }

  public void setUser(String user)
  {
    set("User", user);
  }

  public void setNodeName(String node)
  {
    set("NodeName", node);
  }

  public void setClient(String client)
  {
    set("Client", client);
  }

  public void setExitValue(String exitValue)
  {
    set("ExitValue", exitValue);
  }

  public void setDateEnd(Date date)
  {
    set("DateEnd", date);
  }

  public void setCliArgs(Map<String, String> args)
  {
    set("CliArgs", args);
  }

  public String getInternalID()
  {
    return toString();
  }

  public Version getVersion()
  {
    return (Version) get("Version", Version.class);
  }

  public String getCreator()
  {
    return (String) get("Creator", String.class);
  }

  public Date getCreationTime()
  {
    // A date stored as its milliseconds, for example 1000, is read back as new Date(1000).
    return (Date) get("CreationTime", Date.class);
  }

  public String getOperation()
  {
    return (String) get("Operation", String.class);
  }

  public String getEntity()
  {
    return (String) get("Entity", String.class);
  }

  public String getCli()
  {
    return (String) get("Cli", String.class);
  }

  public String getUser()
  {
    return (String) get("User", String.class);
  }

  public String getNodeName()
  {
    return (String) get("NodeName", String.class);
  }

  public String getClient()
  {
    return (String) get("Client", String.class);
  }

  public String getExitValue()
  {
    return (String) get("ExitValue", String.class);
  }

  public Date getDateEnd()
  {
    return (Date) get("DateEnd", Date.class);
  }

  public int getId()
  {
    // A missing Id reads as 0 because read returns the default value of a primitive type.
    return (Integer) get("Id", int.class);
  }

  @SuppressWarnings("unchecked")
  public Map<String, String> getCliArgs()
  {
    // Read without conversion: the map held in the properties is returned itself.
    return (Map<String, String>) get("CliArgs");
  }
}
