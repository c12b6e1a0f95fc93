package oracle.cluster.remote;

import java.util.HashMap;

import oracle.cluster.install.ConfigurationSetup.ConfigMethod;

/**
 * The credentials used to reach other nodes: the user that connects, its password, and how it gets
 * root (as root itself, through the sudo program at the sudo location, or through the named
 * authentication plug-in with its arguments).
 */
public class RemoteUserInfo
{
  private final String m_username;
  private final String m_password;
  private final ConfigMethod m_mode;
  private final String m_sudoLocation;
  private final String m_pluginName;
  private final HashMap<String, String> m_pluginArgs;

  public RemoteUserInfo(String username, String password, ConfigMethod mode, String sudoLocation,
                        String pluginName, HashMap<String, String> pluginArgs)
  {
    m_username = username;
    m_password = password;
    m_mode = mode;
    m_sudoLocation = sudoLocation;
    m_pluginName = pluginName;
    m_pluginArgs = pluginArgs;
  }

  public String getUsername()
  {
    return m_username;
  }

  public String getPassword()
  {
    return m_password;
  }

  public ConfigMethod getMode()
  {
    return m_mode;
  }

  public String getSudoLocation()
  {
    return m_sudoLocation;
  }

  public String getPluginName()
  {
    return m_pluginName;
  }

  public HashMap<String, String> getPluginArgs()
  {
    return m_pluginArgs;
  }
}
