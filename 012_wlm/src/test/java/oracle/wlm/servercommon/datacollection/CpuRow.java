/*
 * CpuRow is the row type used to test the CSV reader and the system history. Its annotations map
 * the cpu file's columns, by name and position, onto cycle, host and CPU, and toString prints
 * cycle, host and value, which the tests compare as text.
 */
package oracle.wlm.servercommon.datacollection;

/**
 * A row of host CPU use, read from "cpu.csv".
 */
@ExternalName("cpu")
class CpuRow implements SensorValue
{
  @Column(name = "cycle", position = 0)
  private CycleId m_cycle;
  @Column(name = "host", position = 1)
  private String m_host;
  @Column(name = "cpu", position = 2)
  private double m_cpu;

  private CpuRow() { }

  CpuRow(String cycle, String host, double cpu)
  {
    m_cycle = CycleId.parse(cycle);
    m_host = host;
    m_cpu = cpu;
  }

  @Override
  public CycleId getCycleId()
  {
    return m_cycle;
  }

  @Override
  public String toString()
  {
    return m_cycle + " " + m_host + " " + m_cpu;
  }
}
