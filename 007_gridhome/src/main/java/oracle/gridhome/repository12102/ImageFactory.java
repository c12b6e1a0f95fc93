/*
 * Each getInstance call wraps the caller's Repository in a new factory. fetchAllImages asks
 * Repository.fetchAll for every entity stored under the name "Image" and casts each one into the
 * returned list.
 */
package oracle.gridhome.repository12102;

import java.util.List;

/**
 * Reads the images of the release 12.1.0.2 repository.
 */
public class ImageFactory
{
  private final Repository m_repos;

  private ImageFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static ImageFactory getInstance(Repository repos)
  {
    return new ImageFactory(repos);
  }

  public List<Image> fetchAllImages() throws ImageException, RepositoryException
  {
    return m_repos.fetchAll(Image.class);
  }
}
