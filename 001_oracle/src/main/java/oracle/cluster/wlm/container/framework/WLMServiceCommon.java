package oracle.cluster.wlm.container.framework;

/**
 * The service a WLM instance offers to its clients.
 */
public interface WLMServiceCommon
{
  /**
   * NONE: the instance does not run; MEASURE: it collects and archives metrics; MANAGE: it also
   * acts on them.
   */
  public enum WLMDeployment
  {
    NONE, MEASURE, MANAGE
  }

  public void enableService(WLMDeployment deployment);

  public void disableService();

  public boolean isEnabled();

  public WLMDeployment getWLMDeployment();
}
