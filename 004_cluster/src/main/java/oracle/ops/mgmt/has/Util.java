package oracle.ops.mgmt.has;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import oracle.cluster.resources.PrCgMsgID;

/**
 * Facts about this host: its name and the home of the cluster stack, read from the OLR location
 * file (a line "crs_home=<dir>"). That file is /etc/oracle/olr.loc unless the system property
 * oracle.olr.loc names another.
 */
public class Util
{
  private static final String OLR_LOC = "/etc/oracle/olr.loc";

  /**
   * The short name of this host.
   */
  public String getLocalHostName() throws UtilException
  {
    try
    {
      String name = InetAddress.getLocalHost().getHostName();
      int dot = name.indexOf('.');
      return dot > 0 ? name.substring(0, dot) : name;
    }
    catch (IOException e)
    {
      throw new UtilException(e);
    }
  }

  public String getCRSHome() throws UtilException
  {
    Properties olr = new Properties();
    try (InputStream in = new FileInputStream(getOLRLocationFile()))
    {
      olr.load(in);
    }
    catch (IOException e)
    {
      throw new UtilException(e);
    }
    String home = olr.getProperty("crs_home");
    if (home == null || home.trim().isEmpty())
      throw new UtilException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, "crs_home");
    return home.trim();
  }

  public static String getOLRLocationFile()
  {
    return System.getProperty("oracle.olr.loc", OLR_LOC);
  }
}
