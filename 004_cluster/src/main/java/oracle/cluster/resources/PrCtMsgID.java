package oracle.cluster.resources;

/**
 * Message ids of the command tool facility (PrCt); the texts are in PrCtMsg.
 */
public interface PrCtMsgID
{
  String facility = "PrCt";

  String UNEXPECTED_INTERNAL_ERROR = "PrCt-1000";
  String COMMAND_TOOL_FAIL         = "PrCt-1001";
  String COMMAND_TOOL_WARN         = "PrCt-1002";
}
