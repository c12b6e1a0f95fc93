package oracle.wlm.common.log;

/**
 * Logging interface of the WLM server. Levels map one to one onto java.util.logging levels.
 */
public interface WLMLogger
{
  public enum WLMLogLevel
  {
    SEVERE(java.util.logging.Level.SEVERE),
    WARNING(java.util.logging.Level.WARNING),
    INFO(java.util.logging.Level.INFO),
    CONFIG(java.util.logging.Level.CONFIG),
    FINE(java.util.logging.Level.FINE),
    FINER(java.util.logging.Level.FINER),
    FINEST(java.util.logging.Level.FINEST);

    private final java.util.logging.Level m_level;

    WLMLogLevel(java.util.logging.Level level)
    {
      m_level = level;
    }

    public java.util.logging.Level getLevel()
    {
      return m_level;
    }
  }

  public void log(WLMLogLevel level, String msg);

  public void log(WLMLogLevel level, String msg, Throwable t);

  /**
   * The message is a MessageFormat pattern; {0}, {1}... take the parameters.
   */
  public void log(WLMLogLevel level, String msg, Object... params);

  public boolean isLoggable(WLMLogLevel level);

  public void entering(String sourceClass, String sourceMethod);

  public void exiting(String sourceClass, String sourceMethod);
}
