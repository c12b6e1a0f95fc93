package oracle.cluster.crs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.cmdtools.CRSCTLUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * A resource registered with the cluster stack, read through the crsctl of the cluster stack home.
 */
public class CRSResource
{
  /**
   * The state of a resource on a node it is placed on.
   */
  public enum ResourceStatusOnNode
  {
    RUNNING_ON_NODE, NOT_RUNNING_ON_NODE
  }

  private final String m_name;

  public CRSResource(String name)
  {
    m_name = name;
  }

  /**
   * NAME, TYPE, STATE and the attributes of the resource; one that is not registered throws.
   */
  public Map<String, String> fetchAttributes() throws CRSException
  {
    try
    {
      return new CRSCTLUtil(new Util().getCRSHome()).getResourceAttributes(m_name);
    }
    catch (UtilException | CmdToolUtilException e)
    {
      throw new CRSException(e);
    }
  }

  /**
   * The nodes the resource runs on.
   */
  public List<Node> fetchRunningNodes() throws CRSException
  {
    List<Node> nodes = new ArrayList<>();
    for (Map.Entry<Node, ResourceStatusOnNode> entry : fetchStatusByNodes().entrySet())
    {
      if (entry.getValue() == ResourceStatusOnNode.RUNNING_ON_NODE)
        nodes.add(entry.getKey());
    }
    return nodes;
  }

  /**
   * The state of the resource on the node it is placed on (a STATE such as "ONLINE on n1");
   * empty when it is placed nowhere.
   */
  public Map<Node, ResourceStatusOnNode> fetchStatusByNodes() throws CRSException
  {
    Map<Node, ResourceStatusOnNode> status = new LinkedHashMap<>();
    String[] state = String.valueOf(fetchAttributes().get("STATE")).split(" on ", 2);
    if (state.length == 2)
    {
      try
      {
        status.put(ServerFactory.getInstance().getNode(state[1].trim()),
                   state[0].equals("ONLINE") ? ResourceStatusOnNode.RUNNING_ON_NODE
                                             : ResourceStatusOnNode.NOT_RUNNING_ON_NODE);
      }
      catch (ServerException e)
      {
        throw new CRSException(e);
      }
    }
    return status;
  }
}
