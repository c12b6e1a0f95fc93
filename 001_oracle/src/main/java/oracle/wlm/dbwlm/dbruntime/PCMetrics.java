/*
 * Immutable holder pairing one class's psm with the metrics of its slices; toString prints every
 * slice.
 */
package oracle.wlm.dbwlm.dbruntime;

import java.util.Arrays;

/**
 * A performance class's psm with the metrics of its slices.
 */
public class PCMetrics
{
  private final String m_pcName;
  private final double m_psm;
  private final SPSliceMetrics[] m_sliceMetrics;

  public PCMetrics(String pcName, double psm, SPSliceMetrics[] sliceMetrics)
  {
    m_pcName = pcName;
    m_psm = psm;
    // The array is stored and returned as given, so callers share it and changes to it show
    // through.
    m_sliceMetrics = sliceMetrics;
  }

  public String getPcName()
  {
    return m_pcName;
  }

  public double getPsm()
  {
    return m_psm;
  }

  public SPSliceMetrics[] getSliceMetrics()
  {
    return m_sliceMetrics;
  }

  @Override
  public String toString()
  {
    return "PCMetrics [pc = " + m_pcName + ", psm = " + m_psm + ", slices = " + Arrays.toString(m_sliceMetrics)
        + "]";
  }
}
