/*
 * Constants naming the PrCn messages; each value is "PrCn-" plus the key of its text in PrCnMsg,
 * and facility holds that prefix without the dash.
 */
package oracle.cluster.resources;

/**
 * Message ids of the cluster resource model facility (PrCn); the texts are in PrCnMsg.
 */
public interface PrCnMsgID
{
  String facility = "PrCn";

  String MODEL_EMPTY_NULL_PARAMETER = "PrCn-1001";
  String MODEL_NETWORK_CONFIG_ERR   = "PrCn-1002";
  String MODEL_VIP_CONFIG_ERR       = "PrCn-1003";
  String INVALID_FILE               = "PrCn-1004";
  String RESOURCE_EXISTS            = "PrCn-1010";
  String RESOURCE_NOT_FOUND         = "PrCn-1011";
  String RESOURCE_RUNNING           = "PrCn-1012";
  /**
   * Text 1013 takes the crsctl subcommand that failed as its one argument.
   */
  String CRS_COMMAND_FAILED         = "PrCn-1013";
  String INVALID_VIP                = "PrCn-1020";
  String INVALID_NETMASK            = "PrCn-1021";
  String VIP_NOT_FOUND              = "PrCn-1022";
  String SCAN_NAME_NOT_FOUND        = "PrCn-1023";
  String OCR_READ_FAILED            = "PrCn-1030";
  String OCR_KEY_INVALID            = "PrCn-1031";
}
