package oracle.wlm.dbwlm.servicemgmt;

import java.util.Map;
import java.util.TreeMap;

/**
 * The knob sensor values of the MPA module: the memory pressure of each server ("GREEN",
 * "AMBER" or "RED").
 */
public class MPAKnobSensors
{
  private final Map<String, String> m_memoryPressure;

  public MPAKnobSensors(Map<String, String> memoryPressure)
  {
    m_memoryPressure = new TreeMap<>(memoryPressure);
  }

  /**
   * A server is under memory pressure when its state is RED.
   */
  public boolean isUnderMemoryPressure(String server)
  {
    return "RED".equals(m_memoryPressure.get(server));
  }

  @Override
  public String toString()
  {
    return "MPAKnobSensors " + m_memoryPressure;
  }
}
