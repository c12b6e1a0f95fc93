package oracle.wlm.dbwlm.srvm;

import oracle.wlm.common.log.WLMLogger;

/**
 * Cluster stack 12.1.0.1; the later releases use the same commands.
 */
public class SRVMAdapterFactoryV12Impl implements SRVMAdapterFactory
{
  @Override
  public SRVMAdapter getSRVMAdapter(WLMLogger logger)
  {
    return new SRVMAdapter(logger);
  }
}
