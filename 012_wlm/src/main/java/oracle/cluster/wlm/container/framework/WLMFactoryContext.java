package oracle.cluster.wlm.container.framework;

import oracle.wlm.common.log.WLMLogger;

/**
 * What the hosting container hands to the WLM controllers.
 */
public interface WLMFactoryContext
{
  public WLMLogger getLogger();

  public Version getVersion();
}
