package oracle.wlm.servercommon.rulesengine;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMServiceCommon;

/**
 * The automatic actions component of a DBWLM instance; it knows the instance's service once the
 * service is built. It has no tasks of its own.
 */
public class AutoActions extends WLMComponent
{
  private WLMServiceCommon m_WLMServiceCommon;

  public AutoActions(WLMMediator mediator, WLMInstanceContext ctxt)
  {
    super(mediator, ctxt);
  }

  public void setWLMServiceCommon(WLMServiceCommon serviceCommon)
  {
    m_WLMServiceCommon = serviceCommon;
  }
}
