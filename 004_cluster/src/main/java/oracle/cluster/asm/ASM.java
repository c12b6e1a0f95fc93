package oracle.cluster.asm;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;

/**
 * The storage manager (ASM) of the cluster, registered as a cluster resource.
 */
public class ASM
{
  private final CRSResource m_resource;

  public ASM(CRSResource resource)
  {
    m_resource = resource;
  }

  public CRSResource crsResource()
  {
    return m_resource;
  }

  /**
   * REMOTE when the resource's attribute PRESENCE is "remote", else LOCAL.
   */
  public ASMPresence getPresence() throws ASMException
  {
    try
    {
      return "remote".equalsIgnoreCase(m_resource.fetchAttributes().get("PRESENCE"))
        ? ASMPresence.REMOTE : ASMPresence.LOCAL;
    }
    catch (CRSException e)
    {
      throw new ASMException(e);
    }
  }
}
