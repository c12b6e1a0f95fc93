package oracle.gridhome.impl.repository;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;

/**
 * The state of a repository entity: its id, which is also its string form, and its properties by
 * name. The entity classes of this package extend it. An entity interface with no class of its
 * own gets a proxy over it from create: its setX stores property X, its getX and isX read the
 * property back (any other getter, such as hasX, reads property HasX), and its default methods
 * run as written. A property is read back in the form of the getter's return type (see read); one
 * that cannot be, such as an unreadable version, makes the getter throw the first exception it
 * declares, with the message PrGrMsgID.VALUE_UNREADABLE.
 */
public class EntityImpl
{
  private String m_id;
  private final Map<String, Object> m_props = new LinkedHashMap<>();

  public EntityImpl(String id)
  {
    m_id = id;
  }

  /**
   * A new entity of an interface type, with only its id set.
   */
  public static <T> T create(Class<T> type, String id)
  {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                                            new Handler(new EntityImpl(id))));
  }

  /**
   * The type an entity is stored under: the interface of a proxy, else the entity's class.
   */
  public static Class<?> typeOf(Object entity)
  {
    return Proxy.isProxyClass(entity.getClass()) ? entity.getClass().getInterfaces()[0]
                                                 : entity.getClass();
  }

  /**
   * The state behind an entity.
   */
  public static EntityImpl of(Object entity)
  {
    if (entity instanceof EntityImpl)
      return (EntityImpl) entity;
    return ((Handler) Proxy.getInvocationHandler(entity)).m_state;
  }

  /**
   * The member of the given name, case ignored; else the exception the supplier makes.
   */
  public static <E extends Enum<E>, X extends Exception> E member(E[] members, String name,
                                                                 Supplier<X> error) throws X
  {
    for (E member : members)
    {
      if (member.name().equalsIgnoreCase(name))
        return member;
    }
    throw error.get();
  }

  public void setID(String id)
  {
    m_id = id;
  }

  public void setCreator(String creator)
  {
    set("Creator", creator);
  }

  public void setVersion(Version version)
  {
    set("Version", version);
  }

  public void setCreationTime(Date time)
  {
    set("CreationTime", time);
  }

  protected void set(String name, Object value)
  {
    m_props.put(name, value);
  }

  protected Object get(String name)
  {
    return m_props.get(name);
  }

  /**
   * The property in the form of the type; one that cannot be read so throws
   * IllegalStateException.
   */
  protected Object get(String name, Type type)
  {
    try
    {
      return read(m_props.get(name), type);
    }
    catch (ConfigurationException | RuntimeException e)
    {
      throw new IllegalStateException(name + " of " + m_id + ": " + e.getMessage(), e);
    }
  }

  /**
   * The properties in the form they are stored in: strings, numbers, booleans, lists and maps.
   * Enum members become their names, dates their milliseconds, entities the map of their id
   * ("ID") and properties, and any other value its string form (a Version, for example).
   */
  public Map<String, Object> toStored()
  {
    @SuppressWarnings("unchecked")
    Map<String, Object> stored = (Map<String, Object>) stored(m_props);
    return stored;
  }

  /**
   * Replaces the properties with ones read from the store.
   */
  public void setStored(Map<String, Object> props)
  {
    m_props.clear();
    m_props.putAll(props);
  }

  private static Object stored(Object value)
  {
    if (value == null || value instanceof String || value instanceof Number
        || value instanceof Boolean)
      return value;
    if (value instanceof Enum)
      return ((Enum<?>) value).name();
    if (value instanceof Date)
      return ((Date) value).getTime();
    if (value instanceof Collection)
    {
      List<Object> list = new ArrayList<>();
      for (Object element : (Collection<?>) value)
        list.add(stored(element));
      return list;
    }
    if (value instanceof Map)
    {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
        map.put(String.valueOf(stored(entry.getKey())), stored(entry.getValue()));
      return map;
    }
    if (value instanceof EntityImpl || Proxy.isProxyClass(value.getClass()))
    {
      EntityImpl state = of(value);
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("ID", state.m_id);
      map.putAll(state.toStored());
      return map;
    }
    return value.toString();
  }

  /**
   * A stored value in the form of type: a Version from its string, a Date from its milliseconds,
   * an enum member from its name, an entity interface from the map of its id and properties,
   * lists and enum maps element by element, and 0 or false for a missing primitive.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Object read(Object value, Type type) throws ConfigurationException
  {
    Type[] args = type instanceof ParameterizedType
      ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
    Class raw = (Class) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType()
                                                           : type);
    if (value == null)
      return raw.isPrimitive() ? Array.get(Array.newInstance(raw, 1), 0) : null;
    if (raw == Version.class)
      return Version.getVersion(value.toString());
    if (raw == Date.class)
      return value instanceof Date ? value : new Date(((Number) value).longValue());
    if (raw == long.class || raw == Long.class)
      return ((Number) value).longValue();
    if (raw.isEnum())
      return Enum.valueOf(raw, value.toString());
    if (raw == EnumMap.class)
    {
      EnumMap map = new EnumMap((Class) args[0]);
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
        map.put(Enum.valueOf((Class) args[0], entry.getKey().toString()), read(entry.getValue(), args[1]));
      return map;
    }
    if (raw == List.class)
    {
      List<Object> list = new ArrayList<>();
      for (Object element : (List<?>) value)
        list.add(read(element, args[0]));
      return list;
    }
    if (raw.isInterface() && raw != Map.class && !raw.isInstance(value))
    {
      Map<String, Object> props = new LinkedHashMap<>((Map<String, Object>) value);
      Object entity = create(raw, (String) props.remove("ID"));
      of(entity).setStored(props);
      return entity;
    }
    return value;
  }

  @Override
  public String toString()
  {
    return m_id;
  }

  private static class Handler implements InvocationHandler
  {
    private final EntityImpl m_state;

    Handler(EntityImpl state)
    {
      m_state = state;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      String name = method.getName();
      if (method.isDefault())
        return InvocationHandler.invokeDefault(proxy, method, args);
      if (name.equals("toString"))
        return m_state.m_id;
      if (name.equals("equals"))
        return proxy == args[0];
      if (name.equals("hashCode"))
        return System.identityHashCode(proxy);
      if (name.startsWith("set"))
      {
        m_state.set(name.substring(3), args[0]);
        return null;
      }
      String property = name.startsWith("get") ? name.substring(3)
        : name.startsWith("is") ? name.substring(2)
        : Character.toUpperCase(name.charAt(0)) + name.substring(1);
      try
      {
        return read(m_state.get(property), method.getGenericReturnType());
      }
      catch (ConfigurationException | RuntimeException e)
      {
        for (Class<?> error : method.getExceptionTypes())
        {
          try
          {
            throw (Throwable) error.getConstructor(String.class, Object[].class)
              .newInstance(PrGrMsgID.VALUE_UNREADABLE, new Object[] { m_state.m_id, property });
          }
          catch (ReflectiveOperationException notThisOne)
          {
            // an exception of another form: try the next one
          }
        }
        throw new IllegalStateException(property + " of " + m_state.m_id, e);
      }
    }
  }
}
