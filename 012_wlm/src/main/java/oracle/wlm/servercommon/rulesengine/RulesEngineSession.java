package oracle.wlm.servercommon.rulesengine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.rulessupport.RulesDebugCtl;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.log.LoggableFact;

/**
 * A rules session: a working memory of asserted facts and the functions of one rule set. The rule
 * set is the class named by the configuration key oracle.wlm.rules.ruleset; its functions are its
 * public static methods, and each parameter of a called function is filled with the first
 * asserted fact of that parameter's type.
 */
public class RulesEngineSession
{
  public static final String RULESET_KEY = "oracle.wlm.rules.ruleset";

  private final WLMInstanceContext m_context;
  private final RulesDebugCtl m_debugCtl;
  private final List<Object> m_facts = new ArrayList<>();

  public RulesEngineSession(WLMInstanceContext context, RulesDebugCtl debugCtl)
  {
    m_context = context;
    m_debugCtl = debugCtl;
  }

  public void init()
  {
    m_facts.clear();
  }

  public void assertFact(Object fact)
  {
    m_facts.add(fact);
  }

  /**
   * Writes each loggable fact to the log when the debug control asks for it.
   */
  public void logInputFacts(int rulesTime, Calendar time)
  {
    if (!m_debugCtl.logInputFacts())
      return;
    for (Object fact : m_facts)
    {
      if (fact instanceof LoggableFact)
        m_context.getLogger().log(WLMLogger.WLMLogLevel.INFO, "Rules input at " + rulesTime + " ("
            + time.toInstant() + "):" + ((LoggableFact) fact).logFact());
    }
  }

  public void callFunctionWrapper(String function)
  {
    String ruleSet = m_context.getInitialConfig().get(RULESET_KEY);
    try
    {
      Method method = null;
      for (Method m : Class.forName(ruleSet).getMethods())
      {
        if (m.getName().equals(function) && Modifier.isStatic(m.getModifiers()))
          method = m;
      }
      if (method == null)
        throw new WLMUncheckedInternalErrorException("Wlmf-3016", ruleSet + "." + function);
      Object[] args = new Object[method.getParameterCount()];
      for (int i = 0; i < args.length; i++)
      {
        Class<?> type = method.getParameterTypes()[i];
        args[i] = m_facts.stream().filter(type::isInstance).findFirst().orElse(null);
      }
      method.invoke(null, args);
    }
    catch (InvocationTargetException ite)
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016", function, ite.getCause());
    }
    catch (ReflectiveOperationException | NullPointerException e)
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016", ruleSet + "." + function, e);
    }
  }

  public void reset()
  {
    m_facts.clear();
  }
}
