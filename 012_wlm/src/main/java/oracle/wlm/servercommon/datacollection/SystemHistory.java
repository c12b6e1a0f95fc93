package oracle.wlm.servercommon.datacollection;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Set;

/**
 * Rows of SensorValue types, kept per type. Queries and updates return SystemHistory results
 * rather than a changed receiver.
 */
public interface SystemHistory
{
  // Add rows
  public <T extends SensorValue> SystemHistory addRows(Class<T> type,
      List<T> values);

  // Get rows
  public <T extends SensorValue> List<T> getRows(Class<T> type);

  /**
   * The time-based forms convert to CycleId and behave like the CycleId forms.
   */
  public <T extends SensorValue> List<T> getRows(Class<T> type,
      OffsetDateTime start, OffsetDateTime end);

  public <T extends SensorValue> List<T> getRows(Class<T> type, CycleId start,
      CycleId end);

  /**
   * A single time is a range whose start and end are both that time.
   */
  public <T extends SensorValue> List<T> getRows(Class<T> type,
      OffsetDateTime time);

  public <T extends SensorValue> List<T> getRows(Class<T> type, CycleId time);

  // Get a subset of the system history for the given types and time segments.
  // (start and end are inclusive)
  public SystemHistory subset(List<Class<? extends SensorValue>> types,
      OffsetDateTime start, OffsetDateTime end);

  public SystemHistory subset(List<Class<? extends SensorValue>> types,
      CycleId start, CycleId end);

  // Get a subset of the system history for the given types.
  public SystemHistory subset(List<Class<? extends SensorValue>> types); 

  // Get a subset of the system history for the provided time segments.
  // (start and end are inclusive)
  public SystemHistory subset(OffsetDateTime start, OffsetDateTime end);

  public SystemHistory subset(CycleId start, CycleId end);

  // Return one instant in time.
  public SystemHistory getInstant(OffsetDateTime time);

  public SystemHistory getInstant(CycleId time);

  /**
   * True when, for each type, all its rows share one cycle id.
   */
  public boolean isInstant();

  // Get all the most recent updates for each sensor for a single instant in
  // time
  public SystemHistory mostRecent();

  public SystemHistory mostRecent(List<Class<? extends SensorValue>> types);


  /**
   * Return a new SystemHistory containing all rows from this and the provided
   * histories
   */
  public SystemHistory merge(SystemHistory...histories);

  // to get the types in this wrapper
  public Set<Class<SensorValue>> getTypes();

  // to get the oldest instant
  public CycleId getOldestInstant();

  /**
   * The newest cycle id over all types, or null when there are no rows.
   */
  public CycleId getNewestInstant();
}
