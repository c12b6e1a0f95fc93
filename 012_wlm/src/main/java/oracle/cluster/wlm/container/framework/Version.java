package oracle.cluster.wlm.container.framework;

/**
 * The release of the WLM server, such as "19.0.0.0.0".
 */
public class Version
{
  private final String m_version;

  public Version(String version)
  {
    m_version = version;
  }

  @Override
  public String toString()
  {
    return m_version;
  }
}
