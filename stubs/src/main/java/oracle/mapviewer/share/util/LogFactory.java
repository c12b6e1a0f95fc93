/*
 * Stand-in for the map server library's LogFactory: one java.util.logging logger per area.
 */
package oracle.mapviewer.share.util;

import java.util.logging.Logger;

public class LogFactory
{
  public enum LoggerEnum { SDOVIS }

  public static Logger getLogger(LoggerEnum area)
  {
    return Logger.getLogger("oracle.mapviewer." + area.name().toLowerCase());
  }
}
