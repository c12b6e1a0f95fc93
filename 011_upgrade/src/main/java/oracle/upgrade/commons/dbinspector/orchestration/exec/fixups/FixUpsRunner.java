/*
 * Runs fixup tasks in two phases: non-serial ones on a fixed-size pool, then serial ones on a
 * single-thread executor in ascending weight order. setup must run first; it splits the input,
 * registers per-container counts with the progress holder, logs the plan and resets the shared
 * latch and job counter. The latches from setParallelLatch and setSerialLatch must be set before
 * execute whenever a phase has fixups, since it resets and awaits them. Futures from both phases
 * go into one list, which is then scanned for runtime errors grouped by container name. stopNow
 * sets a flag checked around the phases.
 */
package oracle.upgrade.commons.dbinspector.orchestration.exec.fixups;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import oracle.upgrade.commons.dbinspector.tools.FixUpTrigger;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.FixupResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.WLatch;
import oracle.upgrade.commons.processes.Stoppable;

public class FixUpsRunner implements Stoppable 
{

  private final UpgLogger logger;
  private final JobProgress progress;
  private final WLatch latch;
  private final AtomicLong totalJobs;
  private final UpgradeConfig uc;

  /**
   * Read by execute and by both phase methods; once it is set, no later phase starts.
   */
  protected boolean stopNow = false;
  /**
   * Holds whichever pool the current phase created, so stopNow shuts down the one in use.
   */
  protected ExecutorService executor = null;
  private final List<FixUpTrigger> parallelFixUps = new ArrayList<>();
  private final List<FixUpTrigger> serialFixUps = new ArrayList<>();

  private final Language lang = Language.getInstance();

  /**
   * Maps each container name to the names of fixups that ended in a runtime error. It is cleared
   * at the start of each evaluation and handed out as is by getFixupsWithRuntimeErrors.
   */
  private final Map<String, List<String>> fixupsWithRuntimeErrors = new ConcurrentHashMap<>();

  private WLatch pFxLatch = null;
  private WLatch sFxLatch = null;

  public FixUpsRunner(UpgradeConfig uc, JobProgress progress, WLatch latch, AtomicLong totalJobs, UpgLogger logger) 
  {
    this.logger = logger;
    this.progress = progress;
    this.latch = latch;
    this.totalJobs = totalJobs;
    this.uc = uc;
  }

  /**
   * Splits the given fixups into parallel and serial groups and prepares
   * the progress, latch and job counters for them
   * 
   * @param fixUpsToRun fixups to run
   */
  public void setup(List<FixUpTrigger> fixUpsToRun) 
  {

    // Each call appends to the existing groups, so calling setup twice adds the same fixups again.
    parallelFixUps.addAll(getParallelFixups(fixUpsToRun));
    serialFixUps.addAll(getSerialFixups(fixUpsToRun));
    if (progress != null)
    {
      // prepare progress holder for fix-ups
      Map<String, Integer> fixupNumbers = new HashMap<>();
      // Parallel and serial fixups are counted into the same map, per container.
      getFixupNumber(fixupNumbers, parallelFixUps);
      getFixupNumber(fixupNumbers, serialFixUps);
      progress.initFixups(fixupNumbers);
    }
    
    final StringBuilder sb = new StringBuilder(System.lineSeparator());

    if (parallelFixUps.size() > 0) 
    {
      sb.append("[PARALLEL]").append(System.lineSeparator());
      for (FixUpTrigger ft :parallelFixUps) 
        sb.append(ft.toString()).append(System.lineSeparator());
      
    }

    if (serialFixUps.size() > 0) 
    {
      sb.append("[SERIAL]").append(System.lineSeparator());
      for (FixUpTrigger ft : serialFixUps) 
        sb.append(ft.toString()).append(System.lineSeparator());
      
    }

    if (fixUpsToRun.size() > 0) 
      logger.info(lang.entxt("NFUE_MSG_1", sb.toString()));
     else 
      logger.info(lang.entxt("NFUE_MSG_2"));
    

    // Both are set to the total count of all fixups, while each phase uses its own latch sized to
    // its own group.
    latch.reset(fixUpsToRun.size());
    totalJobs.set(fixUpsToRun.size());
  }

  /**
   * Walks the futures in submission order. A FixupResult flagged as a runtime error and a task
   * that threw are both recorded by container name, and other results are ignored.
   */
  private void evaluateFixUpsExecution(List<Future<FixupResult>> fixUpsExecutionResults) throws InterruptedException 
  {
    this.fixupsWithRuntimeErrors.clear();
    for (int i = 0; i < fixUpsExecutionResults.size(); i++) 
    {
      Future<FixupResult> fx = fixUpsExecutionResults.get(i);
      try 
      {
        final FixupResult fixupResult = fx.get();
        if (fixupResult.isRuntimeError())
        {
          final String conName = fixupResult.getConName();
          if (!this.fixupsWithRuntimeErrors.containsKey(conName)) fixupsWithRuntimeErrors.put(conName, new ArrayList<>());
          this.fixupsWithRuntimeErrors.get(conName).add(fixupResult.getCheckName());
        }
      } 
      catch (ExecutionException e) 
      {
        // A fixup that threw is logged and added to the error map. The results hold the parallel
        // fixups first, then the serial ones.
        logger.warn(e.getMessage(), e);
        // Example: with 3 parallel and 2 serial fixups, i = 4 maps to serialFixUps.get(1). This
        // mapping holds because evaluation runs only when no stop skipped a phase.
        final FixUpTrigger ft =
            i < parallelFixUps.size() ? parallelFixUps.get(i) : serialFixUps.get(i - parallelFixUps.size());
        fixupsWithRuntimeErrors.computeIfAbsent(ft.getConName(), k -> new ArrayList<>()).add(ft.getCheckName());
      }
    }
  }

  private void executeParallelFixUps(int magicNumber, List<Future<FixupResult>> fixUpsExecutionResults)
      throws InterruptedException 
  {
    // Checking the flag here keeps a stop requested before this call from starting the pool.
    if (parallelFixUps.size() == 0 || stopNow) return;
      

    pFxLatch.reset(parallelFixUps.size());

    executor = Executors.newFixedThreadPool(magicNumber, Utilities.threadPoolFactory(uc.getSID()
            .toLowerCase() + "-puifx"));

    logger.info(lang.entxt("DBUI_FIXUPS_PARALLEL", parallelFixUps.size(),magicNumber));

    for (FixUpTrigger check : parallelFixUps) 
      fixUpsExecutionResults.add(executor.submit(check));

    try 
    {
      pFxLatch.await();
    } 
    finally 
    {
      // shutdown, not shutdownNow: no new tasks are accepted, but already submitted ones may still
      // finish after the wait returns.
      executor.shutdown();
    }
  }

  private void executeSerialFixUps(List<Future<FixupResult>> fixUpsExecutionResults) throws InterruptedException 
  {
    if (serialFixUps.size() == 0 || stopNow) 
      return;

    sFxLatch.reset(serialFixUps.size());
    // A single worker runs the serial fixups one after another, in the weight order set by
    // getSerialFixups.
    executor =
        Executors.newSingleThreadExecutor(Utilities.threadPoolFactory(uc.getSID()
            .toLowerCase() + "-suifx"));
    logger.info(lang.entxt("DBUI_FIXUPS_SERIAL", serialFixUps.size()));

    for ( FixUpTrigger fixUpTrigger : serialFixUps) 
      fixUpsExecutionResults.add(executor.submit(fixUpTrigger));
    

    try 
    {
      sFxLatch.await();
    } 
    finally 
    {
      executor.shutdown();
    }
  }

  /**
   * run fixups by concurrent pool
   *
   * @param magicNumber size of the parallel pool
   * @throws InterruptedException if interrupted while waiting for the fixups
   */
  public void execute(int magicNumber) throws InterruptedException 
  {
    if (parallelFixUps.size() == 0 && serialFixUps.size() == 0) 
    {
      // there is no fix-ups to run
      logger.info(lang.entxt("DBUI_RUNPREFIXUPS_0JOBS", uc.getSID()));
      return;
    }

    if (stopNow) return;
         
    final List<Future<FixupResult>> fixUpsExecutionResults = new ArrayList<>();

    executeParallelFixUps(magicNumber, fixUpsExecutionResults);
    executeSerialFixUps(fixUpsExecutionResults);

    // A stop during either phase skips the evaluation, leaving totalJobs and the error map as they
    // were.
    if (stopNow) return;
      

    totalJobs.set(0);

    evaluateFixUpsExecution(fixUpsExecutionResults);
  }

  @Override
  public final void stopNow() 
  {
    stopNow = true;
    if (this.executor != null) 
    {
      this.executor.shutdownNow();
      logger.info(lang.entxt("DBUI_DETAIL1", executor.isShutdown()));
      logger.info(lang.entxt("DBUI_DETAIL2", executor.isTerminated()));
    }
  }

  public final void setParallelLatch(WLatch pFxLatch) 
  {
    this.pFxLatch = pFxLatch;
  }

  public final void setSerialLatch(WLatch sFxLatch) 
  {
    this.sFxLatch = sFxLatch;
  }

  /**
   * Returns the live map, which the next evaluation clears and refills.
   */
  public final Map<String, List<String>> getFixupsWithRuntimeErrors() 
  {
    return this.fixupsWithRuntimeErrors;
  }

  private List<FixUpTrigger> getParallelFixups(List<FixUpTrigger> allFixUps) 
  {
    List<FixUpTrigger> parallelFixUPs = new ArrayList<>();
    for ( FixUpTrigger fx : allFixUps) 
    
        if (!fx.isSerialFixUp()) 
        
          parallelFixUPs.add(fx);
         
    
    return parallelFixUPs;
  }

  private List<FixUpTrigger> getSerialFixups(List<FixUpTrigger> allFixUps) 
  {
    List<FixUpTrigger> serialFixUps = new ArrayList<>();
    for (FixUpTrigger fx : allFixUps) 
    
      if (fx.isSerialFixUp())
        serialFixUps.add(fx);
      
    
    // List.sort is stable, so equal weights keep their input order; for example, weights 5, 1, 5
    // become 1, 5, 5 with the two 5s in their original order.
    serialFixUps.sort(Comparator.comparingInt(FixUpTrigger::getWeight));

    return serialFixUps;
  }

  /**
   * Counts fixups per container name into ret, on top of any counts already there; for example,
   * names C1, C1, C2 add {C1=2, C2=1}. A null map is ignored.
   */
  private void getFixupNumber(Map<String, Integer> ret, List<FixUpTrigger> fixupTriggerList)
  {
    if (ret == null) return;
    for (FixUpTrigger fixup : fixupTriggerList)
    {
      String conName = fixup.getConName();
      if (ret.containsKey(conName))
      {
        int value = ret.get(conName) + 1;
        ret.put(conName, value);
      }
      else
      {
        ret.put(conName, 1);
      }
    }
  }
}
