/*
 * Stand-in for the map server library's SimpleFeatureI: a feature with a key, a geometry and
 * attribute fields.
 */
package oracle.mapviewer.share;

public interface SimpleFeatureI
{
  SimpleGeometry getGeometry();

  Field[] getAttributes();

  Object getKey();
}
