/*
 * Forwards runTask and setFreeRunning to the MPA module's component by casting it to
 * WLMSingleStep, so a test can step the cycle by hand or let it run on its schedule.
 */
package oracle.wlm.dbwlm.mpa;

import oracle.cluster.wlm.container.framework.WLMSingleStep;

/**
 * The MPA test service: steps the MPA module's cycle.
 */
public class MPATestServiceCommonImpl
{
  private final MPA m_MPA;

  public MPATestServiceCommonImpl(MPA mpa)
  {
    m_MPA = mpa;
  }

  public void runTask()
  {
    ((WLMSingleStep) m_MPA.getMPAModule().getWLMComponent()).runTask();
  }

  public void setFreeRunning()
  {
    ((WLMSingleStep) m_MPA.getMPAModule().getWLMComponent()).setFreeRunning();
  }
}
