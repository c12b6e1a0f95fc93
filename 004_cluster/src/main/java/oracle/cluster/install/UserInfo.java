package oracle.cluster.install;

/**
 * A user of a software installation, as the provisioning API passes it.
 */
public interface UserInfo
{
}
