package oracle.cluster.gridhome.apis.actions.workingcopy;

/**
 * Parameters of the working copy add API for the Standalone case.
 */
public interface AddWorkingCopyStandaloneParams extends AddWorkingCopyParams
{
}
