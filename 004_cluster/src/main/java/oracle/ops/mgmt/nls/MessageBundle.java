package oracle.ops.mgmt.nls;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.ops.mgmt.nls.MessageBundleList.FacilityList;

/**
 * Texts of one message facility. A message id is either a number within the facility ("1100") or
 * a qualified id "<facility>-<number>" as the ...MsgID interfaces define them ("PrCt-1001"). With
 * the prefix, a text reads "PRCT-1001: ...".
 */
public class MessageBundle
{
  private final FacilityList m_facility;
  private final ResourceBundle m_bundle;

  private MessageBundle(FacilityList facility)
  {
    m_facility = facility;
    m_bundle = ResourceBundle.getBundle(facility.getBundleName());
  }

  public static MessageBundle getMessageBundle(String facility)
  {
    return getMessageBundle(FacilityList.valueOf(facility));
  }

  public static MessageBundle getMessageBundle(FacilityList facility)
  {
    return new MessageBundle(facility);
  }

  public String getMessage(String msgId, boolean withPrefix, Object... args)
  {
    String number = msgId.substring(msgId.indexOf('-') + 1);
    String text = MessageFormat.format(m_bundle.getString(number), args);
    if (!withPrefix)
      return text;
    return m_facility.name().toUpperCase() + "-" + number + ": " + text;
  }

  /**
   * The prefixed text of a qualified message id, or null for a null id.
   */
  public static String getMessage(String qualifiedId, Object... args)
  {
    if (qualifiedId == null)
      return null;
    String facility = qualifiedId.substring(0, qualifiedId.indexOf('-'));
    return getMessageBundle(facility).getMessage(qualifiedId, true, args);
  }
}
