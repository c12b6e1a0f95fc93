package oracle.ops.util;

/**
 * Facts about the environment the tools run in.
 */
public class Utils
{
  /**
   * Whether this is a sandbox for dry runs, where nothing may be changed: the environment
   * variable SRVM_SANDBOX is "true".
   */
  public static boolean isSandboxEnv()
  {
    return "true".equalsIgnoreCase(System.getenv("SRVM_SANDBOX"));
  }
}
