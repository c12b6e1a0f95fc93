package oracle.cluster.wlm.dbwlm;

import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.wlm.dbwlm.servicemgmt.ServiceManager;

/**
 * The mediator of a DBWLM instance.
 */
public class DBWLMMediator extends WLMMediator
{
  public DBWLMMediator(ServiceManager serviceManager)
  {
    super(serviceManager);
  }
}
