package oracle.wlm.util;

/**
 * The clock of a WLM instance.
 */
public interface TimeSource
{
  public long getTimeInMillis();
}
