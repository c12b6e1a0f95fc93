package oracle.gridhome.repository12201;

/**
 * A script run before or after an operation on the images of an image type (release 12.2.0.1
 * repository, read only).
 */
public interface UserAction extends UserActionGetter
{
  /**
   * The nodes the script runs on.
   */
  public enum RunScope
  {
    ALLNODES, ONENODE, ALLNODESONRHPS, FIRSTNODEONRHPS, LASTNODEONRHPS, AUTO
  }

  /**
   * What follows when the script fails.
   */
  public enum OnError
  {
    ABORT, CONTINUE
  }
}
