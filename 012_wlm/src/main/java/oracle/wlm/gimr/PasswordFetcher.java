/*
 * Supplies a GIMR password for a physical domain and cycle, wrapped in ProviderReturn.
 */
package oracle.wlm.gimr;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.topology.PhysDomain;

public interface PasswordFetcher
{
  ProviderReturn getGIMRPassword(CycleId cycleId, PhysDomain physDomain);
}
