package oracle.cluster.wlm.container.framework;

/**
 * A component whose periodic task can be run one step at a time when the instance allows it.
 */
public interface WLMSingleStep
{
  public void runTask();

  public void setFreeRunning();
}
