/*
 * Carries one error message text, tagged with the cycle it belongs to, as a dispersion fact.
 */
package oracle.wlm.dispersion.rules.data;

import oracle.wlm.servercommon.datacollection.CycleId;

public class DispersionErrorMsg extends DispersionFact {
	private final String m_message;

	public DispersionErrorMsg(CycleId cycleId, String message) {
		super(cycleId);
		m_message = message;
	}

	public String getMessage() {
		return m_message;
	}

}
