/*
 * fetchAllImageTypes reads every entity stored as "ImageType" through Repository.fetchAll and
 * casts each one to the ImageType interface. A failure of the store surfaces as
 * RepositoryException.
 */
package oracle.gridhome.repository12201;

import java.util.List;

/**
 * Reads the image types of the release 12.2.0.1 repository.
 */
public class ImageTypeFactory
{
  private final Repository m_repos;

  private ImageTypeFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static ImageTypeFactory getInstance(Repository repos)
  {
    return new ImageTypeFactory(repos);
  }

  public List<ImageType> fetchAllImageTypes() throws ImageTypeException, RepositoryException
  {
    return m_repos.fetchAll(ImageType.class);
  }
}
