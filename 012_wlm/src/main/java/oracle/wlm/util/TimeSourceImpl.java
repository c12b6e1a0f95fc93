/*
 * Supplies wall-clock milliseconds since the epoch from System.currentTimeMillis.
 */
package oracle.wlm.util;

/**
 * The system clock.
 */
public class TimeSourceImpl implements TimeSource
{
  @Override
  public long getTimeInMillis()
  {
    return System.currentTimeMillis();
  }
}
