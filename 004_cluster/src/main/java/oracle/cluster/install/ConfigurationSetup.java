package oracle.cluster.install;

/**
 * Settings of how the software is configured on the nodes.
 */
public class ConfigurationSetup
{
  /**
   * How root work is done on a node: as root, through sudo, or through an authentication plug-in.
   */
  public enum ConfigMethod
  {
    ROOT, SUDO, PLUGIN
  }
}
