package oracle.cluster.impl.gridhome.apis.actions;

/**
 * Marks the parameter beans of the provisioning API that carry the Schedule parameters.
 */
public interface ScheduleParams
{
}
