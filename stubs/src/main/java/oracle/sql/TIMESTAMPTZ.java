/*
 * Stand-in for the maker's TIMESTAMP WITH TIME ZONE SQL value.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.Date;
import java.time.OffsetDateTime;

public class TIMESTAMPTZ
{
  private final OffsetDateTime m_value;

  public TIMESTAMPTZ(OffsetDateTime value)
  {
    m_value = value;
  }

  /**
   * The instant, to the millisecond, as a java.sql.Date.
   */
  public Date dateValue(Connection connection)
  {
    return new Date(m_value.toInstant().toEpochMilli());
  }
}
