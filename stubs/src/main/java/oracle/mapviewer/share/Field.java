/*
 * Stand-in for the map server library's Field: a named attribute value. Its type code follows the
 * value's class: 1 Byte, 2 Short, 3 Integer, 4 Long, 5 Float, 6 Double, 8 String, 9 Boolean, and
 * 0 for any other class.
 */
package oracle.mapviewer.share;

public class Field
{
  private static final Class<?>[] TYPES = { null, Byte.class, Short.class, Integer.class,
    Long.class, Float.class, Double.class, null, String.class, Boolean.class };

  private final String m_name;
  private final Object m_value;

  public Field(String name, Object value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public Object getBoxedValue()
  {
    return m_value;
  }

  public int getType()
  {
    for (int t = 1; t < TYPES.length; t++)
      if (TYPES[t] != null && TYPES[t].isInstance(m_value))
        return t;
    return 0;
  }

  public long getLong()
  {
    return ((Number) m_value).longValue();
  }

  public float getFloat()
  {
    return ((Number) m_value).floatValue();
  }

  public double getDouble()
  {
    return ((Number) m_value).doubleValue();
  }

  public String getString()
  {
    return (String) m_value;
  }

  public boolean getBoolean()
  {
    return (Boolean) m_value;
  }

  /** The value as text, or null when there is none. */
  public String getSvalue()
  {
    return m_value == null ? null : m_value.toString();
  }
}
