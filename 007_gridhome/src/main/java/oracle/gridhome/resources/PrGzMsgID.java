/*
 * Names each migration message as "PrGz-" plus the number that keys its text in PrGzMsg, so
 * RSP_VALUE_NOT_SUP, "PrGz-1005", resolves to key "1005"; the ids appear upper-cased, as
 * PRGZ-1005, in the messages tests read.
 */
package oracle.gridhome.resources;

/**
 * Message ids of the database migration facility (PrGz); the texts are in PrGzMsg.
 */
public interface PrGzMsgID
{
  String facility = "PrGz";

  String PHASE_NOT_EXIST                = "PrGz-1001";
  String RSP_PARAM_EMPTY                = "PrGz-1002";
  String RSP_PARAM_NOT_SUP              = "PrGz-1003";
  String RSP_PROXY_EMPTY                = "PrGz-1004";
  String RSP_VALUE_NOT_SUP              = "PrGz-1005";
  String ZDM_DBUNIQUENAME_EQUALS_ERROR  = "PrGz-1006";
  String ZDM_NONCDBTOPDB_CDBNAME_EMPTY  = "PrGz-1007";
  String ZDM_NONCDBTOPDB_DUP_CDBNAME    = "PrGz-1008";
  String ZDM_TARGET_DBUNIQUENAME_EMPTY  = "PrGz-1009";
  String ZDM_ZDLRA_UNSUPPORTED          = "PrGz-1010";
}
