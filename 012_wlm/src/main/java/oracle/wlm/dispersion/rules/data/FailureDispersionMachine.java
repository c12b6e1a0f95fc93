/*
 * Records a machine chosen as a target for a failing machine's instances, together with the CPU
 * value printed next to it in the output script.
 */
package oracle.wlm.dispersion.rules.data;

import oracle.wlm.servercommon.datacollection.CycleId;

public class FailureDispersionMachine extends DispersionFact{

	private final String m_failingMachineId;
	private final String m_machineId;
	private final double m_cpuUtil;

	public FailureDispersionMachine(CycleId cycleId, String failingMachineId, String machineId, double cpuUtil) {
		super(cycleId);
		m_failingMachineId = failingMachineId;
		m_machineId = machineId;
		m_cpuUtil = cpuUtil;
	}

	public String getFailingMachineId() {
		return m_failingMachineId;
	}

	public String getMachineId() {
		return m_machineId;
	}

	public double getCpuUtil() {
		return m_cpuUtil;
	}
}
