package oracle.cluster.wlm.container.framework;

/**
 * A part of a WLM instance. The mediator takes each registered component through its life:
 * init and crossRegister, activateTasks and deactivateTasks (maybe several times), then unRegister
 * and destroy. The hooks do nothing unless a component overrides them.
 */
public abstract class WLMComponent
{
  public enum ComponentStatus
  {
    CREATED, INITIALIZED, ACTIVATED, DEACTIVATED, DESTROYED
  }

  protected WLMMediator m_WLMMediator;
  protected WLMInstanceContext m_WLMInstanceContext;
  protected ComponentStatus m_Status = ComponentStatus.CREATED;

  public WLMComponent(WLMMediator mediator, WLMInstanceContext ctxt)
  {
    m_WLMMediator = mediator;
    m_WLMInstanceContext = ctxt;
  }

  protected void init()
  {
  }

  /**
   * Called once every component is initialized, so a component may look the others up.
   */
  protected void crossRegister()
  {
  }

  protected void activateTasks()
  {
  }

  protected void deactivateTasks()
  {
  }

  protected void unRegister()
  {
  }

  protected void destroy()
  {
  }

  /**
   * Throws the failure of a task of this component, if one failed.
   */
  public void assertStillOK()
  {
  }
}
