package oracle.cluster.gridhome.apis.actions.workingcopy;

/**
 * Parameters of the working copy add API for the SwOnly case.
 */
public interface AddWorkingCopySwOnlyParams extends AddWorkingCopyParams
{
}
