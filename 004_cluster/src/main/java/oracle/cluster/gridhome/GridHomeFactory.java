package oracle.cluster.gridhome;

/**
 * Entry point of the provisioning software.
 */
public class GridHomeFactory
{
  /**
   * The role the provisioning software runs in: a provisioning server, a client of one, or a
   * library called through its API.
   */
  public enum RHPMode
  {
    SERVER, CLIENT, API
  }
}
