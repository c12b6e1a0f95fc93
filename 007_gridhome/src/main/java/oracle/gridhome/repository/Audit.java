/*
 * Declares the setters that fill one command's audit record. AuditFactory.buildAudit makes the
 * record and AuditFactory.update passes it to the repository. Every setter declares
 * AuditException.
 */
package oracle.gridhome.repository;

import java.util.Date;
import java.util.Map;

import oracle.ops.mgmt.cluster.Version;

/**
 * The record of one command run against the provisioning server; its id is the record's internal
 * id.
 */
public interface Audit
{
  public void setCreator(String creator) throws AuditException;
  public void setVersion(Version version) throws AuditException;
  public void setCreationTime(Date time) throws AuditException;
  public void setOperation(String operation) throws AuditException;
  public void setEntity(String entity) throws AuditException;
  public void setCli(String cli) throws AuditException;
  public void setUser(String user) throws AuditException;
  public void setNodeName(String node) throws AuditException;
  public void setClient(String client) throws AuditException;
  /**
   * The exit value is kept as a String, not a number.
   */
  public void setExitValue(String exitValue) throws AuditException;
  public void setDateEnd(Date date) throws AuditException;
  /**
   * The command-line arguments are held as a map of String to String.
   */
  public void setCliArgs(Map<String, String> args) throws AuditException;
}
