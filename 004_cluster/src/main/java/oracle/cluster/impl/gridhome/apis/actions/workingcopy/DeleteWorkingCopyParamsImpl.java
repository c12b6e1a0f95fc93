package oracle.cluster.impl.gridhome.apis.actions.workingcopy;

import oracle.cluster.gridhome.apis.actions.workingcopy.DeleteWorkingCopyParams;

/**
 * The parameter bean of the working copy delete API, as Jackson builds it from a request.
 */
public class DeleteWorkingCopyParamsImpl implements DeleteWorkingCopyParams
{
}
