/*
 * Every log method funnels into write(). On first use, write() builds the java.util.logging Logger
 * once under a lock and attaches the rotating XML file handler. It then checks the level, runs the
 * prepareToLog hook, builds the LogRecord and can stamp it with the calling class and method.
 * Subclasses shape the output through the naming pattern and the protected hooks.
 */
package oracle.wlm.common.log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;

import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;

/**
 * A WLMLogger over a java.util.logging Logger that writes XML records to the files named by
 * getLogNamingPattern(). The QoS logging directory is the system property oracle.wlm.qos.logdir,
 * else "qos" under java.io.tmpdir.
 */
public class WLMCommonLogger implements WLMLogger
{
  public static final String QOS_LOGGING_DIR_PROPERTY = "oracle.wlm.qos.logdir";
  /**
   * Each file rolls over at 10 * 1024 * 1024 = 10485760 bytes, and LOG_FILE_COUNT keeps 5
   * generations, %g running from 0 to 4.
   */
  private static final int LOG_FILE_LIMIT = 10 * 1024 * 1024;
  private static final int LOG_FILE_COUNT = 5;

  private final String m_name;
  /**
   * Null until getJavaLogger() first succeeds; read and set only under that method's lock.
   */
  private Logger m_logger;

  public WLMCommonLogger(String name)
  {
    m_name = name;
  }

  /**
   * The handler is opened on first use, so that subclass hooks run on a fully built object.
   */
  private synchronized Logger getJavaLogger()
  {
    if (m_logger == null)
    {
      Logger logger = Logger.getLogger(m_name);
      try
      {
        // FileHandler does not create directories, so the parents are made first. With no property
        // set, tmpdir/qos is created for the pattern tmpdir/qos/name%g.xml.
        Files.createDirectories(Paths.get(getLogNamingPattern()).getParent());
        // Append is true, so records are added to existing files rather than truncating them when
        // the process restarts.
        FileHandler handler = new FileHandler(getLogNamingPattern(), LOG_FILE_LIMIT, LOG_FILE_COUNT, true);
        handler.setFormatter(new XMLFormatter());
        handler.setLevel(java.util.logging.Level.ALL);
        logger.addHandler(handler);
      }
      catch (IOException ioe)
      {
        // m_logger stays null on this path, so the failing log call throws and the next call tries
        // to open the handler again.
        throw new WLMUncheckedInternalErrorException("Wlmf-3016", ioe);
      }
      // Parent handlers are cut off so that records go only to the XML files, not also to the root
      // logger's console handler.
      logger.setUseParentHandlers(false);
      logger.setLevel(java.util.logging.Level.ALL);
      m_logger = logger;
    }
    return m_logger;
  }

  protected String getLogNamingPattern()
  {
    // For example, name "wlm" with dir /tmp/qos gives /tmp/qos/wlm%g.xml; FileHandler replaces %g
    // with the generation number.
    return Paths.get(getQosLoggingDir(), m_name + "%g.xml").toString();
  }

  protected boolean isClassAndMethodTraceEnabled()
  {
    return false;
  }

  /**
   * Tells whether the calls this logger traces include those into the cluster stack.
   */
  protected boolean isSRVMTraceEnabled()
  {
    return false;
  }

  /**
   * Called before each record is written.
   */
  protected void prepareToLog()
  {
  }

  public static String getQosLoggingDir()
  {
    return System.getProperty(QOS_LOGGING_DIR_PROPERTY,
        Paths.get(System.getProperty("java.io.tmpdir"), "qos").toString());
  }

  private void write(WLMLogLevel level, String msg, Throwable t)
  {
    Logger logger = getJavaLogger();
    // The level is checked before the hook, so prepareToLog runs only for records that will be
    // written.
    if (!logger.isLoggable(level.getLevel()))
      return;
    prepareToLog();
    LogRecord record = new LogRecord(level.getLevel(), msg);
    record.setLoggerName(m_name);
    record.setThrown(t);
    if (isClassAndMethodTraceEnabled())
    {
      // Walks outward from this frame and takes the first frame whose class name does not start
      // with this logger's package name. Frames from same-package subclasses are skipped as well.
      StackWalker.getInstance().walk(frames -> frames
          .filter(f -> !f.getClassName().startsWith(WLMCommonLogger.class.getPackageName()))
          .findFirst()).ifPresent(f -> {
            record.setSourceClassName(f.getClassName());
            record.setSourceMethodName(f.getMethodName());
          });
    }
    logger.log(record);
  }

  @Override
  public void log(WLMLogLevel level, String msg)
  {
    write(level, msg, null);
  }

  @Override
  public void log(WLMLogLevel level, String msg, Throwable t)
  {
    write(level, msg, t);
  }

  @Override
  public void log(WLMLogLevel level, String msg, Object... params)
  {
    // The level is checked first so that MessageFormat runs only for records that will be written.
    if (isLoggable(level))
      write(level, MessageFormat.format(msg, params), null);
  }

  @Override
  public boolean isLoggable(WLMLogLevel level)
  {
    return getJavaLogger().isLoggable(level.getLevel());
  }

  @Override
  public void entering(String sourceClass, String sourceMethod)
  {
    // Entry and exit are traced at FINER as "ENTRY Class.method" and "RETURN Class.method".
    write(WLMLogLevel.FINER, "ENTRY " + sourceClass + "." + sourceMethod, null);
  }

  @Override
  public void exiting(String sourceClass, String sourceMethod)
  {
    write(WLMLogLevel.FINER, "RETURN " + sourceClass + "." + sourceMethod, null);
  }
}
