package oracle.gridhome.repository18;

/**
 * The state of an image (release 18 repository).
 */
public enum ImageState
{
  PUBLISHED, DRAFT, RESTRICTED
}
