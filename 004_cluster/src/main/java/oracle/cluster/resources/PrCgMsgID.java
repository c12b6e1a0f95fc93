/*
 * Constants naming the PrCg messages; each id is the facility name, a dash, and the key of its
 * text in PrCgMsg.
 */
package oracle.cluster.resources;

/**
 * Message ids of the command-line client facility (PrCg); the texts are in PrCgMsg.
 */
public interface PrCgMsgID
{
  String facility = "PrCg";

  String UNEXPECTED_INTERNAL_ERROR = "PrCg-1000";
  String INVALID_OPTION            = "PrCg-1001";
  String MISSING_MANDATORY_OPTION  = "PrCg-1002";
  String INVALID_VERSION           = "PrCg-1003";
  /**
   * Text 1004 takes two arguments: first the rejected value, then the kind of value that was
   * expected.
   */
  String INVALID_ENUM_VALUE        = "PrCg-1004";
  String EXPORT_PURPOSE            = "PrCg-1010";
  String EXPORT_USAGE              = "PrCg-1011";
  String EXPFILE_OPT               = "PrCg-1012";
  String IMPORT_PURPOSE            = "PrCg-1013";
  String IMPORT_USAGE              = "PrCg-1014";
  String IMPFILE_OPTION            = "PrCg-1015";
  String UPG_PURPOSE               = "PrCg-1016";
  String UPG_USAGE                 = "PrCg-1017";
  String FROMVER_OPTION            = "PrCg-1018";
}
