/*
 * Reads the installed cluster version once at construction and uses it to choose which
 * ServiceManager implementation and SRVM adapter factory to build. It also reports the cluster
 * name and version. Construction fails with install-problem error Wlmd-2014 if the version cannot
 * be read. getClusterName first calls assertSRVMVersionOK, which rejects versions that
 * Version.isPre11202 flags.
 */
package oracle.wlm.dbwlm.servicemgmt;

import oracle.cluster.common.Cluster;
import oracle.cluster.common.ClusterException;
import oracle.cluster.common.CommonFactory;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.ops.mgmt.cluster.Version;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV11Impl;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV12102Impl;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV122Impl;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV12Impl;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV18Impl;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInfrastructureProblemException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInstallProblemException;

public class ServiceMgrAssemblyHelperImpl implements ServiceMgrAssemblyHelper
{
  /**
   * Set once in the constructor and read by every version-dependent method below.
   */
  protected Version m_SrvmVer;
  
  /**
   * Constructor, gets SRVM version
   */
  public ServiceMgrAssemblyHelperImpl()
  {
    try {
      // Any exception here becomes WLMUncheckedInstallProblemException Wlmd-2014 without the
      // cause, so no helper exists without a version.
      m_SrvmVer = new Version();
    } catch (Exception e) {
      throw new WLMUncheckedInstallProblemException("Wlmd-2014");    //$NON-NLS-1$
    } 
  }
  
  /**
   * Returns current cluster name
   */
  public String getClusterName()
  {
    assertSRVMVersionOK();
    String clusterName = new String();

    try {
            CommonFactory commonFactory = CommonFactory.getInstance();
            Cluster curCluster =  commonFactory.getCluster();
            clusterName = curCluster.getName();
            return clusterName;
    } catch (ClusterException ce) {
        // Both cluster lookup failures are wrapped with the same code as infrastructure problems,
        // keeping the original exception as the cause.
        throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014", ce); //$NON-NLS-1$
    } catch (ManageableEntityException mee) {
        throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014", mee); //$NON-NLS-1$
    } 
  }
  
  public void assertSRVMVersionOK()
  {
    // Starts true so that a NoSuchMethodError from isPre11202 leaves the version counted as bad
    // and the method throws.
    boolean versionBad =  true;
    
      try {
         versionBad = Version.isPre11202(m_SrvmVer);
      } catch (NoSuchMethodError e) {
          // a missing version check means an unsupported version
      }
    
      if (versionBad)
      {
         throw new WLMUncheckedInstallProblemException("Wlmd-2014");    //$NON-NLS-1$
      }
  }
  
  public String getClusterMajorVersionStr()
  {
    return m_SrvmVer.getMajorVersion();
  }

  /**
   * getServiceMgr tests these prefixes in declaration order and uses the first match.
   */
  enum ClusterVersion {
    V_11xxxx("11"), //$NON-NLS-1$
    V_12101x("12.1.0.1"), //$NON-NLS-1$
    V_12102x("12.1.0.2"), //$NON-NLS-1$
    V_12201x("12.2.0.1");      //$NON-NLS-1$

    ClusterVersion(String versionStr){
      m_versionStr = versionStr;
    }

    boolean isPrefixOf(String versionStr)
    {
      return versionStr.startsWith(m_versionStr);
    }
    private final String m_versionStr;
  }

  public ServiceManager getServiceMgr(WLMInstanceContext wlmInstanceContext)
  {
    String clusterVersion = m_SrvmVer.toString4();

    // An "11" prefix covers every version string starting with 11, and only that case gets
    // ServiceMgrImplV11; every other case gets ServiceMgrImplV12.
    if (ClusterVersion.V_11xxxx.isPrefixOf(clusterVersion)) {
      return new ServiceMgrImplV11(wlmInstanceContext, new SRVMAdapterFactoryV11Impl());
    }
    else if (ClusterVersion.V_12101x.isPrefixOf(clusterVersion))
    {
        return new ServiceMgrImplV12(wlmInstanceContext, new SRVMAdapterFactoryV12Impl());
    }
    else if (ClusterVersion.V_12102x.isPrefixOf(clusterVersion))
    {
        return new ServiceMgrImplV12(wlmInstanceContext, new SRVMAdapterFactoryV12102Impl());
    }
    else if (ClusterVersion.V_12201x.isPrefixOf(clusterVersion))
    {
      return new ServiceMgrImplV12(wlmInstanceContext, new SRVMAdapterFactoryV122Impl());
    }
    // Any version string matching none of the four prefixes falls through to the V18 adapter
    // factory.
    return new ServiceMgrImplV12(wlmInstanceContext, new SRVMAdapterFactoryV18Impl());
  }

  public Version getClusterVersion()
  {
    return m_SrvmVer;
  }
  
}
