/*
 * Factory for a connection to one physical domain's GIMR.
 */
package oracle.wlm.dbwlm.gimr;

import oracle.wlm.servercommon.topology.PhysDomain;

public interface GIMRConnectionProvider
{
  public GIMRConnection createGIMRConnection(PhysDomain physDomain);
}
