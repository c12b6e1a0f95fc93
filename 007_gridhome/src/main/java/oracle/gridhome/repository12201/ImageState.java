package oracle.gridhome.repository12201;

/**
 * The state of an image (release 12.2.0.1 repository).
 */
public enum ImageState
{
  PUBLISHED, DRAFT, RESTRICTED
}
