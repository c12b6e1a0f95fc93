package oracle.cluster.common;

import oracle.ops.mgmt.nls.MessageBundle;

/**
 * Base of the checked exceptions of the cluster libraries. The message is built from a message id
 * of one of the facilities (for example PrCtMsgID.COMMAND_TOOL_FAIL) and its arguments; the message
 * of the cause, when there is one, follows on the next line.
 */
public class CommonBaseException extends Exception
{
  public CommonBaseException(String msgId, Object... args)
  {
    this(msgId, null, args);
  }

  public CommonBaseException(String msgId, Throwable cause, Object... args)
  {
    super(text(MessageBundle.getMessage(msgId, args), cause), cause);
  }

  public CommonBaseException(Throwable cause)
  {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  private static String text(String msg, Throwable cause)
  {
    if (cause == null || cause.getMessage() == null)
      return msg;
    return msg + System.lineSeparator() + cause.getMessage();
  }
}
