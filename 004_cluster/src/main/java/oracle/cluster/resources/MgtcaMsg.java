package oracle.cluster.resources;

import java.util.ListResourceBundle;

/**
 * English texts of the messages of the management database tools (Mgtca), keyed by message number.
 */
public class MgtcaMsg extends ListResourceBundle
{
  private static final Object[][] contents = {
    { "1219", "The management database datafile location could not be read from the cluster registry." },
    { "1234", "The management database storage type does not match the one in the cluster registry." },
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
