package oracle.gridhome.repository12201;

/**
 * The kinds of image an image type is built on (release 12.2.0.1 repository).
 */
public enum BaseImageType
{
  SOFTWARE, ORACLEDBSOFTWARE, ORACLEGISOFTWARE
}
