package oracle.wlm.dbwlm.dbruntime;

/**
 * Settings of the database runtime, from system properties.
 */
public final class DBRuntimeProperties
{
  private DBRuntimeProperties() { }

  /**
   * The factor WLM's waits are stretched by on a slow system: system property
   * "oracle.wlm.multiplier", 1 by default.
   */
  public static int getWlmMultiplier()
  {
    return Integer.getInteger("oracle.wlm.multiplier", 1);
  }
}
