package oracle.wlm.servercommon.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;

/**
 * A one-thread scheduler that can single-step: when the creator allows it and the instance has
 * single stepping enabled, a periodic task is held instead of scheduled. runTask() then runs it
 * once in the calling thread, and setFreeRunning() schedules it as it was asked for.
 */
public class WLMScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor
{
  private final String m_id;
  private boolean m_holding;
  private Runnable m_heldTask;
  private ScheduledFuture<?> m_heldFuture;
  private long m_initialDelay;
  private long m_period;
  private TimeUnit m_unit;
  private boolean m_fixedRate;

  public WLMScheduledThreadPoolExecutor(ThreadFactory tf, WLMInstanceContext ctx, boolean singleStep,
                                        String id)
  {
    super(1, tf);
    m_id = id;
    m_holding = singleStep && ctx.singleStepEnabled();
    setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
  }

  private synchronized ScheduledFuture<?> hold(Runnable command, long initialDelay, long period,
                                               TimeUnit unit, boolean fixedRate)
  {
    m_heldTask = command;
    m_initialDelay = initialDelay;
    m_period = period;
    m_unit = unit;
    m_fixedRate = fixedRate;
    // A future that never fires, so the caller can hold and cancel it like any other.
    m_heldFuture = super.schedule(() -> { }, Long.MAX_VALUE, TimeUnit.NANOSECONDS);
    return m_heldFuture;
  }

  @Override
  public synchronized ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay,
                                                             long period, TimeUnit unit)
  {
    if (m_holding)
      return hold(command, initialDelay, period, unit, true);
    return super.scheduleAtFixedRate(command, initialDelay, period, unit);
  }

  @Override
  public synchronized ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay,
                                                                long delay, TimeUnit unit)
  {
    if (m_holding)
      return hold(command, initialDelay, delay, unit, false);
    return super.scheduleWithFixedDelay(command, initialDelay, delay, unit);
  }

  /**
   * Runs the held task once, in the calling thread.
   */
  public void runTask()
  {
    Runnable task;
    synchronized (this)
    {
      if (!m_holding || m_heldTask == null)
        throw new IllegalStateException(m_id + " has no held task");
      task = m_heldTask;
    }
    task.run();
  }

  /**
   * Schedules the held task as it was asked for and schedules every later task at once.
   */
  public synchronized void setFreeRunning()
  {
    m_holding = false;
    if (m_heldTask != null)
    {
      final Runnable task = m_heldTask;
      final ScheduledFuture<?> handle = m_heldFuture;
      // Ends the periodic run once the future handed to the caller has been cancelled.
      Runnable guarded = () -> { if (handle.isCancelled()) throw new CancellationException(); task.run(); };
      if (m_fixedRate)
        super.scheduleAtFixedRate(guarded, m_initialDelay, m_period, m_unit);
      else
        super.scheduleWithFixedDelay(guarded, m_initialDelay, m_period, m_unit);
      m_heldTask = null;
    }
  }
}
