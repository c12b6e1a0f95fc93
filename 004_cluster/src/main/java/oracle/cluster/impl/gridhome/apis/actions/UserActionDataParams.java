package oracle.cluster.impl.gridhome.apis.actions;

/**
 * Marks the parameter beans of the provisioning API that carry the UserActionData parameters.
 */
public interface UserActionDataParams
{
}
