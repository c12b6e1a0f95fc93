package oracle.wlm.servercommon.rulesengine;

/**
 * Tells an action runtime to act on the latest rules result, or to stop.
 */
public class AutoActionEvent
{
  public enum EventType { ACTION, STOP }

  private final EventType m_eventType;

  public AutoActionEvent(EventType eventType)
  {
    m_eventType = eventType;
  }

  public EventType getEventType()
  {
    return m_eventType;
  }

  @Override
  public String toString()
  {
    return "AutoActionEvent[" + m_eventType + "]";
  }
}
