/*
 * Marks sensor rows that also carry a string identifier, returned by getId.
 */
package oracle.wlm.servercommon.datacollection;

public interface RowId extends SensorValue {
  public String getId();
}
