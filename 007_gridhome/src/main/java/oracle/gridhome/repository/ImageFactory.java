/*
 * Builds, fetches and stores image records through the repository given to getInstance. buildImage
 * never uses the repository, updateImage passes an image to it, and fetchImage reads one back by
 * the name it was built with.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds, fetches and stores the images of a repository.
 */
public class ImageFactory
{
  private final Repository m_repos;

  private ImageFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static ImageFactory getInstance(Repository repos) throws ImageException
  {
    return new ImageFactory(repos);
  }

  public Image buildImage(String name) throws ImageException
  {
    return EntityImpl.create(Image.class, name);
  }

  public Image fetchImage(String name)
    throws EntityNotExistsException, ImageException, RepositoryException
  {
    // The cast throws ClassCastException if the repository returns an object that is not an Image.
    return (Image) m_repos.fetch(Image.class, name);
  }

  public void updateImage(Image image) throws ImageException, RepositoryException
  {
    m_repos.update(image);
  }
}
