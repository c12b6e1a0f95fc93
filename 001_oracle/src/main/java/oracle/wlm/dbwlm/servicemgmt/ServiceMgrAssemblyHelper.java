package oracle.wlm.dbwlm.servicemgmt;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;

/**
 * Finds the cluster and the service manager that fits its release.
 */
public interface ServiceMgrAssemblyHelper
{
  public String getClusterName();

  public ServiceManager getServiceMgr(WLMInstanceContext wlmInstanceContext);
}
