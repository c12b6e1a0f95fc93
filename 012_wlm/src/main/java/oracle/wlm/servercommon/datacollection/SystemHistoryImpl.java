/*
 * Keeps sensor rows grouped by their class, each list expected in ascending cycle-id order, and
 * answers time-range, per-instant and per-type queries over them. Instances are not changed after
 * construction: addRows, subset, getInstant, mostRecent and merge each build a fresh map and pass
 * it to the map constructor, which copies every list and recomputes the oldest and newest cycle
 * ids. Range queries go through getRows with a start and end cycle id; the OffsetDateTime
 * overloads reach it by wrapping times in CycleId. The ascending order lets the limits and the
 * append-or-prepend check in addRows look only at first and last rows.
 */
package oracle.wlm.servercommon.datacollection;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;

public class SystemHistoryImpl implements SystemHistory
{
  // This works on the assumption that the data is sorted by ascending cycle
  // id.
  private final Map<Class<? extends SensorValue>, List<? extends SensorValue>> m_systemHistory;

  // Store the oldest and newest rows in the whole system
  private CycleId m_oldestRow;
  /**
   * Both limits stay null while no type has any rows, as after the no-argument constructor.
   */
  private CycleId m_newestRow;

  public SystemHistoryImpl()
  {
    m_systemHistory = new HashMap<>();
    m_oldestRow = null;
    m_newestRow = null;
  }

  public SystemHistoryImpl(Map<Class<? extends SensorValue>, List<? extends SensorValue>> data)
  {
    // The lists are copied, so later changes to the caller's map or lists do not reach this
    // history; the limits are then derived from the copies.
    m_systemHistory = shallowCopy(data);
    updateLimits();
  }

  private Map<Class<? extends SensorValue>, List<? extends SensorValue>> shallowCopy(
      Map<Class<? extends SensorValue>, List<? extends SensorValue>> data)
  {
    Map<Class<? extends SensorValue>, List<? extends SensorValue>> sh = new HashMap<>();
    @SuppressWarnings("unused")
    CycleId oldest, newest;
    oldest = newest = null;
    for (Map.Entry<Class<? extends SensorValue>, List<? extends SensorValue>> e: data.entrySet()) {
      // Only the lists are new; the row objects themselves are shared with the source map.
      sh.put(e.getKey(), new ArrayList<SensorValue>(e.getValue()));
    }
    return sh;
  }

  /**
   * Reads only the first and last row of each non-empty list, relying on ascending order; for
   * lists spanning cycles 3..5 and 2..4 the limits become 2 and 5.
   */
  private void updateLimits() {
    CycleId oldest, newest;
    oldest = newest = null;
    for (Map.Entry<Class<? extends SensorValue>, List<? extends SensorValue>> e: m_systemHistory.entrySet()) {
      // Types without rows don't affect the limits
      if (!e.getValue().isEmpty()) {
        CycleId earliest = e.getValue().get(0).getCycleId();
        CycleId latest = e.getValue().get(e.getValue().size() - 1).getCycleId();
        // Make sure these at least enclose the values.
        if (oldest == null || oldest.isAfter(earliest)) {
          oldest = earliest;
        }
        if (newest == null || newest.isBefore(latest)) {
          newest = latest;
        }
      }
    }
    m_oldestRow = oldest;
    m_newestRow = newest;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends SensorValue> SystemHistory addRows(Class<T> type, List<T> values)
  {
    /**
     * The added values are put after or before the existing rows of the type,
     * depending on their cycle ids; overlapping ranges are rejected.
     */
    Map<Class<? extends SensorValue>, List<? extends SensorValue>> sh = shallowCopy(m_systemHistory);

    // The map being changed is a copy, so this instance stays as it was; the final constructor
    // call copies again, so a list put here as given is not shared with the caller.
    if (sh.get(type) == null) {
      //If sh doesn't have rows corresponding to this type, insert values as it is.
      sh.put(type, values);
    } else {
      List<SensorValue> l = (List<SensorValue>) sh.get(type);
      if (l.isEmpty()) {
        l.addAll(values);
      } else {
        CycleId s = getStartCycleId(l);
        CycleId e = getEndCycleId(l);
        // An empty values list leaves the existing rows as they were.
        if (!values.isEmpty()) {
          CycleId sV = getStartCycleId(values);
          CycleId eV = getEndCycleId(values);
          // Ranges must not meet: with existing rows at cycles 3..5, values 6..7 are appended,
          // values 1..2 go in front, and values 5..6, or any range sharing a cycle with 3..5,
          // throws.
          if (sV.isAfter(e)) {
            l.addAll(values);
          } else if (eV.isBefore(s)) {
            l.addAll(0, values);
          } else {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
          }
        }
      }
    }

    return new SystemHistoryImpl(sh);
  }


  /**
   * Both helpers expect a non-empty list.
   */
  private CycleId getStartCycleId(List<? extends SensorValue> l) {
    return l.get(0).getCycleId();
  }

  private CycleId getEndCycleId(List<? extends SensorValue> l) {
    return l.get(l.size() - 1).getCycleId();
  }


  @SuppressWarnings("unchecked")
  @Override
  public <T extends SensorValue> List<T> getRows(Class<T> type)
  {
    // if there are no rows of this type, return an empty list
    if (m_systemHistory.get(type) == null) {
      return new ArrayList<>();
    }
    else {
      // A copy is returned, so callers may change it without touching the stored rows.
      return new ArrayList<T>((List<T>)m_systemHistory.get(type));
    }
  }



  @Override
  public <T extends SensorValue> List<T> getRows(Class<T> type, OffsetDateTime start, OffsetDateTime end)
  {
    return this.getRows(type, new CycleId(start), new CycleId(end));
  }


  @Override
  public <T extends SensorValue> List<T> getRows(Class<T> type, CycleId start, CycleId end)
  {
    // Start and end are inclusive. When no row has the start cycle id, the
    // rows of the last cycle before start are included as well.
    List<T> retVal = new ArrayList<>();

    List<T> list = getRows(type);
    List<T> tmpItems = new ArrayList<>();
    CycleId tmpItemsCycleId = null;
    // tmpItems holds the rows of the latest cycle seen before start; the group of an older cycle
    // is dropped when a newer one begins.
    for (T item : list) {
      CycleId cycleId = item.getCycleId();

      if (cycleId.isBefore(start)) {
        if (tmpItemsCycleId == null) {
          tmpItemsCycleId = item.getCycleId();
        }

        if (item.getCycleId().equals(tmpItemsCycleId)) {
          tmpItems.add(item);
        }
        else {
          // New item so start tempList
          tmpItems = new ArrayList<>();
          tmpItems.add(item);
          tmpItemsCycleId = item.getCycleId();
        }
      }
      else if (cycleId.isAfter(start)) {
        // The held group survives to here only when no row has exactly start, since such a row
        // clears it; with rows at cycles 3, 4, 6 and start = end = 5, the cycle-4 rows are added
        // here and the loop then stops at 6.
        if (tmpItemsCycleId != null) {
          retVal.addAll(tmpItems);

          // Reset temp items
          tmpItems = new ArrayList<>(); 
          tmpItemsCycleId = null;
        }

        // Stopping at the first row after end is correct only because the list is ascending.
        if (cycleId.isAfter(end)) {
          // break if after
          break;
        }

        // add item to hist
        retVal.add(item);

      }
      else if (cycleId.equals(start)) {
        retVal.add(item);

        // Reset temp items
        tmpItems = new ArrayList<>(); 
        tmpItemsCycleId = null;
      }

    }

    // Include temp items before start if nothing else was found
    if (tmpItemsCycleId != null && retVal.size() == 0) {
      retVal.addAll(tmpItems);

      // Reset temp items
      tmpItems = new ArrayList<>(); 
      tmpItemsCycleId = null;
    }

    return retVal;
  }


  @Override
  public <T extends SensorValue> List<T> getRows(Class<T> type, OffsetDateTime time)
  {
    return this.getRows(type, time, time);
  }


  @Override
  public <T extends SensorValue> List<T> getRows(Class<T> type, CycleId time)
  {
    // A single time therefore yields the rows at that cycle or, when there are none, those of the
    // latest cycle before it.
    return this.getRows(type, time, time);
  }


  @Override
  public SystemHistory subset(List<Class<? extends SensorValue>> types,
      OffsetDateTime start, OffsetDateTime end)
  {
    return subset(types, new CycleId(start), new CycleId(end));
  }


  @SuppressWarnings("unchecked")
  @Override
  public SystemHistory subset(List<Class<? extends SensorValue>> types,
      CycleId start, CycleId end)
  {

    Map<Class<? extends SensorValue>, List<? extends SensorValue>> retMap = new HashMap<>();
    // Every requested type gets an entry, even one with no rows here, which then holds an empty
    // list.
    for (Class<?> type : types) {
      Class<? extends SensorValue> svType = (Class<? extends SensorValue>) type;
      List<? extends SensorValue> list = getRows(svType, start, end);
      retMap.put(svType, list);
    }
    return new SystemHistoryImpl(retMap);
  }
  @SuppressWarnings("unchecked")
  @Override
  public SystemHistory subset(List<Class<? extends SensorValue>> types) {
    Map<Class<? extends SensorValue>, List<? extends SensorValue>> retMap = new HashMap<>();
    for (Class<?> type : types) {
      Class<? extends SensorValue> svType = (Class<? extends SensorValue>) type;
      List<? extends SensorValue> list = getRows(svType);
      retMap.put(svType, list);
    }
    return new SystemHistoryImpl(retMap);
  }

  @Override
  public SystemHistory subset(OffsetDateTime start, OffsetDateTime end)
  {

    return subset(new CycleId(start), new CycleId(end));
  }

  // Inclusive
  @Override
  public SystemHistory subset(CycleId start, CycleId end) {
    Map<Class<? extends SensorValue>, List<? extends SensorValue>> retMap = new HashMap<>();
    for (Class<? extends SensorValue> type : m_systemHistory.keySet()) {
      retMap.put(type, getRows(type, start, end));
    }

    return new SystemHistoryImpl(retMap);
  }


  @Override
  public SystemHistory getInstant(OffsetDateTime time)
  {

    return getInstant(new CycleId(time));
  }


  @Override
  public SystemHistory getInstant(CycleId time)
  {
    Map<Class<? extends SensorValue>, List<? extends SensorValue>> retMap = new HashMap<>();
    // Each type contributes its rows at time or, failing that, at its latest earlier cycle, so
    // types may end up at different cycles.
    for (Class<? extends SensorValue> type : m_systemHistory.keySet()) {
      List<? extends SensorValue> list = getRows(type, time);
      retMap.put(type, list);
    }

    return new SystemHistoryImpl(retMap);
  }

  // Returns true if, for each type, all its rows share the same cycle id.
  @Override
  public boolean isInstant() {
    // Cycle ids are compared within one type only, so different types may sit at different cycles;
    // a history with no rows counts as an instant.
    for (Class<? extends SensorValue> type : m_systemHistory.keySet()) {
      List<? extends SensorValue> list = getRows(type);
      CycleId cycleId = null;
      for (SensorValue item : list) {
        if (cycleId == null) {
          cycleId = item.getCycleId();
        }
        if (!item.getCycleId().equals(cycleId)) {
          return false;
        }
      }

    }
    return true;
  }

  @Override
  public SystemHistory merge(SystemHistory... histories) {
    // Types are added one at a time through addRows, so each merged list must lie wholly before or
    // after the rows already held for its type, else WLMUncheckedInternalErrorException is thrown;
    // each step builds a new instance.
    SystemHistory rv = new SystemHistoryImpl(m_systemHistory);
    for (SystemHistory sh: histories) {
      for (Class<SensorValue> cls: sh.getTypes()) {
        List<SensorValue> l = sh.getRows(cls);
        rv = rv.addRows(cls, l);
      }
    }
    return rv;
  }

  @Override
  public SystemHistory mostRecent() {
    // Uses the newest cycle across all types; a type whose rows stop earlier contributes its own
    // last cycle instead.
    return getInstant(m_newestRow);
  }

  @Override
  public SystemHistory mostRecent(List<Class<? extends SensorValue>> types) {
      // Types asked for but absent here still appear, with empty lists.
      return mostRecent().subset(types);
  }

  private String getClassesStr()
  {
    // Starts with a comma so it can follow the class set directly in toString, then puts each row
    // on its own line.
    StringBuilder sb = new StringBuilder(",[");
    sb.append(System.lineSeparator());

    for (Class<? extends SensorValue> cl: m_systemHistory.keySet()) {
      List<? extends SensorValue> valuesList = m_systemHistory.get(cl);
      for (SensorValue obj: valuesList) {
        sb.append(obj.toString());
        sb.append(System.lineSeparator());
      }
    }
    sb.append("]");
    return sb.toString();
  }

  @SuppressWarnings("unchecked")
  @Override
  public Set<Class<SensorValue>> getTypes()
  {
    Set<Class<SensorValue>> rv = new HashSet<>();
    for (Class<? extends SensorValue> cl: m_systemHistory.keySet()) {
      // The cast only adjusts the generic type to match the interface; a new set is built on each
      // call.
      rv.add((Class<SensorValue>) cl);
    }
    return rv;
  }

  // to get the oldest instant
  @Override
  public CycleId getOldestInstant() {
    return m_oldestRow;
  }

  @Override
  public CycleId getNewestInstant() {
    return m_newestRow;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(
        "SystemHistory [classes are " + m_systemHistory.keySet() +
        this.getClassesStr() + "]"
        );
    return sb.toString();
  }
}
