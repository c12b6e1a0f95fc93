package oracle.gridhome.repository;

import java.util.regex.Pattern;

import oracle.ops.mgmt.nls.MessageBundle;

/**
 * Base of the repository's checked exceptions. The text is either a message id of a facility
 * with its arguments (for example PrGrMsgID.NO_SUCH_ENTITY) or plain text, such as the message of
 * an exception caught elsewhere. The message of the cause, when there is one, follows on the next
 * line, so the text of a failed tool stays visible.
 */
public class StoreException extends Exception
{
  private static final Pattern MSG_ID = Pattern.compile("Pr[A-Z][a-z]-[0-9]+");

  public StoreException(String idOrText, Object... args)
  {
    this(null, idOrText, args);
  }

  public StoreException(Throwable cause, String idOrText, Object... args)
  {
    super(text(idOrText, args, cause), cause);
  }

  private static String text(String idOrText, Object[] args, Throwable cause)
  {
    String msg = idOrText != null && MSG_ID.matcher(idOrText).matches()
      ? MessageBundle.getQualifiedMessage(idOrText, args) : idOrText;
    if (cause == null || cause.getMessage() == null)
      return msg;
    return msg + System.lineSeparator() + cause.getMessage();
  }
}
