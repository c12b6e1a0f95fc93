package oracle.gridhome.common;

/**
 * Constants shared by the provisioning server's tools.
 */
public interface GHConstants
{
  /** Directory for files that are staged on a node on their way elsewhere */
  String TMP_DIR = "/tmp";
}
