package oracle.cluster.server;

/**
 * Entry point to the servers of the cluster.
 */
public class ServerFactory
{
  private static final ServerFactory s_instance = new ServerFactory();

  public static ServerFactory getInstance()
  {
    return s_instance;
  }

  /**
   * The node of that name; nodes of the same name (case ignored) are equal.
   */
  public Node getNode(String name) throws ServerException
  {
    return new NodeImpl(name);
  }

  private static final class NodeImpl implements Node
  {
    private final String m_name;

    NodeImpl(String name)
    {
      m_name = name;
    }

    @Override
    public String getName()
    {
      return m_name;
    }

    @Override
    public boolean equals(Object other)
    {
      return other instanceof NodeImpl && ((NodeImpl) other).m_name.equalsIgnoreCase(m_name);
    }

    @Override
    public int hashCode()
    {
      return m_name.toLowerCase().hashCode();
    }

    @Override
    public String toString()
    {
      return m_name;
    }
  }
}
