package oracle.cluster.jwc.tomcat.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes of the current thread that go with its log records.
 */
public final class ExecutionContext
{
  private static final ThreadLocal<ExecutionContext> s_context =
      ThreadLocal.withInitial(ExecutionContext::new);
  private final Map<String, Object> m_attributes = new HashMap<>();

  private ExecutionContext() { }

  public static ExecutionContext get()
  {
    return s_context.get();
  }

  public void setAttribute(String name, Object value)
  {
    m_attributes.put(name, value);
  }
}
