package oracle.cluster.remote;

/**
 * Arguments of a remote operation: the credentials it uses.
 */
public class RemoteArgs
{
  private final RemoteUserInfo m_uInfo;

  public RemoteArgs(RemoteUserInfo uInfo)
  {
    m_uInfo = uInfo;
  }

  public RemoteUserInfo getUserInfo()
  {
    return m_uInfo;
  }
}
