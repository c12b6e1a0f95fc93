/*
 * English texts for the PrCn message ids, keyed by the number after "PrCn-". The groups of keys
 * cover configuration files, resources, VIP and SCAN addresses, and cluster registry keys.
 */
package oracle.cluster.resources;

import java.util.ListResourceBundle;

/**
 * English texts of the PrCn messages, keyed by message number.
 */
public class PrCnMsg extends ListResourceBundle
{
  /**
   * Argument order matters: in 1021 {0} is the netmask and {1} the VIP, and in 1001 {0} is the
   * parameter and {1} the file.
   */
  private static final Object[][] contents = {
    { "1001", "Parameter {0} is missing or empty in file {1}." },
    { "1002", "File {0} holds no valid {1} entry in NETWORKS." },
    { "1003", "File {0} holds a CRS_NODEVIPS entry that is not of the form address/netmask/interface." },
    { "1004", "File {0} is missing or cannot be accessed." },
    { "1010", "Resource {0} already exists." },
    { "1011", "No resource {0} is registered." },
    { "1012", "Resources {0} are already running." },
    { "1013", "crsctl {0} failed." },
    { "1020", "VIP address \"{0}\" is not valid." },
    { "1021", "Netmask {0} of VIP {1} is not valid." },
    { "1022", "VIP name {0} does not resolve to an address." },
    { "1023", "SCAN name {0} does not resolve to an address." },
    { "1030", "Cluster registry key {0} could not be read." },
    { "1031", "Cluster registry key {0} holds no valid value." },
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
