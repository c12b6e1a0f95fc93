package oracle.gridhome.repository18;

import oracle.gridhome.resources.PrGrMsgID;

/**
 * Interface for setters of UserAction object.
 */
public interface UserAction extends UserActionGetter
{
  /**
   * Sets UserActionName of this UserAction.
   */
  public void setUserActionName (String userActionName)
                                             throws UserActionException;

  /**
   * Sets actionScript of this UserAction.
   */
  public void setActionScript (String actionScript)
                                             throws UserActionException;

  /**
   * Sets actionFile of this UserAction
   */
  public void setActionFile (String actionFile)
                                             throws UserActionException;

  /**
   * Sets PreOrPost of this UserAction.
   */
  public void setPreOrPost (boolean preOrPost)
                                             throws UserActionException;

  /**
   * Sets OpType of this UserAction.
   */
  public void setOpType (UserActionOperationType opType)
                                             throws UserActionException;

  /**
   * Sets OnError of this UserAction.
   */
  public void setOnError (OnError onError)
                                             throws UserActionException;

  /**
   * Sets RunScope of this UserAction.
   */
  public void setRunScope (RunScope runScope)
                                             throws UserActionException;

  /**
   * Returns string representation of this UserAction.
   */
  public String toString();

  /**
   * This enum specifies the type of scope defined for UserAction.
   * ALLNODES    -> script is run on all nodes of a cluster.
   * ONENODE     -> script is run on only one of the nodes of cluster.
   * ALLNODESONRHPS   -> if the site is GHS, then run on all GHC sites.
   * FIRSTNODEONRHPS  -> if the site is GHS, then run on first GHC site.
   * LASTNODEONRHPS   -> if the site is GHS, then run on last GHC site.
   * AUTO        -> calculate the runscope based on the UserAction type.
   */
  public enum RunScope
  {
    /**
     * Each string equals the constant's name, so toString() and name() agree here, unlike
     * SiteType, where NORHP prints as "NoRHP".
     */
    ALLNODES("ALLNODES"),
    ONENODE("ONENODE"),
    ALLNODESONRHPS ("ALLNODESONRHPS"),
    FIRSTNODEONRHPS ("FIRSTNODEONRHPS"),
    LASTNODEONRHPS ("LASTNODEONRHPS"),
    AUTO("AUTO");

    /**
     * This text is used by both toString() and getEnumMember(), so changing it changes what is
     * printed and what is accepted.
     */
    private String m_runScope;

    /**
     * Initializes this enumerated member with given runScope
     */
    private RunScope (String runScope)
    {
      m_runScope = runScope;
    }

    /**
     * Returns the string form of runScope
     */
    public String toString()
      { return m_runScope; }

    /**
     * Returns the RunScope associated with given string
     */
    public static RunScope getEnumMember (String runScope)
                                               throws UserActionException
    {
      for (RunScope scope : RunScope.values())
      {
        // Case is ignored, so "firstnodeonrhps" gives FIRSTNODEONRHPS. A null or unknown string
        // matches nothing and falls through to the exception.
        if (scope.m_runScope.equalsIgnoreCase (runScope))
        { return scope; }
      }
      // Only the rejected string goes into the message; the accepted values are not listed, unlike
      // SiteType.getEnumMember.
      throw new UserActionException (PrGrMsgID.INVALID_RUNSCOPE,
                                     runScope);
    }
  }

  /**
   * This enum specifies the behavior of UserAction on an error.
   * ABORT     -> the further operation is aborted
   * CONTINUE  -> the further operation is continued
   */
  public enum OnError
  {
    ABORT("ABORT"),
    CONTINUE("CONTINUE");

    private String m_onError;

    /**
     * Initializes this enumerated member with given onError
     */
    private OnError (String onError)
    {
      m_onError = onError;
    }

    /**
     * Returns the string form of onError action
     */
    public String toString()
      { return m_onError; }

    /**
     * Returns the OnError associated with given string
     */
    public static OnError getEnumMember (String onError)
                                               throws UserActionException
    {
      for (OnError err : OnError.values())
      {
        // This is the same case-insensitive lookup as in RunScope: "continue" gives CONTINUE, and
        // null or any other text reaches the exception below.
        if (err.m_onError.equalsIgnoreCase (onError))
        { return err; }
      }
      throw new UserActionException (PrGrMsgID.INVALID_ONERROR, onError);
    }
  }
}
