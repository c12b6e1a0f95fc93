/*
 * Declares what a service manager offers. It looks up candidate servers and knob sensors for
 * server pools and databases, moves servers into a pool, and starts or stops database services on
 * a server. It also reads the CRS sequence number, manages configuration policies, removes
 * unmanaged databases and sets initial and failure resource placements. By extending
 * WLMTopoSnapProvider, every implementation also provides topology snapshots.
 */
package oracle.wlm.dbwlm.servicemgmt;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.wlm.dbwlm.srvm.CommunicationException;
import oracle.wlm.rulefacts.NewConnectionsKnobSensor;
import oracle.wlm.rulefacts.StopWorkKnobSensor;
import oracle.wlm.servercommon.topology.WLMTopoSnapProvider;

public interface ServiceManager extends WLMTopoSnapProvider
{
  public Set<String> getCandidateServersForSP(String dbUniqueName, String excludeSP);

  public Set<String> getDatabasesForDispersion();

  public NewConnectionsKnobSensor getSPNewConnectionsSensor(String sourceSP, String database);

  public StopWorkKnobSensor getSPStopWorkSensor(String sourceSP, String database);

  public void moveServersToSP(List<String> servers, String spName);

  public MPAKnobSensors getMPASensors(Set<String> dbUniqueNames);

  public Map<String, Set<String>> getCandidateServers(Set<String> dbUniqueNames);

  public MPARunningInstances getRunningDBInstances();

  /**
   * The only method here that declares a checked exception, CommunicationException, which callers
   * must handle.
   */
  public long wlmGetCRSSeqNumber() throws CommunicationException;

  public boolean startDBServicesOnServer(String server);

  public boolean stopDBServicesOnServer(String server);

  public void setConfigPolicies(String policyName);

  public void activateConfigPolicy(String policyName);

  public void removeUnmanagedDatabases();

  /* Sets the initial resource placement */
  public void setInitialResourcePlacement(List<String> inputList);

  /* Sets the failure resource placement */
  public void setFailureResourcePlacement(Map<String, Map<String, String>> inputMap);
}
