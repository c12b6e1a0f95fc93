package oracle.wlm.dispersion.rules;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import oracle.wlm.dispersion.rules.data.DispersionErrorMsg;
import oracle.wlm.dispersion.rules.data.DispersionInput;
import oracle.wlm.dispersion.rules.data.DispersionOutput;
import oracle.wlm.dispersion.rules.data.FailureDispersionDatabaseInstance;
import oracle.wlm.dispersion.rules.data.FailureDispersionMachine;
import oracle.wlm.dispersion.rules.data.InitialDispersionMachine;
import oracle.wlm.dispersion.sensor.data.DatabaseCandidateServer;
import oracle.wlm.dispersion.sensor.data.DatabaseInstance;
import oracle.wlm.dispersion.sensor.data.Machine;
import oracle.wlm.dispersion.sensor.data.RawDatabaseInstMetrics;
import oracle.wlm.dispersion.sensor.data.RawMachineMetrics;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;

/**
 * The dispersion rule set, called by the rules session.
 */
public final class DispersionRules
{
  private DispersionRules() { }

  /**
   * Fills the output from the input. A machine's load is its CPU use as a fraction (0 to 1; 0
   * when not collected); an instance adds its CPU use, a percentage, as a fraction. Without machine
   * data (a GIMR connection error) the output holds only the errors. Otherwise machines are put
   * in order of load, least loaded first; then, for each machine taken as failing, each instance
   * of a dispersion database on it goes to the least loaded candidate server of its database that
   * runs no instance of it, counting what was already moved there; an instance with no such
   * server stays undispersed.
   */
  public static void runDispersion(DispersionInput input, DispersionOutput output)
  {
    CycleId cycleId = output.getCycleId();
    List<SensorCollectionError> dataSourceErrors = input.getCollectionErrors().stream()
        .filter(SensorCollectionError::isDataSourceError).collect(Collectors.toList());
    if (!dataSourceErrors.isEmpty())
    {
      for (SensorCollectionError sce : dataSourceErrors)
      {
        output.addFailureDataSource(sce);
        output.addErrorMsg(new DispersionErrorMsg(cycleId, "No machine data from "
            + sce.getEndPoint() + ": " + sce.getErrorMsg()));
      }
      output.setState(DispersionOutput.State.INPUT_ERROR);
      return;
    }
    output.setState(DispersionOutput.State.INPUT_OK);

    Map<String, Double> load = new HashMap<>();
    for (Machine m : input.getMachines())
      load.put(m.getMachineId(), input.getMetricsOfMachine(m.getMachineId())
          .map(RawMachineMetrics::getCpuUtil).orElse(0.0));
    List<String> order = load.keySet().stream()
        .sorted(Comparator.comparing((Function<String, Double>) load::get)
            .thenComparing(Function.identity()))
        .collect(Collectors.toList());
    for (int i = 0; i < order.size(); i++)
      output.addInitialDispersionMachine(new InitialDispersionMachine(cycleId, order.get(i), i + 1));
    output.setState(DispersionOutput.State.INITIAL_DISP_DONE);

    for (String failing : order)
    {
      Map<String, Double> projected = new HashMap<>(load);
      Map<String, Double> targets = new TreeMap<>();
      Map<String, Set<String>> movedTo = new HashMap<>();
      List<DatabaseInstance> instances = input.getDbInstancesOnMachine(failing).stream()
          .filter(di -> input.getDatabase(di.getDatabaseId()).isPresent())
          .sorted(Comparator.comparing(DatabaseInstance::getDbInstId)).collect(Collectors.toList());
      for (DatabaseInstance di : instances)
      {
        String db = di.getDatabaseId();
        Set<String> running = input.getDbInstancesOfDatabase(db).stream()
            .map(DatabaseInstance::getMachineId).collect(Collectors.toSet());
        running.addAll(movedTo.getOrDefault(db, new HashSet<>()));
        Optional<String> target = input.getDatabaseCandidateServers(db).stream()
            .map(DatabaseCandidateServer::getMachineId)
            .filter(s -> load.containsKey(s) && !running.contains(s))
            .min(Comparator.comparing((Function<String, Double>) projected::get)
                .thenComparing(Function.identity()));
        if (target.isPresent())
        {
          double instLoad = input.getMetricsOfDbInstance(di.getDbInstId())
              .map(RawDatabaseInstMetrics::getCpuUtil).orElse(0.0) / 100.0;
          projected.merge(target.get(), instLoad, Double::sum);
          movedTo.computeIfAbsent(db, k -> new HashSet<>()).add(target.get());
          targets.put(target.get(), Math.min(1.0, projected.get(target.get())));
          output.addFailureDispersionDatabaseInstance(new FailureDispersionDatabaseInstance(
              cycleId, failing, db, di.getDbInstId(), target.get()));
        }
        else
        {
          output.addFailureDispersionDatabaseInstance(
              FailureDispersionDatabaseInstance.ofUndispersed(cycleId, failing, db, di.getDbInstId()));
        }
      }
      targets.forEach((t, cpu) -> output.addFailureDispersionMachine(
          new FailureDispersionMachine(cycleId, failing, t, cpu)));
    }
    output.setState(DispersionOutput.State.FAIL_DISP_DONE);
  }
}
