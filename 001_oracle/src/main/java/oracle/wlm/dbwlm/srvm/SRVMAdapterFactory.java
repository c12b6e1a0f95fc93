package oracle.wlm.dbwlm.srvm;

import oracle.wlm.common.log.WLMLogger;

/**
 * Gives the adapter to the cluster stack of one release.
 */
public interface SRVMAdapterFactory
{
  public SRVMAdapter getSRVMAdapter(WLMLogger logger);
}
