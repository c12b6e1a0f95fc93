/*
 * Stand-in for the map server library's OMSException: the checked error its callers declare.
 */
package oracle.mapviewer.share;

public class OMSException extends Exception
{
  public OMSException(String msg)
  {
    super(msg);
  }
}
