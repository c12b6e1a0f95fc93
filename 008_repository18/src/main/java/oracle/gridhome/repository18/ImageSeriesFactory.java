/*
 * Returns each stored ImageSeries, cast from the entities kept under that simple name, in a new
 * list; a failure in the wrapped store surfaces as RepositoryException.
 */
package oracle.gridhome.repository18;

import java.util.List;

/**
 * Reads the image series of the release 18 repository.
 */
public class ImageSeriesFactory
{
  private final Repository m_repos;

  private ImageSeriesFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static ImageSeriesFactory getInstance(Repository repos)
  {
    return new ImageSeriesFactory(repos);
  }

  public List<ImageSeries> fetchAllImageSeries() throws ImageSeriesException, RepositoryException
  {
    return m_repos.fetchAll(ImageSeries.class);
  }
}
