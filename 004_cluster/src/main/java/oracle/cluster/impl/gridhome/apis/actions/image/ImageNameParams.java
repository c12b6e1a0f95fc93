package oracle.cluster.impl.gridhome.apis.actions.image;

/**
 * Marks the parameter beans of the provisioning API that carry an image name.
 */
public interface ImageNameParams
{
}
