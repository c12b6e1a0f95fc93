package oracle.gridhome.repository12102;

/**
 * The state of an image (release 12.1.0.2 repository).
 */
public enum ImageState
{
  PUBLISHED, DRAFT, RESTRICTED
}
