/*
 * Supplies English texts for the database migration messages through ListResourceBundle, keyed by
 * the number after "PrGz-" in the ids of PrGzMsgID, with {n} marking the n-th argument.
 */
package oracle.gridhome.resources;

import java.util.ListResourceBundle;

/**
 * English texts of the PrGz messages, keyed by message number.
 */
public class PrGzMsg extends ListResourceBundle
{
  /**
   * WorkflowTasksTest fills 1001 with "Method-null" for a null method, and ZDMInfoTest gets 1005
   * naming TGT_DATADG when its value lacks the leading plus; 1004 is the only text taking three
   * arguments.
   */
  private static final Object[][] contents = {
    { "1001", "Migration phase \"{0}\" does not exist." },
    { "1002", "Response file parameter {0} is missing or empty." },
    { "1003", "Response file parameter {0} is not supported with this migration method." },
    { "1004", "Response file parameters {0} and {1} in {2} must be given together." },
    { "1005", "The value of response file parameter {0} is not supported." },
    { "1006", "The target database unique name must differ from the source database name." },
    { "1007", "The name of the target container database for the conversion is missing." },
    { "1008", "The target container database name \"{0}\" must differ from the target "
      + "database unique name." },
    { "1009", "The target database unique name is missing." },
    { "1010", "Migration through a recovery appliance is not supported on platform {0}." },
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
