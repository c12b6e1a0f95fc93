package oracle.cluster.impl.gridhome.apis.actions.database;

/**
 * Marks the parameter beans of the provisioning API that carry database names.
 */
public interface DBNamesParams
{
}
