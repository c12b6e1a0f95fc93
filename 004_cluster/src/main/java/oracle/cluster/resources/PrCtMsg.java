package oracle.cluster.resources;

import java.util.ListResourceBundle;

/**
 * English texts of the PrCt messages, keyed by message number.
 */
public class PrCtMsg extends ListResourceBundle
{
  private static final Object[][] contents = {
    { "1000", "Unexpected internal error: {0}" },
    { "1001", "Command \"{0}\" failed on node \"{1}\"." },
    { "1002", "Command \"{0}\" finished with warnings." },
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
