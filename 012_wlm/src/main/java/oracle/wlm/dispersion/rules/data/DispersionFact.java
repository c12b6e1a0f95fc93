/*
 * Base for dispersion facts: it stores the cycle id given at construction and returns it as the
 * sensor value's cycle id.
 */
package oracle.wlm.dispersion.rules.data;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

public abstract class DispersionFact implements SensorValue {

	private final CycleId m_cycleId;

	public DispersionFact(CycleId cycleId) {
		m_cycleId = cycleId;
	}

	@Override
	public CycleId getCycleId() {
		return m_cycleId;
	}
}
