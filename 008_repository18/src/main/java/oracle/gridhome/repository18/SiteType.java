package oracle.gridhome.repository18;

import java.util.ArrayList;
import java.util.List;

import oracle.gridhome.resources.PrGrMsgID;

/**
 * This enum specifies the type of sites in a Cloud deployment.
 */
public enum SiteType
{
  /**
   * Specifies Oracle Grid Home Server
   */
  GHS("GHS"),
  /**
   * Specifies Oracle Grid Home Client
   */
  GHC("GHC"),
  /**
   * Specifies Oracle Grid Home Standalone
   */
  STANDALONE("STANDALONE"),
  /**
   * Specifies Oracle Grid Home Non RHPS
   */
  NORHP("NoRHP"),

  ORACLERESTART("OracleRestart"),

  /**
   * Specifies Oracle Grid Home RHPS peering with other GHS
   */
  PEERRHPS("PeerRHPS");

  private String m_sitetype;

  /**
   * Initializes this enumerated member with given sitetype
   */
  private SiteType (String sitetype)
  {
    m_sitetype = sitetype;
  }

  /**
   * Returns the string form of SiteType
   */
  public String toString()
    { return m_sitetype; }

  /**
   * Returns the SiteType associated with given string
   */
  public static SiteType getEnumMember (String siteType)
                                                     throws SiteException
  {
    List <String> typeList = new ArrayList<>();
    for (SiteType sitetype : SiteType.values())
    {
      // Each value is added before the comparison, so when nothing matches, the list holds every
      // site type string for the error message.
      typeList.add (sitetype.m_sitetype);

      // Matching ignores case, so "norhp" yields NORHP. A null argument never matches and ends in
      // the exception.
      if (sitetype.m_sitetype.equalsIgnoreCase (siteType))
      { return sitetype; }
    }
    throw new SiteException (PrGrMsgID.INVALID_SITE_TYPE,
                             siteType, typeList.toString());
  }
}
