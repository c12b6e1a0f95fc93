package oracle.gridhome.repository18;

/**
 * The kinds of image an image type is built on (release 18 repository).
 */
public enum BaseImageType
{
  SOFTWARE, ORACLEDBSOFTWARE, ORACLEGISOFTWARE
}
