package oracle.wlm.servercommon.datacollection;

import java.util.List;

/**
 * Reads rows of one type from a source.
 */
public interface SensorValueReader<T>
{
  public Class<T> getDataClass();

  /**
   * The next row, or null at the end.
   */
  public T read();

  public List<T> readAll();

  public void close();
}
