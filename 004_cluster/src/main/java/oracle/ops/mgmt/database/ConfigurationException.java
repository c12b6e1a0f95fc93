package oracle.ops.mgmt.database;

import oracle.cluster.common.CommonBaseException;

/**
 * A configuration value, such as a version string, is not valid.
 */
public class ConfigurationException extends CommonBaseException
{
  public ConfigurationException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ConfigurationException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ConfigurationException(Throwable cause)
  {
    super(cause);
  }
}
