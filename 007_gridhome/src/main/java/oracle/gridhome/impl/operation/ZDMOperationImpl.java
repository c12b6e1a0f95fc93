package oracle.gridhome.impl.operation;

import java.util.HashMap;
import java.util.Map;

/**
 * The database migration operation: its command-line arguments by option name, including those
 * set while the operation runs, and its progress messages on standard output.
 */
public class ZDMOperationImpl
{
  private final Map<String, String> m_args;

  /**
   * @param args command-line values keyed by the option's CLI spelling, e.g. "sourcedb"
   */
  public ZDMOperationImpl(Map<String, String> args)
  {
    m_args = new HashMap<>(args);
  }

  public void setArgument(String key, String value)
  {
    m_args.put(key, value);
  }

  /**
   * The value of an option, or null when it was not given.
   */
  public String getArgValue(String cliOpt)
  {
    return m_args.get(cliOpt);
  }

  public void writeMessage(String msg)
  {
    System.out.println(msg);
  }

  private static <E extends Enum<E>> E member(E[] members, String name, E otherwise)
  {
    for (E member : members)
    {
      if (member.name().equalsIgnoreCase(name))
        return member;
    }
    return otherwise;
  }

  /**
   * The ways a database is migrated.
   */
  public enum MigrationType
  {
    DG_OSS, DG_ZDLRA, DG_STORAGEPATH, DG_EXTBACKUP, BACKUP_RESTORE_NFS, BACKUP_RESTORE_OSS, INVALID;

    /**
     * The member of that name, case ignored, or INVALID.
     */
    public static MigrationType getEnumMember(String name)
    {
      return member(values(), name, INVALID);
    }
  }

  /**
   * The kinds of platform a database is migrated to.
   */
  public enum PlatformType
  {
    VMDB, EXACC, NON_CLOUD, INVALID;

    /**
     * The member of that name, case ignored, or INVALID.
     */
    public static PlatformType getEnumMember(String name)
    {
      return member(values(), name, INVALID);
    }
  }
}
