/*
 * Holds one cycle's cluster snapshot as lists of sensor values keyed by their class, filled
 * through the add methods and read back through getters and id lookups. All storage goes through
 * getSensorsListOf, which creates a list for a class the first time that class is asked for.
 * Getters therefore never return null, and the lists they return are the stored ones, not copies.
 * Lookups scan those lists and match ids with equals. toDSL walks the same lists in sorted order
 * to print a builder script that would rebuild the snapshot, and logFact uses that script as the
 * logged form.
 */
package oracle.wlm.dispersion.rules.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import oracle.wlm.dispersion.sensor.collectors.DispersionCollector;
import oracle.wlm.dispersion.sensor.data.Database;
import oracle.wlm.dispersion.sensor.data.DatabaseCandidateServer;
import oracle.wlm.dispersion.sensor.data.DatabaseInstance;
import oracle.wlm.dispersion.sensor.data.Machine;
import oracle.wlm.dispersion.sensor.data.RawDatabaseInstMetrics;
import oracle.wlm.dispersion.sensor.data.RawMachineMetrics;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.dispersion.util.DSLHelper;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;
import oracle.wlm.servercommon.log.LoggableFact;

/**
 *
 *
 *  The object that encapsulates the *current* snapshot of the state of a cluster
 *  as understood by WLM.  This includes the cluster members, the
 *  databases, their candidate servers, the database instances, collection errors,
 *  and the current raw performance metrics that essentially describe load on the cluster.
 **/


public final class DispersionInput implements LoggableFact {

	private final String m_clusterName;
	private final CycleId m_cycleId;
	/**
	 * The key is the exact class passed to add, so a subclass instance added through addMachine is
	 * still stored under Machine.class.
	 */
	private Map<Class<? extends SensorValue>, List<? extends SensorValue>> m_sensorValues;

	public DispersionInput(String clusterName, CycleId cycleId) {
		m_clusterName = clusterName;
		m_cycleId = cycleId;
		m_sensorValues = new HashMap<>();
	}

	/**
	 * Creates and stores an empty list the first time a type is requested, so even a read such as
	 * getMachines adds a key; the unchecked cast holds because add only stores values of type T
	 * under key T.
	 */
	private <T extends SensorValue>  List<T> getSensorsListOf ( Class<T> type ) {
		return (List<T>) m_sensorValues.computeIfAbsent(type, x -> new ArrayList<T>());
	}

	private <T extends SensorValue> void add (Class<T> type, T value) {
		getSensorsListOf(type).add(value);
	}

	/**
	 * Returns the first match in insertion order, so when two values share an id the later one is
	 * never found.
	 */
	private <T extends SensorValue> Optional<T> getElement(List<T> list, Predicate<T> predicate) {
		return list.stream().filter(predicate).findFirst();
	}

	/**
	 * Collects every match into a new list, so changing the result does not touch the stored list.
	 */
	private <T extends SensorValue> List<T> getElements(List<T> list, Predicate<T> predicate) {
		return list.stream().filter(predicate).collect(Collectors.toList());
	}


	public void addDatabase(Database database) {
		add(Database.class, database);
	}

	/**
	 * Appends in list order; values added earlier are kept, and nothing is replaced or
	 * de-duplicated.
	 */
	public void addDatabasesList(List<Database> irps) {
		irps.forEach(this::addDatabase);
	}

	public void addDbCandidateServer (DatabaseCandidateServer dbCandidateServer) {
		add(DatabaseCandidateServer.class, dbCandidateServer);
	}

	public void addDbCandidateServersList (List<DatabaseCandidateServer> dcservers) {
		dcservers.forEach(this::addDbCandidateServer);
	}

	public void addDatabaseInstance(DatabaseInstance dbInst) {
		add(DatabaseInstance.class, dbInst);
	}

	public void addDatabaseInstancesList(List<DatabaseInstance> dbInsts) {
		dbInsts.forEach(this::addDatabaseInstance);
	}

	public void addRawDbInstMetrics(RawDatabaseInstMetrics dbInstMetrics) {
		add (RawDatabaseInstMetrics.class, dbInstMetrics);
	}

	public void addRawDbInstMetricsList(List<RawDatabaseInstMetrics> dbInstMetrics) {
		dbInstMetrics.forEach(this::addRawDbInstMetrics);
	}

	public void addMachine(Machine machine) {
		add(Machine.class, machine);
	}

	public void addMachinesList(List<Machine> machines) {
		machines.forEach(this::addMachine);
	}

	public void addRawMachineMetrics(RawMachineMetrics machineMetrics) {
		add(RawMachineMetrics.class, machineMetrics);
	}

	public void addRawMachineMetricsList(List<RawMachineMetrics> machineMetrics) {
		machineMetrics.forEach(this::addRawMachineMetrics);
	}

	public void addCollectionError(SensorCollectionError error) {
		add(SensorCollectionError.class, error);
	}

	public void addCollectionErrors(List<SensorCollectionError> errors) {
		errors.forEach(this::addCollectionError);
	}

	public CycleId getCycleId() {
		return m_cycleId;
	}

	public String getClusterName() {
		return m_clusterName;
	}

	/**
	 * Returns the stored list itself, so adding to it or clearing it changes this snapshot.
	 */
	public List<Machine> getMachines() {
		return getSensorsListOf(Machine.class);
	}

	/**
	 * Example: with machines "m1" and "m2" added, getMachine("m2") yields the second one and
	 * getMachine("m3") yields an empty Optional.
	 */
	public Optional<Machine> getMachine(String machineId) {
		return getElement (getMachines(), m -> m.getMachineId().equals(machineId));
	}

	public List<Database> getDatabases() {
		return getSensorsListOf(Database.class);
	}

	public Optional<Database> getDatabase(String dbId) {
		return getElement(getDatabases(), d -> d.getDatabaseId().equals(dbId));
	}

	public List<DatabaseCandidateServer> getDatabaseCandidateServers() {
		return getSensorsListOf(DatabaseCandidateServer.class);
	}

	/**
	 * Filters all candidate servers by database id; an unknown id gives an empty list rather than
	 * an error.
	 */
	public List<DatabaseCandidateServer> getDatabaseCandidateServers(String dbId) {
		return  getElements(getDatabaseCandidateServers(), dcs -> dcs.getDatabaseId().equals(dbId));
	}

	public List<DatabaseInstance> getDatabaseInstances() {
		return getSensorsListOf(DatabaseInstance.class);
	}

	public Optional<DatabaseInstance> getDatabaseInstance(String dbInstId) {
		return getElement(getDatabaseInstances(), di -> di.getDbInstId().equals(dbInstId));
	}

	public List<DatabaseInstance> getDbInstancesOfDatabase(String dbId) {
		return getElements (getDatabaseInstances(), di -> di.getDatabaseId().equals(dbId));
	}

	public List<DatabaseInstance> getDbInstancesOnMachine(String machineId) {
		return getElements (getDatabaseInstances(), di -> di.getMachineId().equals(machineId));
	}

	public List<RawMachineMetrics> getMachineMetrics() {
		return getSensorsListOf(RawMachineMetrics.class);
	}

	public Optional<RawMachineMetrics> getMetricsOfMachine(String machineId) {
		return getElement(getMachineMetrics(), rmm -> rmm.getMachineId().equals(machineId));
	}

	public List<RawDatabaseInstMetrics> getDbInstMetrics() {
		return getSensorsListOf(RawDatabaseInstMetrics.class);
	}

	public Optional<RawDatabaseInstMetrics> getMetricsOfDbInstance(String dbInstId) {
		return getElement(getDbInstMetrics(), rdm -> rdm.getDbInstId().equals(dbInstId));
	}

	public List<SensorCollectionError> getCollectionErrors() {
		return getSensorsListOf(SensorCollectionError.class);
	}

	public List<SensorCollectionError> getCollectionErrors(DispersionCollector.EndPointType endPointType) {
		return getElements (getCollectionErrors(), sce -> sce.getEndPointType().equals(endPointType));
	}

	/**
	 * Prints, in this order, the builder header, every collection error, each machine with its
	 * instances, each database with its candidate servers, and finally the emit line. Sorting by
	 * id makes the script the same for the same contents, whatever order the values were added in.
	 */
	public String toDSL() {

		DSLHelper dsl = new DSLHelper();
		dsl.printL0("DispersionInputBuilder dib = new DispersionInputBuilder({0}, {1});",
					dsl.dq(m_clusterName), dsl.dq(getCycleId().format()));

		List<SensorCollectionError> collectionErrors = getCollectionErrors();
		if (!collectionErrors.isEmpty()) {
			// Errors keep insertion order, unlike the machines and databases below, which are
			// sorted.
			for (SensorCollectionError sce : collectionErrors) {
				// Only the GIMR endpoint type maps to gimrError; every other type, null included,
				// is printed as dbError.
				String errorMethod = DispersionCollector.EndPointType.GIMR.equals(sce.getEndPointType()) ? "gimrError" : "dbError";
				dsl.printL0("dib.{0}({1}, {2}, {3}, {4});", errorMethod,
					 			dsl.dq(sce.getEndPoint()), "ErrorType." + sce.getErrorType(),
					 			dsl.fn(sce.getErrorNum()), dsl.dq(sce.getErrorMsg()));
			}
		}

		// Machines are sorted by id: machines added as "m2" and then "m1" are printed with "m1"
		// first.
		List<Machine> machines =
				getMachines().stream().sorted(Comparator.comparing(Machine::getMachineId)).collect(Collectors.toList());
			
		for (Machine machine : machines) {
			String machineId = machine.getMachineId();
			Optional<RawMachineMetrics> machMetrics = getMetricsOfMachine(machineId);
			// A machine without a metrics entry still gets a line, with NaN as its CPU value.
			double cpuUse = machMetrics.isPresent() ? machMetrics.get().getCpuUtil() : Double.NaN;
			dsl.printL0("dib.machine({0}, {1});", dsl.dq(machineId) , dsl.fn(cpuUse));

			// Instances are printed only under a machine that was added; an instance whose machine
			// id matches no machine is left out of the script.
			List<DatabaseInstance> instances = getDbInstancesOnMachine(machineId).stream()
					.sorted(Comparator.comparing(DatabaseInstance::getDbInstId)).collect(Collectors.toList());
			for (DatabaseInstance dbInst : instances) {
				String dbInstId = dbInst.getDbInstId();
				Optional<RawDatabaseInstMetrics> dbInstmetrics = getMetricsOfDbInstance(dbInstId);
				// The same NaN rule as for machines applies when an instance has no metrics entry.
				double cpuUtil = dbInstmetrics.isPresent() ? dbInstmetrics.get().getCpuUtil() : Double.NaN;
				dsl.printL1("dib.instance({0}, {1}, {2});",
							dsl.dq(dbInst.getDatabaseId()), dsl.dq(dbInstId), dsl.fn(cpuUtil));
			}

		}

		// Databases are sorted by id so that the output does not depend on the order of adds.
		List<Database> databases =
				getDatabases().stream().sorted(Comparator.comparing(Database::getDatabaseId)).collect(Collectors.toList());

		for (Database db : databases) {
			String dbId = db.getDatabaseId();
			dsl.printL0("dib.database({0});", dsl.dq(dbId));

			List<DatabaseCandidateServer> dcsList = getDatabaseCandidateServers(dbId);
			// Only candidate servers of a listed database are printed, as their machine ids sorted
			// alphabetically.
			List<String> candidateServerNames =
					dcsList.stream().map(dcs -> dcs.getMachineId()).sorted().collect(Collectors.toList());

			// A database with no candidate servers still gets its database line but no
			// candidateServers line.
			if (!candidateServerNames.isEmpty()) {
				dsl.printL1("dib.candidateServers({0});", dsl.names(candidateServerNames));
			}

		}

		dsl.printL0("DispersionInput di = dib.emit();");

		return dsl.toString();

	}



	/**
	 * The logged form of the snapshot is the same builder script that toDSL returns.
	 */
	@Override
	public  String logFact () {
		return toDSL();
	}

}
