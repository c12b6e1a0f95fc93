package oracle.wlm.servercommon.util;

/**
 * Dispatches the test hooks of a WLM instance.
 */
public interface TestHookDispatcher
{
}
