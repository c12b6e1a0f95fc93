package oracle.cluster.impl.util;

import java.io.File;
import java.util.List;

import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.SQLPLUSUtil;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.install.InstallException;
import oracle.cluster.resources.PrCgMsgID;
import oracle.ops.mgmt.cluster.Version;

/**
 * Small helpers of the cluster libraries: argument checks and list joining.
 */
public class Utils
{
  /**
   * Rejects a null or blank string; tag names the argument in the message.
   */
  public static void assertInput(String value, String tag) throws InvalidArgsException
  {
    if (value == null || value.trim().isEmpty())
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, tag);
  }

  public static void assertInputNotNull(Object value, String tag) throws InvalidArgsException
  {
    if (value == null)
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, tag);
  }

  public static String getCurrentUser()
  {
    return System.getProperty("user.name");
  }

  /**
   * The last element of a path: "/u01/app/jlib/a.jar" gives "a.jar".
   */
  public static String getFileNameFromPath(String path)
  {
    return new File(path).getName();
  }

  public static String[] convertListToStringArray(List<String> list)
  {
    return list.toArray(new String[0]);
  }

  /**
   * The elements joined with commas.
   */
  public static String strArrToList(String[] arr)
  {
    return String.join(",", arr);
  }

  /**
   * The elements joined with commas.
   */
  public static String strListToList2(List<String> list)
  {
    return String.join(",", list);
  }

  public static String strArrToString(String[] arr, String sep)
  {
    return String.join(sep, arr);
  }

  /**
   * The release of a software home, as its SQL*Plus reports it.
   */
  public static Version getHomeVer(String home, boolean isRemote) throws InstallException
  {
    try
    {
      return new SQLPLUSUtil(home).getSQLPLUSVersion();
    }
    catch (CmdToolUtilException e)
    {
      throw new InstallException(e);
    }
  }
}
