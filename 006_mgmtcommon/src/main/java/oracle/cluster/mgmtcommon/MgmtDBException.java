package oracle.cluster.mgmtcommon;

import oracle.cluster.common.CommonBaseException;
import oracle.ops.mgmt.nls.MessageBundleList;

/**
 * A failure of a management database operation, raised with a message number of a facility.
 */
public class MgmtDBException extends CommonBaseException
{
	public MgmtDBException(String msgNumber, MessageBundleList.FacilityList facility)
	{
		super(facility.name() + "-" + msgNumber);
	}
}
