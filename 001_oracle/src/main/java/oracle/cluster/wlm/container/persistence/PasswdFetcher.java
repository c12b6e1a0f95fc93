package oracle.cluster.wlm.container.persistence;

import oracle.wlm.servercommon.exceptions.WLMException;

/**
 * Gives the password WLM logs into a managed database with.
 */
public interface PasswdFetcher
{
  public String getDBPassword(String dbUniqueName) throws WLMException;
}
