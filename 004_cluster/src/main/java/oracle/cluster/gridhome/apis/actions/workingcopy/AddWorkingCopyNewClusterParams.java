package oracle.cluster.gridhome.apis.actions.workingcopy;

/**
 * Parameters of the working copy add API for the NewCluster case.
 */
public interface AddWorkingCopyNewClusterParams extends AddWorkingCopyParams
{
}
