package oracle.cluster.nodeapps;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.util.NotExistsException;

/**
 * Entry point to the node applications of the cluster.
 */
public interface NodeAppsFactory
{
  static NodeAppsFactory getInstance() throws SoftwareModuleException
  {
    return NodeAppsFactoryImpl.getInstance();
  }

  /**
   * The listener of that name (resource ora.<name>.lsnr).
   *
   * @throws NotExistsException if it is not registered
   */
  Listener getListener(String name) throws NotExistsException, ListenerException;
}
