/*
 * Supplies English texts for the repository messages through ListResourceBundle; each key is the
 * number after "PrGr-" in the ids of PrGrMsgID, and {n} marks the n-th argument.
 */
package oracle.gridhome.resources;

import java.util.ListResourceBundle;

/**
 * English texts of the PrGr messages, keyed by message number.
 */
public class PrGrMsg extends ListResourceBundle
{
  /**
   * In 1010 and 1090 the text places {1} before {0}, so the kind comes first and the name second
   * in the output; 1001 has no space after the colon because its {1} starts on a new line, as
   * UpgradeDriverTest shows with "failed:" then a line separator then "s2: ".
   */
  private static final Object[][] contents = {
    { "1001", "Upgrade of the {0} objects failed:{1}" },
    { "1002", "Repository version \"{0}\" cannot be upgraded." },
    { "1003", "The provisioning server is running; stop it before its repository is changed." },
    { "1004", "Export or import of the repository failed." },
    { "1005", "Setting up the data pump ..." },
    { "1006", "Exporting the repository ..." },
    { "1007", "Importing the repository ..." },
    { "1008", "Gathering information about the management database ..." },
    { "1010", "{1} \"{0}\" does not exist in the repository." },
    { "1011", "\"{0}\" already exists in the repository." },
    { "1012", "\"{0}\" is not a site type; the site types are {1}." },
    { "1013", "\"{0}\" is not a run scope of a user action." },
    { "1014", "\"{0}\" is not an error action of a user action." },
    { "1015", "The repository location is not set: set the system property {0} or the "
      + "environment variable {1}." },
    { "1090", "The stored {1} of \"{0}\" cannot be read." },
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
