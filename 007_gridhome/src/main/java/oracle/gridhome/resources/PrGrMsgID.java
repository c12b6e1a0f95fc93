/*
 * Names each repository message as "PrGr-" plus the number that keys its text in PrGrMsg, so
 * NO_SUCH_ENTITY, "PrGr-1010", resolves to key "1010"; tests see these ids printed in upper case,
 * as PRGR-1003.
 */
package oracle.gridhome.resources;

/**
 * Message ids of the repository facility (PrGr); the texts are in PrGrMsg.
 */
public interface PrGrMsgID
{
  /**
   * The facility equals the prefix before the dash of every id below.
   */
  String facility = "PrGr";

  String UPG_FAILED            = "PrGr-1001";
  String UPG_INVALID_VER       = "PrGr-1002";
  String UPG_RHPS_RUNNING      = "PrGr-1003";
  String EXP_IMP_FAILED        = "PrGr-1004";
  String DATAPMP_SETUP         = "PrGr-1005";
  String EXPORTING             = "PrGr-1006";
  String IMPORTING             = "PrGr-1007";
  String GATHERING_INFO        = "PrGr-1008";
  String NO_SUCH_ENTITY        = "PrGr-1010";
  String ENTITY_ALREADY_EXISTS = "PrGr-1011";
  String INVALID_SITE_TYPE     = "PrGr-1012";
  String INVALID_RUNSCOPE      = "PrGr-1013";
  String INVALID_ONERROR       = "PrGr-1014";
  String REPOS_NOT_CONFIGURED  = "PrGr-1015";
  String VALUE_UNREADABLE      = "PrGr-1090";
}
