package oracle.ops.mgmt.cluster;

import oracle.cluster.resources.PrCgMsgID;
import oracle.ops.mgmt.database.ConfigurationException;

/**
 * A release number of five dotted parts, such as 12.2.0.1.0. new Version() is the release of this
 * software; the static isPre... tests compare a version with a fixed release.
 */
public class Version
{
  private static final String CURRENT = "19.0.0.0.0";

  private final int[] m_parts;

  /**
   * The release of this software.
   */
  public Version()
  {
    this(parse(CURRENT));
  }

  private Version(int[] parts)
  {
    m_parts = parts;
  }

  /**
   * Parses a dotted release of one to five numeric parts; missing parts are 0.
   */
  public static Version getVersion(String ver) throws ConfigurationException
  {
    int[] parts = ver == null ? null : parse(ver.trim());
    if (parts == null)
      throw new ConfigurationException(PrCgMsgID.INVALID_VERSION, ver);
    return new Version(parts);
  }

  private static int[] parse(String ver)
  {
    String[] fields = ver.split("\\.");
    if (fields.length > 5)
      return null;
    int[] parts = new int[5];
    try
    {
      for (int i = 0; i < fields.length; i++)
        parts[i] = Integer.parseInt(fields[i]);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    return parts;
  }

  private static boolean isPre(Version v, int... release)
  {
    for (int i = 0; i < release.length; i++)
    {
      if (v.m_parts[i] != release[i])
        return v.m_parts[i] < release[i];
    }
    return false;
  }

  public static boolean isPre112(Version v)
  {
    return isPre(v, 11, 2);
  }

  public static boolean isPre11202(Version v)
  {
    return isPre(v, 11, 2, 0, 2);
  }

  public static boolean isPre12c(Version v)
  {
    return isPre(v, 12);
  }

  public static boolean isPre12102(Version v)
  {
    return isPre(v, 12, 1, 0, 2);
  }

  public static boolean isPre122(Version v)
  {
    return isPre(v, 12, 2);
  }

  public static boolean isPre18(Version v)
  {
    return isPre(v, 18);
  }

  public static boolean isPreCurrentVersion(Version v)
  {
    return isPre(v, new Version().m_parts);
  }

  public String getMajorVersion()
  {
    return Integer.toString(m_parts[0]);
  }

  /**
   * The first four parts, e.g. "12.2.0.1".
   */
  public String toString4()
  {
    return join(4);
  }

  @Override
  public String toString()
  {
    return join(5);
  }

  private String join(int count)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++)
      sb.append(i == 0 ? "" : ".").append(m_parts[i]);
    return sb.toString();
  }
}
