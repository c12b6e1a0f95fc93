package oracle.wlm.servercommon.topology;

/**
 * One database instance: its name, its database (slice), its machine and the connect string that
 * reaches it ("" when there is none).
 */
public final class InstanceConfig
{
  private final String m_name;
  private final String m_sliceName;
  private final String m_machineId;
  private final String m_connectionInfo;

  public InstanceConfig(String name, String sliceName, String machineId, String connectionInfo)
  {
    m_name = name;
    m_sliceName = sliceName;
    m_machineId = machineId;
    m_connectionInfo = connectionInfo;
  }

  public String getName()
  {
    return m_name;
  }

  public String getSliceName()
  {
    return m_sliceName;
  }

  public String getMachineId()
  {
    return m_machineId;
  }

  public String getConnectionInfo()
  {
    return m_connectionInfo;
  }
}
