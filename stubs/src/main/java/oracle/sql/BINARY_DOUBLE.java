/*
 * Stand-in for the maker's BINARY_DOUBLE SQL value.
 */
package oracle.sql;

public class BINARY_DOUBLE
{
  private final double m_value;

  public BINARY_DOUBLE(double value)
  {
    m_value = value;
  }

  public double doubleValue()
  {
    return m_value;
  }
}
