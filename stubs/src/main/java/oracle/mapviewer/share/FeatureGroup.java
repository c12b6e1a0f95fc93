/*
 * Stand-in for the map server library's FeatureGroup: a named list of features (an entry may be
 * null) and the name of the attribute that identifies them.
 */
package oracle.mapviewer.share;

import java.util.ArrayList;

public class FeatureGroup extends ArrayList<SimpleFeatureI>
{
  private final String m_name;
  private final String m_idAttribute;

  public FeatureGroup(String name, String idAttribute)
  {
    m_name = name;
    m_idAttribute = idAttribute;
  }

  public String getName()
  {
    return m_name;
  }

  public String getIdAttribute()
  {
    return m_idAttribute;
  }
}
