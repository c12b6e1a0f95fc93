package oracle.wlm.servercommon.datacollection;

/**
 * Writes rows of one type to a sink.
 */
public interface SensorValueWriter<T>
{
  public void write(T row);
}
