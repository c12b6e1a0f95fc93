package oracle.cluster.wlm.container.persistence;

/**
 * The stable store of a WLM instance.
 */
public interface WLMPersistenceMgr
{
  /**
   * Reads the stored policy set of the system into the cache; none leaves the cache empty.
   */
  public void loadInstanceInfo(String systemID);

  /**
   * The policy set that loadInstanceInfo found, or null.
   */
  public PolicySetHelper getCachedPolicySetHelper();

  /**
   * The stored status of the system; a system never stored is enabled to measure.
   */
  public WLMInstanceStatusInfo loadManagedSystemInfo(String systemID);

  public void storeManagedSystemInfo(WLMInstanceStatusInfo info);
}
