/*
 * Stand-in for the map server library's SimpleGeometry: a spatial geometry in the database's
 * layout. gtype is 1/5 (point/multipoint), 2/6 (line/multiline) or 3/7 (polygon/multipolygon);
 * the ordinates run x, y[, z...] with getDim() values per point; elemInfo holds triplets
 * (1-based start offset into the ordinates, element type, interpretation), 1003 marking an
 * exterior ring and 2003 an interior one; a null elemInfo makes all ordinates one element.
 */
package oracle.mapviewer.share;

public class SimpleGeometry
{
  public int gtype;
  private final int m_dim;
  private final int[] m_elemInfo;
  private final double[] m_ordinates;

  public SimpleGeometry(int gtype, int dim, int[] elemInfo, double[] ordinates)
  {
    this.gtype = gtype;
    m_dim = dim;
    m_elemInfo = elemInfo;
    m_ordinates = ordinates;
  }

  public int getDim()
  {
    return m_dim;
  }

  public int[] getElemInfo()
  {
    return m_elemInfo;
  }

  public double[] getOrdinates()
  {
    return m_ordinates;
  }

  /** A new array on each call: the minimum of each dimension, then the maximum of each. */
  public double[] getMbr()
  {
    if (m_ordinates == null || m_ordinates.length < m_dim)
      return null;
    double[] mbr = new double[2 * m_dim];
    for (int d = 0; d < m_dim; d++)
    {
      mbr[d] = Double.POSITIVE_INFINITY;
      mbr[m_dim + d] = Double.NEGATIVE_INFINITY;
    }
    for (int i = 0; i + m_dim <= m_ordinates.length; i += m_dim)
      for (int d = 0; d < m_dim; d++)
      {
        mbr[d] = Math.min(mbr[d], m_ordinates[i + d]);
        mbr[m_dim + d] = Math.max(mbr[m_dim + d], m_ordinates[i + d]);
      }
    return mbr;
  }
}
