package oracle.cluster.wlm.dbwlm;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMSingleStep;

/**
 * The DBWLM test service: steps the periodic tasks of the instance's components, in the order the
 * components were registered.
 */
public class DBWLMTestServiceCommonImpl
{
  private final DBWLMMediator m_mediator;

  public DBWLMTestServiceCommonImpl(DBWLMMediator mediator, WLMInstanceContext ctx, DBWLM dbwlm)
  {
    m_mediator = mediator;
  }

  public void runTask()
  {
    for (WLMComponent c : m_mediator.getWLMComponents())
      if (c instanceof WLMSingleStep)
        ((WLMSingleStep) c).runTask();
  }

  public void setFreeRunning()
  {
    for (WLMComponent c : m_mediator.getWLMComponents())
      if (c instanceof WLMSingleStep)
        ((WLMSingleStep) c).setFreeRunning();
  }
}
