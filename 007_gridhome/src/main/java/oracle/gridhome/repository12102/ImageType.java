package oracle.gridhome.repository12102;

/**
 * The kinds of image (release 12.1.0.2 repository).
 */
public enum ImageType
{
  SOFTWARE, ORACLEDBSOFTWARE, ORACLEGISOFTWARE
}
