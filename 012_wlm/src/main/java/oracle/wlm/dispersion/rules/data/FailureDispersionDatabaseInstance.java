/*
 * Records the result for one database instance on a failing machine: either the machine it moves
 * to or, when built by ofUndispersed, no target. isUndispersed compares the target with the EMPTY
 * marker, and setTargetMachineId can change the target after construction.
 */
package oracle.wlm.dispersion.rules.data;

import oracle.wlm.servercommon.datacollection.CycleId;

public class FailureDispersionDatabaseInstance extends DispersionFact {

	/**
	 * Stands for "no target"; any instance whose target equals it counts as undispersed.
	 */
	private static final String EMPTY = "";

	private final String m_failingMachineId;

	private final String m_databaseId;

	private final String m_dbInstId;

	private String m_targetMachineId;

	public FailureDispersionDatabaseInstance(CycleId cycleId,
											 String failingMachineId,
	                                         String databaseId,
											 String dbInstId,
	                                         String targetMachineId) {
		super(cycleId);
		m_failingMachineId = failingMachineId;
		m_databaseId = databaseId;
		m_dbInstId = dbInstId;
		m_targetMachineId = targetMachineId;
	}

	/**
	 * Builds an instance fact with no target; the evaluated machine becomes the failing machine
	 * id.
	 */
	public static FailureDispersionDatabaseInstance ofUndispersed (CycleId cycleId,
	                                                               String evaluatedMachineId,
	                                                               String databaseId,
	                                                               String dbInstId) {
		return  new FailureDispersionDatabaseInstance(cycleId, evaluatedMachineId, databaseId, dbInstId, EMPTY);
	}


	public String getFailingMachineId() {
		return m_failingMachineId;
	}

	public String getDatabaseId() {
		return m_databaseId;
	}

	public String getDbInstId() {
		return m_dbInstId;
	}

	public void setTargetMachineId(String targetMachineId) {
		m_targetMachineId = targetMachineId;

	}

	public String getTargetMachineId() {
		return  m_targetMachineId;
	}

	/**
	 * Only an exact match with EMPTY counts as undispersed; a null target counts as dispersed.
	 */
	public boolean isUndispersed () {
		return  EMPTY.equals(m_targetMachineId);
	}

	public boolean isDispersed() {
		return !isUndispersed();
	}
}
