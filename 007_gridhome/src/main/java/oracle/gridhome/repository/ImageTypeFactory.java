/*
 * Builds, fetches and stores image types by name through the repository given to getInstance.
 * buildImageType never uses the repository, updateImageType passes a type to it, and
 * fetchImageType reads one back by the name it was built with.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds, fetches and stores the image types of a repository.
 */
public class ImageTypeFactory
{
  private final Repository m_repos;

  private ImageTypeFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static ImageTypeFactory getInstance(Repository repos) throws ImageTypeException
  {
    return new ImageTypeFactory(repos);
  }

  public ImageType buildImageType(String name) throws ImageTypeException
  {
    return EntityImpl.create(ImageType.class, name);
  }

  public ImageType fetchImageType(String name)
    throws EntityNotExistsException, ImageTypeException, RepositoryException
  {
    // Declares EntityNotExistsException for a name with no stored type. The cast throws
    // ClassCastException if the repository returns another kind of object.
    return (ImageType) m_repos.fetch(ImageType.class, name);
  }

  public void updateImageType(ImageType imageType) throws ImageTypeException, RepositoryException
  {
    m_repos.update(imageType);
  }
}
