package oracle.wlm.servercommon.rulesengine;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * The rules engine component of a DBWLM instance, for one physical domain. It has no rules and no
 * tasks of its own.
 */
public class DBWLMRulesEngine extends WLMComponent
{
  private final PhysDomain m_physDomain;

  public DBWLMRulesEngine(WLMMediator mediator, WLMInstanceContext ctxt, PhysDomain physDomain)
  {
    super(mediator, ctxt);
    m_physDomain = physDomain;
  }
}
