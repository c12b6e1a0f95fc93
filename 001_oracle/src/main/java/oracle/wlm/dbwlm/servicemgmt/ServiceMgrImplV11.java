package oracle.wlm.dbwlm.servicemgmt;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactory;

/**
 * The service manager of an 11.2 cluster; it works as the 12.1 one.
 */
public class ServiceMgrImplV11 extends ServiceMgrImplV12
{
  public ServiceMgrImplV11(WLMInstanceContext wlmInstanceContext, SRVMAdapterFactory factory)
  {
    super(wlmInstanceContext, factory);
  }
}
