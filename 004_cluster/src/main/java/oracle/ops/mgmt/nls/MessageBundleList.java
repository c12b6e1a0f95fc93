package oracle.ops.mgmt.nls;

/**
 * The message facilities and the resource bundle that holds the texts of each.
 */
public class MessageBundleList
{
  public enum FacilityList
  {
    PrCt("oracle.cluster.resources.PrCtMsg"),
    PrCg("oracle.cluster.resources.PrCgMsg"),
    PrCn("oracle.cluster.resources.PrCnMsg"),
    Mgtca("oracle.cluster.resources.MgtcaMsg"),
    PrGo("oracle.gridhome.resources.PrGoMsg"),
    PrGr("oracle.gridhome.resources.PrGrMsg"),
    PrGz("oracle.gridhome.resources.PrGzMsg");

    private final String m_bundleName;

    FacilityList(String bundleName)
    {
      m_bundleName = bundleName;
    }

    public String getBundleName()
    {
      return m_bundleName;
    }
  }
}
