/*
 * Runs a list of check tasks on a fixed-size thread pool, waits on a shared latch, then sorts the
 * outcomes. Execution errors, whether flagged in a ResultGear or thrown by a task, go into the
 * caller's error list and are appended to a failed-checks log. Unsuccessful results are grouped by
 * container name and returned, and successful ones are dropped. If stopNow cuts a run short,
 * execute returns an empty map and skips the evaluation.
 */
package oracle.upgrade.commons.dbinspector.orchestration.exec.checks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.dbinspector.tools.CheckTrigger;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.ResultGear;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.WLatch;

public class ChecksExecutor implements IChecksExecFactory 
{

  private final Language lang = Language.getInstance();

  private final UpgLogger logger;
  private final UpgradeConfig uc;


  /**
   * Thread count of the pool created in execute.
   */
  private final int magicNumber;
  private final List<CheckTrigger> listOfChecks;


  private final AtomicLong totalJobs;
  private final WLatch latch;
  /**
   * Shared with the caller; it is cleared and refilled on each completed run, but left untouched
   * when the run is stopped.
   */
  private final List<ResultGear> checksWithRuntimeErrors;
  private final String logsBase;
  private final String failedChecksLogName;
  /**
   * Set by stopNow and read by execute after the latch wait to decide whether to evaluate the
   * results.
   */
  private boolean stopNow = false;
  private ExecutorService executor = null;

   public ChecksExecutor(UpgLogger logger, UpgradeConfig uc, int magicNumber,
            List<CheckTrigger> listOfChecks, AtomicLong totalJobs, WLatch latch,
            List<ResultGear> checksWithRuntimeErrors, String logsBase, String failedChecksLogName) 
   {
    this.logger = logger;
    this.uc = uc;
    this.magicNumber = magicNumber;
    this.listOfChecks = listOfChecks;
    this.totalJobs = totalJobs;
    this.latch = latch;
    this.checksWithRuntimeErrors = checksWithRuntimeErrors;
    this.logsBase = logsBase;
    this.failedChecksLogName = failedChecksLogName;
  }

  
  @Override
  public Map<String, List<CheckResult>> execute() throws InterruptedException 
  {
    List<ResultGear> resultsBucket = new ArrayList<ResultGear>();
    List<Future<ResultGear>> results = new ArrayList<>();

    // A new pool is created on each call, with threads named from the lower-cased SID plus
    // "-puic".
    executor = Executors.newFixedThreadPool(magicNumber, Utilities.threadPoolFactory(uc.getSID()
            .toLowerCase() + "-puic"));

    logger.info(
        lang.entxt("DBUI_EXECUTION_RESUME",
            uc.getSID(),listOfChecks.size(),magicNumber), 
        lang.txt("DBUI_EXECUTION_RESUME",
            uc.getSID(),listOfChecks.size(),magicNumber));



    // Futures are added in the same order as listOfChecks, which lets the error path below map
    // index i back to its CheckTrigger.
    for (CheckTrigger check :listOfChecks) 
        results.add( executor.submit(check) );
    
    // The pool is shut down with shutdownNow whether the wait returns normally or is interrupted,
    // so any task still running is interrupted.
    try 
    {
          latch.await();
    } 
    finally 
    {
      executor.shutdownNow();
    }


    // A stop returns before the error list is cleared or the log is written, so both keep their
    // previous contents.
    if( stopNow) 
        return new HashMap<>();
    

    checksWithRuntimeErrors.clear();
    // ################################
    //     Evaluating execution
    // ################################
    for (int i = 0; i < results.size(); i++) 
    {
      Future<ResultGear> result = results.get(i);
      try 
      {
          ResultGear rg = result.get();
          // Execution errors are checked first, so a ResultGear flagged as an error never reaches
          // the returned results even if it is also unsuccessful.
          if( rg.isExecutionError()) 
          {
            checksWithRuntimeErrors.add(rg);
          } 
          else if (!rg.isSuccessful()) 
          {
            // ONLY bring NOT SUCCESSFULL checks
            resultsBucket.add(result.get());
          }
      } 
      catch (ExecutionException ee) 
      {
        // A check that threw is logged and listed with the execution errors.
        logger.error("Error running check", ee);
        checksWithRuntimeErrors.add(listOfChecks.get(i).executionError(ee.getCause()));
      }
    }


    reportChecksWithErrors(checksWithRuntimeErrors, failedChecksLogName);

    // The job counter is zeroed only on a run that was not stopped.
    totalJobs.set(0);
    return sortAndClassify(resultsBucket);
  }

  /**
   * Requests the Executor to stop
   */
  @Override
  public void stopNow() 
  {
    stopNow = true;
    if (executor != null) 
    {
      executor.shutdownNow();
      logger.info(lang.entxt("DBUI_DETAIL1", executor.isShutdown()));
      logger.info(lang.entxt("DBUI_DETAIL2", executor.isTerminated()));
    }
  }

  /**
   * Classifies the results written to the results bucket based on the
   * container name
   * 
   * @param unSortedResults Contains the results generated by the checks,
   *                        classification should be based on the container Name
   * @return a map, with all the CheckResults, classified by the container name
   *         it was executed on
   */
  private Map<String, List<CheckResult>> sortAndClassify(List<ResultGear> unSortedResults) 
  {
    Map<String, List<CheckResult>> classifiedResults = new HashMap<String, List<CheckResult>>();

    // Example: results with container names C1, C2, C1 give {C1=[first, third], C2=[second]}.
    // Within a container the input order is kept, while the key order of the HashMap is
    // unspecified.
    for( ResultGear crp :unSortedResults) 
    {
      if (!classifiedResults.containsKey(crp.getConName()))
        classifiedResults.put(crp.getConName(), new ArrayList<>());
      
      classifiedResults.get(crp.getConName()).add(crp.getResult());
    }
    return classifiedResults;
  }


  /**
   * Appends one "container,check" line per failed check, skipping lines already present in the
   * file, then appends a pointer to the matching detail logs. Each check is also logged as an
   * error, and an empty list writes nothing. I/O failures are logged and not rethrown.
   */
  private void reportChecksWithErrors(List<ResultGear> xxChecks, String failedChecksLog) 
  {
    if (xxChecks.size() == 0) return;
    File failedChecksFile = new File(failedChecksLog);
    List<String> fileList = new ArrayList<String>();
    if (failedChecksFile.exists()) 
    {
      fileList.addAll(Utilities.readFileToAry(failedChecksLog));
    }
    try (FileWriter fw = new FileWriter(failedChecksFile, true)) 
    {
      String conName, lineToWrite, errorMessage;

      for (ResultGear rg : xxChecks) 
      {
        CheckResult cr = rg.getResult();
        conName = rg.getConName();
        errorMessage = rg.getErrorMessage();

        String trace = lang.entxt("DBUI_XXCHECK", conName,cr.getCheckName(), cr.getSeverity(),errorMessage);

        logger.error(trace, trace);
         
        
        lineToWrite = conName + "," + cr.getCheckName();
        if (!fileList.contains(lineToWrite.trim())) 
        
          fw.write(lineToWrite + Constants.NEW_LINE);
         
      }
      // Example: a log path ending in failed_prechecks.log points to logsBase/prechecks_***.log,
      // and any other name points to postchecks_***.log. The pointer is appended on every call
      // that has errors.
      if (failedChecksLog.endsWith("failed_prechecks.log")) 
      
        fw.write(lang.entxt("DBUI_LOG_POINTER",
            "[" + this.logsBase + File.separator + "prechecks_***.log]") + Constants.NEW_LINE);
       
     else 
      
        fw.write(lang.entxt("DBUI_LOG_POINTER",
            "[" + this.logsBase + File.separator + "postchecks_***.log]") + Constants.NEW_LINE);
      
    } 
    catch (IOException e) 
    {
      logger.error(lang.entxt("CREATE_FILE_ERROR", failedChecksLog), e, lang.txt("CREATE_FILE_ERROR", failedChecksLog));
    }
  }

}
