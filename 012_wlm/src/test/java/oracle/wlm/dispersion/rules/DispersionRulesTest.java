/*
 * Feeds a hand-built DispersionInput of three machines and one two-instance database through a
 * RulesEngineSession that calls runDispersion, and checks the DispersionOutput it fills: state,
 * initial server order, failure map and DSL replay text. A second case adds collection errors and
 * expects an output that carries only errors. run() asserts the input and an empty output as
 * facts, and the rule function writes its result into that output object in place.
 */
package oracle.wlm.dispersion.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.wlm.dispersion.Cluster;
import oracle.wlm.dispersion.rules.data.DispersionInput;
import oracle.wlm.dispersion.rules.data.DispersionOutput;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollector.EndPointType;
import oracle.wlm.dispersion.sensor.data.Database;
import oracle.wlm.dispersion.sensor.data.DatabaseCandidateServer;
import oracle.wlm.dispersion.sensor.data.DatabaseInstance;
import oracle.wlm.dispersion.sensor.data.Machine;
import oracle.wlm.dispersion.sensor.data.RawDatabaseInstMetrics;
import oracle.wlm.dispersion.sensor.data.RawMachineMetrics;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.rulessupport.RulesDebugCtl;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.rulesengine.RulesEngineSession;

/**
 * runDispersion through the rules session, and the replay text of its input and output.
 */
class DispersionRulesTest
{
  /**
   * One cycle id stamps every fact, so all of them belong to the same collection cycle.
   */
  private static final CycleId CYCLE = CycleId.parse("2024-01-01T10:00:00Z");

  /**
   * Machines n1 (50% busy), n2 (10%), n3 (30%); orcl runs orcl_1 (40%) on n1 and orcl_2 (10%)
   * on n2 and may run on all three.
   */
  private static DispersionInput input()
  {
    DispersionInput in = new DispersionInput("clus1", CYCLE);
    // Loads by index: n1 0.5, n2 0.1 and n3 0.3; each machine is also a candidate server of orcl.
    double[] load = { 0.5, 0.1, 0.3 };
    for (int i = 0; i < 3; i++)
    {
      in.addMachine(new Machine(CYCLE, "n" + (i + 1)));
      in.addRawMachineMetrics(new RawMachineMetrics(CYCLE, "n" + (i + 1), load[i]));
      in.addDbCandidateServer(new DatabaseCandidateServer(CYCLE, "orcl", "n" + (i + 1)));
    }
    in.addDatabase(new Database(CYCLE, "orcl"));
    in.addDatabaseInstance(new DatabaseInstance(CYCLE, "orcl", "orcl_1", "n1"));
    in.addDatabaseInstance(new DatabaseInstance(CYCLE, "orcl", "orcl_2", "n2"));
    in.addRawDbInstMetrics(new RawDatabaseInstMetrics(CYCLE, "orcl_1", 40.0));
    in.addRawDbInstMetrics(new RawDatabaseInstMetrics(CYCLE, "orcl_2", 10.0));
    return in;
  }

  private static DispersionOutput run(DispersionInput in)
  {
    // The session takes the rule set class from this context's configuration under the ruleset
    // key, and the debug control reads the same configuration.
    RulesEngineSession session = new RulesEngineSession(Cluster.context(),
        new RulesDebugCtl(Cluster.context().getInitialConfig()));
    session.init();
    DispersionOutput out = new DispersionOutput(in.getClusterName(), in.getCycleId());
    // callFunctionWrapper fills each runDispersion parameter with the first asserted fact of its
    // type, so both the input and the output must be asserted.
    session.assertFact(in);
    session.assertFact(out);
    session.logInputFacts(0, Calendar.getInstance());
    session.callFunctionWrapper("runDispersion");
    // The output stays usable after reset, because reset only clears the session's fact list.
    session.reset();
    return out;
  }

  @Test
  void placesLeastLoadedFirstAndMovesInstancesOfFailingMachines()
  {
    DispersionOutput out = run(input());
    assertEquals(DispersionOutput.State.FAIL_DISP_DONE, out.getState());
    assertFalse(out.hasErrors());
    // Least loaded first: n2 at 0.1, n3 at 0.3, n1 at 0.5.
    assertEquals(Arrays.asList("n2", "n3", "n1"), out.getInitialDispersionServers());
    Map<String, Map<String, String>> failure = out.getFailureDispersionMap();
    // If n1 or n2 fails, orcl goes to n3, the only candidate without an instance; n3 runs no
    // instance, so it has no entry.
    assertEquals(Map.of("orcl", "n3"), failure.get("n1"));
    assertEquals(Map.of("orcl", "n3"), failure.get("n2"));
    assertFalse(failure.containsKey("n3"));
    String dsl = out.toDSL();
    assertTrue(dsl.contains("dob.initial(\"n2\", \"n3\", \"n1\");"), dsl);
    assertTrue(dsl.contains("dob.target(\"n3\", 0.4);"), dsl);
    assertTrue(dsl.contains("dob.disperse(\"orcl\", \"orcl_2\");"), dsl);
  }

  @Test
  void gimrConnectionErrorGivesOnlyErrors()
  {
    DispersionInput in = input();
    // With a GIMR connection error, alongside a DB credentials error, the output must hold only
    // errors: INPUT_ERROR and an empty initial list.
    in.addCollectionError(new SensorCollectionError(CYCLE, EndPointType.GIMR, "clus1",
        SensorCollectionError.ErrorType.CONNECTION, 12514, "down"));
    in.addCollectionError(new SensorCollectionError(CYCLE, EndPointType.DB, "orcl_2",
        SensorCollectionError.ErrorType.CREDENTIALS, 1017, "bad"));
    DispersionOutput out = run(in);
    assertEquals(DispersionOutput.State.INPUT_ERROR, out.getState());
    assertTrue(out.hasErrors());
    assertTrue(out.getInitialDispersionServers().isEmpty());
    String dsl = out.toDSL();
    // Each error shows up in the output DSL as a dataSourceError carrying the error's toString
    // text.
    assertTrue(dsl.contains("dob.dataSourceError(\"SensorCollectionError[endpointType=GIMR, endPoint=clus1,"
        + " errorType=CONNECTION, errorNumber=12514, errorMessage=down]\");"), dsl);
    // The input DSL lists errors first, then each machine with its load and its instances indented
    // below it, then the databases with their candidate servers, and ends with the emit line;
    // lines are joined with the platform separator.
    assertTrue(in.toDSL().endsWith(String.join(System.lineSeparator(),
        "    dib.gimrError(\"clus1\", ErrorType.CONNECTION, 12514, \"down\");",
        "    dib.dbError(\"orcl_2\", ErrorType.CREDENTIALS, 1017, \"bad\");",
        "    dib.machine(\"n1\", 0.5);",
        "        dib.instance(\"orcl\", \"orcl_1\", 40.0);",
        "    dib.machine(\"n2\", 0.1);",
        "        dib.instance(\"orcl\", \"orcl_2\", 10.0);",
        "    dib.machine(\"n3\", 0.3);",
        "    dib.database(\"orcl\");",
        "        dib.candidateServers(\"n1\", \"n2\", \"n3\");",
        "    DispersionInput di = dib.emit();")), in.toDSL());
  }
}
