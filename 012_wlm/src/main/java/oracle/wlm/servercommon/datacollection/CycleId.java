/*
 * Value type for a cycle's time. Every constructor path normalizes to UTC, so equals, hashCode and
 * compareTo agree on the same instant whatever offset it was given in. plus, fromDate and parse
 * each return a new instance.
 */
package oracle.wlm.servercommon.datacollection;

import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * The time of one data collection cycle, held in UTC. format() and parse() use ISO-8601, e.g.
 * "2024-05-01T10:15:30.125Z".
 */
public final class CycleId implements Comparable<CycleId>
{
  private final OffsetDateTime m_time;

  public CycleId(OffsetDateTime time)
  {
    // For example, 12:00+02:00 becomes 10:00Z; without this, OffsetDateTime.equals would treat
    // equal instants with different offsets as different.
    m_time = time.withOffsetSameInstant(ZoneOffset.UTC);
  }

  public static CycleId now()
  {
    return new CycleId(OffsetDateTime.now(ZoneOffset.UTC));
  }

  public static CycleId fromDate(Date date)
  {
    // Date holds milliseconds, so a CycleId made this way has at most millisecond precision, and
    // toDate also drops anything finer.
    return new CycleId(date.toInstant().atOffset(ZoneOffset.UTC));
  }

  public static CycleId parse(String text)
  {
    // Any offset is accepted and normalized; unparsable text throws DateTimeParseException.
    return new CycleId(OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME));
  }

  public String format()
  {
    return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(m_time);
  }

  public Date toDate()
  {
    return Date.from(toInstant());
  }

  private Instant toInstant()
  {
    return m_time.toInstant();
  }

  public CycleId plus(Duration duration)
  {
    return new CycleId(m_time.plus(duration));
  }

  public boolean isBefore(CycleId other)
  {
    return m_time.isBefore(other.m_time);
  }

  public boolean isAfter(CycleId other)
  {
    return m_time.isAfter(other.m_time);
  }

  @Override
  public int compareTo(CycleId other)
  {
    return m_time.compareTo(other.m_time);
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof CycleId && m_time.equals(((CycleId) o).m_time);
  }

  @Override
  public int hashCode()
  {
    return m_time.hashCode();
  }

  @Override
  public String toString()
  {
    return format();
  }
}
