/*
 * Stand-in: the plain implementation of the map server library's SimpleFeatureI.
 */
package oracle.mapviewer.share;

public class SimpleFeature implements SimpleFeatureI
{
  private final Object m_key;
  private final SimpleGeometry m_geometry;
  private final Field[] m_attributes;

  public SimpleFeature(Object key, SimpleGeometry geometry, Field... attributes)
  {
    m_key = key;
    m_geometry = geometry;
    m_attributes = attributes;
  }

  public SimpleGeometry getGeometry()
  {
    return m_geometry;
  }

  public Field[] getAttributes()
  {
    return m_attributes;
  }

  public Object getKey()
  {
    return m_key;
  }
}
