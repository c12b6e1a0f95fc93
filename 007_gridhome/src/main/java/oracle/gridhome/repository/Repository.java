package oracle.gridhome.repository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.gridhome.impl.repository.EntityImpl;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.trace.Trace;

/**
 * The entities of one repository version, kept in its own schema of the management database. The
 * table ENTITY of the schema holds one row an entity: its kind (the simple name of the type it is
 * stored under), its id, that type's class name, and its properties as a JSON object.
 */
public class Repository
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final String     m_schema;
  private final Properties m_props;

  Repository(String schema, Properties props)
  {
    m_schema = schema;
    m_props = props;
  }

  /**
   * Creates the schema and its table where they are missing, and stores an image type for each
   * base image type that has none yet.
   */
  public void initRepos() throws RepositoryException
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.execute("CREATE SCHEMA IF NOT EXISTS \"" + m_schema + "\"");
      stmt.execute("CREATE TABLE IF NOT EXISTS " + table() + " (KIND VARCHAR(128) NOT NULL, "
                   + "ID VARCHAR(4000) NOT NULL, TYPE VARCHAR(512) NOT NULL, DATA CLOB, "
                   + "PRIMARY KEY (KIND, ID))");
    }
    catch (SQLException e)
    {
      throw new RepositoryException(e, e.getMessage());
    }
    for (BaseImageType base : BaseImageType.values())
    {
      ImageType imageType = EntityImpl.create(ImageType.class, base.name());
      try
      {
        imageType.setBaseImageType(base);
        store(imageType);
      }
      catch (EntityAlreadyExistsException | ImageTypeException e)
      {
        Trace.out("Image type %s is there already", base);
      }
    }
  }

  /**
   * Stores a new entity.
   */
  public void store(Object entity) throws EntityAlreadyExistsException, RepositoryException
  {
    try
    {
      write("INSERT INTO " + table() + " (KIND, ID, TYPE, DATA) VALUES (?, ?, ?, ?)", entity);
    }
    catch (SQLException e)
    {
      if ("23505".equals(e.getSQLState()))
        throw new EntityAlreadyExistsException(PrGrMsgID.ENTITY_ALREADY_EXISTS, entity.toString());
      throw new RepositoryException(e, e.getMessage());
    }
  }

  /**
   * Stores the entity in place of the one with its kind and id, or as a new one when there is none.
   */
  public Object update(Object entity) throws RepositoryException
  {
    try
    {
      write("MERGE INTO " + table() + " (KIND, ID, TYPE, DATA) KEY (KIND, ID) VALUES (?, ?, ?, ?)",
            entity);
      return entity;
    }
    catch (SQLException e)
    {
      throw new RepositoryException(e, e.getMessage());
    }
  }

  public void delete(Object entity) throws EntityNotExistsException, RepositoryException
  {
    String kind = EntityImpl.typeOf(entity).getSimpleName();
    try (Connection conn = connect();
         PreparedStatement stmt = conn.prepareStatement("DELETE FROM " + table()
                                                        + " WHERE KIND = ? AND ID = ?"))
    {
      stmt.setString(1, kind);
      stmt.setString(2, entity.toString());
      if (stmt.executeUpdate() == 0)
        throw new EntityNotExistsException(PrGrMsgID.NO_SUCH_ENTITY, entity.toString(), kind);
    }
    catch (SQLException e)
    {
      throw new RepositoryException(e, e.getMessage());
    }
  }

  /**
   * The entity of that type and id.
   */
  public Object fetch(Class<?> type, String id) throws EntityNotExistsException, RepositoryException
  {
    List<Object> found = read("KIND = ? AND ID = ?", type.getSimpleName(), id);
    if (found.isEmpty())
      throw new EntityNotExistsException(PrGrMsgID.NO_SUCH_ENTITY, id, type.getSimpleName());
    return found.get(0);
  }

  /**
   * Every entity of the kind, which is the simple name of the type it is stored under (for
   * example "MoveDBStateImpl"), in the order of their ids.
   */
  public List<Object> fetchAll(String kind) throws RepositoryException
  {
    return read("KIND = ?", kind);
  }

  private void write(String sql, Object entity) throws SQLException, RepositoryException
  {
    Class<?> type = EntityImpl.typeOf(entity);
    try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql))
    {
      stmt.setString(1, type.getSimpleName());
      stmt.setString(2, entity.toString());
      stmt.setString(3, type.getName());
      stmt.setString(4, MAPPER.writeValueAsString(EntityImpl.of(entity).toStored()));
      stmt.executeUpdate();
    }
    catch (JsonProcessingException e)
    {
      throw new RepositoryException(e, e.getMessage());
    }
  }

  private List<Object> read(String where, String... values) throws RepositoryException
  {
    List<Object> found = new ArrayList<>();
    try (Connection conn = connect();
         PreparedStatement stmt = conn.prepareStatement("SELECT ID, TYPE, DATA FROM " + table()
                                                        + " WHERE " + where + " ORDER BY ID"))
    {
      for (int i = 0; i < values.length; i++)
        stmt.setString(i + 1, values[i]);
      try (ResultSet rs = stmt.executeQuery())
      {
        while (rs.next())
          found.add(load(rs.getString(1), Class.forName(rs.getString(2)), rs.getString(3)));
      }
    }
    catch (SQLException | ReflectiveOperationException | JsonProcessingException e)
    {
      throw new RepositoryException(e, e.getMessage());
    }
    return found;
  }

  private static Object load(String id, Class<?> type, String data)
    throws ReflectiveOperationException, JsonProcessingException
  {
    Object entity = type.isInterface() ? EntityImpl.create(type, id)
                                       : type.getConstructor(String.class).newInstance(id);
    @SuppressWarnings("unchecked")
    Map<String, Object> props = MAPPER.readValue(data, Map.class);
    EntityImpl.of(entity).setStored(props);
    return entity;
  }

  private String table()
  {
    return "\"" + m_schema + "\".ENTITY";
  }

  private Connection connect() throws SQLException
  {
    return DriverManager.getConnection(m_props.getProperty(GHSPersistence.URL),
                                       m_props.getProperty(GHSPersistence.USER),
                                       m_props.getProperty(GHSPersistence.PASSWORD));
  }
}
