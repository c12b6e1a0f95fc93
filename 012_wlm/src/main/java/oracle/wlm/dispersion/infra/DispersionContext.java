/*
 * Dispersion-specific marker for the WLM instance context, adding no members.
 */
package oracle.wlm.dispersion.infra;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;

public interface DispersionContext extends WLMInstanceContext
{
}
