/*
 * Collects the result of one dispersion run for a cluster: a state, error messages, data source
 * failures, the ranked initial servers and, for each failing machine, the target machines and
 * instance placements. Values are kept in class-keyed lists that are created on first use, in the
 * same way as the input snapshot, and the getters read from those lists. getFailureDispersionMap
 * regroups the instance placements by failing machine and database. toDSL, which toString also
 * uses, prints either the errors or the placements as a builder script.
 */
package oracle.wlm.dispersion.rules.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.dispersion.util.DSLHelper;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 *
 *  The object that represents the desired state of the cluster after the dispersion
 *  engine has finished analyzing the inputs.
 *
 **/
public final class DispersionOutput {

	/**
	 * setState accepts any value at any time; nothing here enforces an order between these states.
	 */
	public static enum State {NEW, INPUT_ERROR, INPUT_OK, INITIAL_DISP_DONE, FAIL_DISP_DONE }

	private final String m_clusterName ;
	private final CycleId m_cycleId;
	private State m_state;
	/**
	 * A getter call creates an empty list for its class, and getFailureDispersionInstances,
	 * getFailureDispersionMachines and getFailureDataSource return the stored lists themselves.
	 */
	private Map<Class<? extends SensorValue>, List<? extends SensorValue>> m_sensorValues;

	public DispersionOutput (String clusterName, CycleId cycleId) {
		m_clusterName = clusterName;
		m_cycleId = cycleId;
		m_state = State.NEW;
		m_sensorValues = new HashMap<>();
	}

	/**
	 * Takes its cycle id from CycleId.now() instead of a given id.
	 */
	public DispersionOutput(String clusterName) {
		this (clusterName, CycleId.now());
	}

	private <T extends SensorValue>  List<T> getSensorsListOf ( Class<T> type ) {
		return (List<T>) m_sensorValues.computeIfAbsent(type, x -> new ArrayList<T>());
	}

	private <T extends SensorValue> void  add(Class<T> type, T value) {
		getSensorsListOf(type).add(value);
	}

	public void setState(State state) {
		m_state = state;
	}

	public void addErrorMsg(DispersionErrorMsg errorMsg) {
		add(DispersionErrorMsg.class, errorMsg);
	}

	public void addInitialDispersionMachine(InitialDispersionMachine initialDispersionMachine) {
		add(InitialDispersionMachine.class, initialDispersionMachine);
	}

	public void addFailureDispersionDatabaseInstance(FailureDispersionDatabaseInstance failureDispersionDatabaseInstance) {
		add(FailureDispersionDatabaseInstance.class, failureDispersionDatabaseInstance);
	}

	public void addFailureDispersionMachine(FailureDispersionMachine failureDispersionMachine) {
		add(FailureDispersionMachine.class, failureDispersionMachine);
	}

	public void addFailureDataSource(SensorCollectionError dataSourceFailure) {
		add(SensorCollectionError.class, dataSourceFailure);
	}

	public CycleId getCycleId() {
		return m_cycleId;
	}

	public String getClusterName() {
		return m_clusterName;
	}

	public State getState() {
		return m_state;
	}

	public List<String> getErrorMsgs() {
		return getSensorsListOf(DispersionErrorMsg.class).stream()
				.map(DispersionErrorMsg::getMessage).collect(Collectors.toList());
	}

	/**
	 * True once any error message fact has been added; data source failures do not count here.
	 */
	public boolean hasErrors() {
		return !getSensorsListOf(DispersionErrorMsg.class).isEmpty();
	}

	/**
	 * Orders servers by their order number, ascending, and keeps insertion order for ties; for
	 * example, "a" with order 2 followed by "b" with order 1 gives ["b", "a"].
	 */
	public List<String> getInitialDispersionServers() {
		return  getSensorsListOf(InitialDispersionMachine.class).stream()
			.sorted(Comparator.comparingInt(InitialDispersionMachine::getOrder))
				.map(InitialDispersionMachine::getMachineId).collect(Collectors.toList());
	}

	public List<FailureDispersionDatabaseInstance> getFailureDispersionInstances() {
	   return getSensorsListOf(FailureDispersionDatabaseInstance.class);
	}

	/**
	 *
	 *  Structure:
	 *      Outer Map:  Key =  failing-machine-id
	 *                  Value = Map
	 *      Inner Map: Key = database-id
	 *                 Value = target-machine-id
	 *
	 * @return the map that reflects the dispersed database-instance placements for each failing machine.
	 */
	public Map<String, Map<String,String>> getFailureDispersionMap() {

		// Undispersed instances also enter the map, with their no-target value as the target.
		// Example: instances of database "d" failing on "m1", added with targets "m2" and then
		// "m3", give {"m1": {"d": "m3"}}.
		Map<String, Map<String, String>> perServerFailurePlacement = new HashMap<>();

		for (FailureDispersionDatabaseInstance fdi : getFailureDispersionInstances() ) {
			perServerFailurePlacement.computeIfAbsent(
					fdi.getFailingMachineId(), ignoredServer -> new HashMap<>())
						.put(fdi.getDatabaseId(), fdi.getTargetMachineId()); // overwrites to keep a single entry per database
		}

		return perServerFailurePlacement;
	}

	public List<FailureDispersionMachine> getFailureDispersionMachines() {
		return getSensorsListOf(FailureDispersionMachine.class);
	}

	public List<SensorCollectionError> getFailureDataSource() {
		return getSensorsListOf(SensorCollectionError.class);
	}

	public String toDSL() {
		DSLHelper dsl = new DSLHelper();
		dsl.printL0("DispersionOutputBuilder dob =  new DispersionOutputBuilder({0}, {1});",
								dsl.dq(m_clusterName), dsl.dq(getCycleId().format()));

		// The emit line ends both the error form and the placement form of the script.
		String emit = "DispersionOutput do = dob.emit();";

		List<String> errorMsgs = getErrorMsgs();
		List<SensorCollectionError> dsErrors = getFailureDataSource();
		// When any error message or data source failure exists, only those and the emit line are
		// printed; initial servers and placements are not written even if present.
		if (!errorMsgs.isEmpty() || !dsErrors.isEmpty()) {
			errorMsgs.forEach (msg -> dsl.printL0("dob.errorMsg({0});", dsl.dq(msg) )) ;
			dsErrors.forEach(sce -> dsl.printL0("dob.dataSourceError({0});",  dsl.dq(sce.toString())));
			dsl.printL0(emit);
			return dsl.toString();
		}

		List<String> initialDispServers = getInitialDispersionServers();
		dsl.printL0("dob.initial({0});", dsl.names(initialDispServers));

		List<FailureDispersionMachine> fdmList = getSensorsListOf(FailureDispersionMachine.class);
		List<FailureDispersionDatabaseInstance> fddiList = getSensorsListOf(FailureDispersionDatabaseInstance.class);

		// Each initial dispersion server is treated as a failed server, in alphabetical order;
		// failure facts whose failing machine is not among the initial servers never reach the
		// script.
		List<String> failedServers = initialDispServers.stream().sorted().collect(Collectors.toList());

		for (String failedServer : failedServers) {
			dsl.printL0("dob.failedServer({0});", dsl.dq(failedServer));

			// Undispersed instances of this failing server are listed first, sorted by database id
			// and then by instance id.
			fddiList.stream()
					.filter(fddi -> fddi.getFailingMachineId().equals(failedServer))
					.filter(fddi -> fddi.isUndispersed())
					.sorted(Comparator.comparing(FailureDispersionDatabaseInstance::getDatabaseId)
							.thenComparing(FailureDispersionDatabaseInstance::getDbInstId))
					.forEachOrdered(sdf -> dsl.printL2("dob.undispersed({0}, {1});", dsl.dq(sdf.getDatabaseId()), dsl.dq(sdf.getDbInstId())));

			// Target machines for this failing server are sorted by machine id, and each is
			// printed with its CPU value.
			List<FailureDispersionMachine> affectedServers = fdmList.stream()
					.filter(fdm -> fdm.getFailingMachineId().equals(failedServer))
					.sorted(Comparator.comparing(FailureDispersionMachine::getMachineId))
					.collect(Collectors.toList());

			for (FailureDispersionMachine fdm : affectedServers) {
				dsl.printL1("dob.target({0}, {1});", dsl.dq(fdm.getMachineId()), dsl.fn(fdm.getCpuUtil()));
				// Only dispersed instances placed on this target are printed under it, so a
				// dispersed instance whose target has no matching machine fact is left out.
				fddiList.stream()
						.filter(fddi -> fddi.getFailingMachineId().equals(failedServer))
						.filter(fddi -> fddi.getTargetMachineId().equals(fdm.getMachineId()))
						.filter(fddi -> fddi.isDispersed())
						.sorted(Comparator.comparing(FailureDispersionDatabaseInstance::getDatabaseId)
								.thenComparing(FailureDispersionDatabaseInstance::getDbInstId))
						.forEachOrdered(sdf -> dsl.printL2("dob.disperse({0}, {1});", dsl.dq(sdf.getDatabaseId()), dsl.dq(sdf.getDbInstId())));

			}

		}

		dsl.printL0(emit);
		return dsl.toString();

	}

	/**
	 * Logging an output or concatenating it into a string yields the builder script.
	 */
	@Override
	public String toString() {
		return toDSL();
	}
}
