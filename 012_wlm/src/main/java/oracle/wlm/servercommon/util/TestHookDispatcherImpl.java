package oracle.wlm.servercommon.util;

/**
 * The dispatcher of a production instance: it has no hooks.
 */
public class TestHookDispatcherImpl implements TestHookDispatcher
{
  @Override
  public void invoke(TestHookLocation location, Object source, Object... args)
  {
  }
}
