/*
 * Ranks one machine for initial dispersion; its order number, which must be at least one, sorts
 * the initial server list.
 */
package oracle.wlm.dispersion.rules.data;

import oracle.wlm.servercommon.datacollection.CycleId;

public class InitialDispersionMachine extends DispersionFact {

	private final String m_machineId;
	private final int m_order;

	public InitialDispersionMachine(CycleId cycleId, String machineId, int order) {
		super(cycleId);
		m_machineId = machineId;
		// A zero or negative order throws, with the rejected value as the message.
		if (order < 1)
			throw new IllegalArgumentException(String.valueOf(order));
		m_order = order;
	}

	public String getMachineId() {
		return m_machineId;
	}

	public int getOrder() {
		return m_order;
	}
}
