package oracle.cluster.gridhome;

import oracle.cluster.resources.PrCgMsgID;

/**
 * Preferences of the provisioning software in this process: the mode it runs in (system property
 * oracle.rhp.mode, SERVER unless set) and, in API mode, the checkpoint directory that holds the
 * helper files (system property oracle.rhp.checkpointdir).
 */
public class RHPPref
{
  private final GridHomeFactory.RHPMode m_mode;
  private final String m_checkpointDir;

  private RHPPref(GridHomeFactory.RHPMode mode, String checkpointDir)
  {
    m_mode = mode;
    m_checkpointDir = checkpointDir;
  }

  public static RHPPref getInstance() throws GridHomeException
  {
    String mode = System.getProperty("oracle.rhp.mode", GridHomeFactory.RHPMode.SERVER.name());
    try
    {
      return new RHPPref(GridHomeFactory.RHPMode.valueOf(mode),
                         System.getProperty("oracle.rhp.checkpointdir"));
    }
    catch (IllegalArgumentException e)
    {
      throw new GridHomeException(PrCgMsgID.INVALID_OPTION, mode);
    }
  }

  public GridHomeFactory.RHPMode getRHPMode()
  {
    return m_mode;
  }

  public String getCheckpointDir()
  {
    return m_checkpointDir;
  }
}
