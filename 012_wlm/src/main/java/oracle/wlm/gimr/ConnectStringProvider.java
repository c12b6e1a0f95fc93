package oracle.wlm.gimr;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * This interface defines the API that all connect string providers
 * must implement.
 */
public interface ConnectStringProvider
{
  /**
   * The result carries either the connect string or an error for the domain.
   */
  ProviderReturn getGIMRConnectString(CycleId cycleId,
      PhysDomain physDomain);
}
