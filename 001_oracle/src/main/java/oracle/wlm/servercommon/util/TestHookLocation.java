package oracle.wlm.servercommon.util;

/**
 * The places in the code where a test hook is invoked.
 */
public enum TestHookLocation
{
  /** DBWLM startService begins; the source is the DBWLM instance. */
  DBWLMStartUp_1,
  /** DBWLM built its rules engine, the argument, before registering it. */
  DBWLMStartUp_2,
  /** The history archive got an out-of-space error from the management database. */
  GIMROutOfSpaceError,
  /** The management database's history cleanup returned success. */
  GIMRCleanupReturnsSuccess
}
