package oracle.cluster.database;

import oracle.cluster.resources.PrCgMsgID;
import oracle.cluster.util.EnumConstNotFoundException;

/**
 * The kind of a database: a cluster database, a one-node cluster database or a single-instance
 * database.
 */
public enum DatabaseType
{
  RAC, RACONENODE, SINGLE;

  /**
   * The constant of that name, case ignored.
   */
  public static DatabaseType getEnumMember(String name) throws EnumConstNotFoundException
  {
    for (DatabaseType t : values())
    {
      if (t.name().equalsIgnoreCase(name))
        return t;
    }
    throw new EnumConstNotFoundException(PrCgMsgID.INVALID_ENUM_VALUE, name, "database type");
  }
}
