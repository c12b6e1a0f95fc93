/*
 * Contract for reading one GIMR's capability for a cycle; it may throw.
 */
package oracle.wlm.dbwlm.gimr;

import oracle.wlm.servercommon.datacollection.CycleId;

public interface GIMRCapabilityFetcher
{
  public GIMRCapability queryGIMRCap(CycleId cycleId) throws Exception;
}
