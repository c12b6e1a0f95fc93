package oracle.wlm.dbwlm.servicemgmt;

/**
 * The database instances running for the MPA module.
 */
public class MPARunningInstances
{
}
