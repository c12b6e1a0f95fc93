package oracle.wlm.servercommon.util;

/**
 * Dispatches the test hooks of a WLM instance: the code calls invoke at each hook location with
 * itself and the location's arguments.
 */
public interface TestHookDispatcher
{
  public void invoke(TestHookLocation location, Object source, Object... args);
}
