/*
 * Supplies English texts for PrGo messages through ListResourceBundle, looked up by the bare
 * number without the facility prefix; {0} in a text is filled with the caller's first argument.
 */
package oracle.gridhome.resources;

import java.util.ListResourceBundle;

/**
 * English texts of the PrGo messages (provisioning operations), keyed by message number.
 */
public class PrGoMsg extends ListResourceBundle
{
  /**
   * Key 1698 is what the repository tool reports when an export file already exists, seen as
   * PRGO-1698 in UpgradeDriverTest.
   */
  private static final Object[][] contents = {
    { "1100", "The management database is not running." },
    { "1698", "File \"{0}\" already exists." },
    { "3002", "No response file was given." },
    { "3003", "Response file \"{0}\" does not exist." },
    { "3004", "Response file \"{0}\" is a directory." },
    { "3010", "Processing the response file ..." },
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
