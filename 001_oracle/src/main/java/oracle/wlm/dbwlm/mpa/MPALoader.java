package oracle.wlm.dbwlm.mpa;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * Loads the MPA module of a physical domain; it works through the mediator's service manager. MPA
 * is enabled by the system property "oracle.wlm.mpa.enabled".
 */
public class MPALoader
{
  private final WLMMediator m_mediator;
  private final WLMInstanceContext m_ctx;
  private final PhysDomain m_physDomain;

  public MPALoader(WLMMediator mediator, WLMInstanceContext ctx, PhysDomain physDomain)
  {
    m_mediator = mediator;
    m_ctx = ctx;
    m_physDomain = physDomain;
  }

  public MPAModule getMPAModule()
  {
    m_ctx.getMPALogger().log(WLMLogger.WLMLogLevel.INFO, "Loading the MPA module for " + m_physDomain.getId());
    return new MPAModule(m_mediator, m_ctx, m_mediator.getServiceManager());
  }

  public static boolean isMPAEnabled(WLMLogger logger)
  {
    boolean enabled = Boolean.getBoolean("oracle.wlm.mpa.enabled");
    logger.log(WLMLogger.WLMLogLevel.CONFIG, "MPA enabled: " + enabled);
    return enabled;
  }
}
