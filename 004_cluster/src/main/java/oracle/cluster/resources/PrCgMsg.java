/*
 * English texts for the PrCg message ids, keyed by the number after "PrCg-"; ListResourceBundle
 * serves them by that key.
 */
package oracle.cluster.resources;

import java.util.ListResourceBundle;

/**
 * English texts of the PrCg messages, keyed by message number.
 */
public class PrCgMsg extends ListResourceBundle
{
  private static final Object[][] contents = {
    { "1000", "Unexpected internal error: {0}" },
    { "1001", "Option \"{0}\" is not valid." },
    { "1002", "Mandatory option \"{0}\" is missing." },
    { "1003", "\"{0}\" is not a valid version." },
    { "1004", "\"{0}\" is not a valid {1}." },
    { "1010", "Exports the repository schema to a dump file." },
    { "1011", "Usage: export '{'-expfile <file> | -crshome <home>'}'" },
    { "1012", "    -expfile <file>    absolute path of the dump file to write" },
    { "1013", "Imports the repository schema from a dump file." },
    { "1014", "Usage: import -impfile <file>" },
    { "1015", "    -impfile <file>    absolute path of the dump file to read" },
    { "1016", "Upgrades the repository from an earlier release." },
    { "1017", "Usage: '{'upgrade | upgradeSchema'}' -fromversion <version>" },
    { "1018", "    -fromversion <version>    release the repository is upgraded from: digits for "
      + "upgrade (12102, 12201, 18300), five dotted parts for upgradeSchema (12.2.0.1.0)" },
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
