/*
 * Builds image series by name and passes them to the repository given to getInstance.
 * buildImageSeries never uses the repository, so a series reaches it only through
 * updateImageSeries.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds and stores the image series of a repository.
 */
public class ImageSeriesFactory
{
  private final Repository m_repos;

  private ImageSeriesFactory(Repository repos)
  {
    m_repos = repos;
  }

  /**
   * Each call makes a new factory.
   */
  public static ImageSeriesFactory getInstance(Repository repos) throws ImageSeriesException
  {
    return new ImageSeriesFactory(repos);
  }

  public ImageSeries buildImageSeries(String name) throws ImageSeriesException
  {
    return EntityImpl.create(ImageSeries.class, name);
  }

  public void updateImageSeries(ImageSeries series) throws ImageSeriesException, RepositoryException
  {
    m_repos.update(series);
  }
}
