package oracle.cluster.wlm.container.persistence;

/**
 * A policy set as kept in stable storage.
 */
public class PolicySetHelper
{
  private final String m_policySet;

  public PolicySetHelper(String policySet)
  {
    m_policySet = policySet;
  }

  public String getPolicySetFormattedString()
  {
    return m_policySet;
  }
}
