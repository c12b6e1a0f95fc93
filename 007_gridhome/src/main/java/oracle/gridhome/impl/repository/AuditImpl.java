package oracle.gridhome.impl.repository;

import java.util.Date;
import java.util.Map;

import oracle.gridhome.repository.Audit;

/**
 * The record of one command run against the provisioning server. Its id is the record's internal
 * id; the number it is listed by is set apart.
 */
public class AuditImpl extends EntityImpl implements Audit
{
  public AuditImpl(String id)
  {
    super(id);
  }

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
}
