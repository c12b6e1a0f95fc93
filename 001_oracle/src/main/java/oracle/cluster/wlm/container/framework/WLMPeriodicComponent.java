/*
 * Turns a subclass's runCycle into a scheduled task. Each activation creates a new scheduler and
 * schedules runCycle on it with a fixed delay. Deactivation shuts that scheduler down and waits
 * for it. assertStillOK reads the task's future to expose a failure. runTask and setFreeRunning
 * pass single-step control to the scheduler. activateTasks must come before deactivateTasks, since
 * m_scheduler is unset until then.
 */
package oracle.cluster.wlm.container.framework;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.dbruntime.DBRuntimeProperties;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.util.ExceptionHelper;
import oracle.wlm.servercommon.util.WLMScheduledThreadPoolExecutor;
import oracle.wlm.servercommon.util.WLMThread;

/**
 * A component whose one task, runCycle, runs every period seconds while it is active, or one step
 * at a time when the instance allows single stepping.
 */
public abstract class WLMPeriodicComponent extends WLMComponent implements WLMSingleStep
{
  /**
   * In seconds, multiplied by the WLM multiplier. With a multiplier of 2, deactivation waits up to
   * 120 seconds.
   */
  private static final int DEACTIVATE_TIMEOUT = 60;

  private final String m_name;
  private final int m_initialDelay;
  private final int m_period;
  private ScheduledExecutorService m_scheduler;
  private ScheduledFuture<?> m_cycle;

  public WLMPeriodicComponent(WLMMediator mediator, WLMInstanceContext ctxt, String name, int initialDelay,
      int period)
  {
    super(mediator, ctxt);
    m_name = name;
    m_initialDelay = initialDelay;
    m_period = period;
  }

  protected abstract void runCycle();

  @Override
  protected void activateTasks()
  {
    m_scheduler = new WLMScheduledThreadPoolExecutor(r -> new WLMThread(r, "DBWLM " + m_name,
        m_WLMInstanceContext.getLogger()), m_WLMInstanceContext, true, m_name);
    // With a fixed delay, each run starts period seconds after the previous one ends. If a run
    // throws, later runs are suppressed and the future completes with that exception;
    // assertStillOK reports it.
    m_cycle = m_scheduler.scheduleWithFixedDelay(this::runCycle, m_initialDelay, m_period, TimeUnit.SECONDS);
    m_WLMInstanceContext.getLogger().log(WLMLogger.WLMLogLevel.INFO, "The " + m_name + " cycle has been started");
  }

  @Override
  protected void deactivateTasks()
  {
    // After shutdown the scheduler takes no new tasks. awaitTermination then waits for a cycle
    // that is still running to end.
    m_scheduler.shutdown();
    try
    {
      if (!m_scheduler.awaitTermination(DEACTIVATE_TIMEOUT * DBRuntimeProperties.getWlmMultiplier(),
          TimeUnit.SECONDS))
        throw new WLMUncheckedInternalErrorException("Wlmd-2018", m_name);
    }
    catch (InterruptedException ie)
    {
      // The interrupt flag is restored before throwing, so callers up the stack still see the
      // interruption.
      Thread.currentThread().interrupt();
      throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
    }
    // Cleared so that runTask and setFreeRunning after deactivation do nothing; the next
    // activation builds a new scheduler.
    m_scheduler = null;
  }

  /**
   * Throws the failure runCycle ended with, once it ended.
   */
  @Override
  public void assertStillOK()
  {
    // Nothing is reported unless the mediator has marked this component ACTIVATED and the cycle
    // has ended. While the task is still scheduled, or once the component is deactivated, the
    // method returns quietly.
    if (m_Status != ComponentStatus.ACTIVATED || !m_cycle.isDone())
      return;
    try
    {
      m_cycle.get();
    }
    catch (ExecutionException ee)
    {
      // A cycle that threw has its original cause rethrown through launderThrowable. Any other
      // exception from get, such as the CancellationException of a cancelled future, is wrapped
      // with Wlmf-3016.
      throw ExceptionHelper.launderThrowable(ee.getCause());
    }
    catch (Exception e)
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016", e);
    }
  }

  @Override
  public void runTask()
  {
    // The DBWLM context created by DBWLMController passes false for single stepping, so this
    // throws there.
    if (!m_WLMInstanceContext.singleStepEnabled())
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    // The cast holds because activateTasks creates only a WLMScheduledThreadPoolExecutor.
    if (m_scheduler != null)
      ((WLMScheduledThreadPoolExecutor) m_scheduler).runTask();
  }

  @Override
  public void setFreeRunning()
  {
    if (!m_WLMInstanceContext.singleStepEnabled())
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    if (m_scheduler != null)
      ((WLMScheduledThreadPoolExecutor) m_scheduler).setFreeRunning();
  }
}
