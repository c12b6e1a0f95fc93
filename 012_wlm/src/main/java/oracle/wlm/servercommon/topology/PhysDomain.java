package oracle.wlm.servercommon.topology;

/**
 * A physical domain that WLM manages, such as a cluster.
 */
public interface PhysDomain
{
  public String getId();
}
