package oracle.cluster.impl.gridhome.apis.actions;

/**
 * Marks the parameter beans of the provisioning API that carry the Notify parameters.
 */
public interface NotifyParams
{
}
