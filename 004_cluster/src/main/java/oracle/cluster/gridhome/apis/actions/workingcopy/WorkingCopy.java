package oracle.cluster.gridhome.apis.actions.workingcopy;

/**
 * A working copy, as the working copy query API returns it.
 */
public interface WorkingCopy
{
}
