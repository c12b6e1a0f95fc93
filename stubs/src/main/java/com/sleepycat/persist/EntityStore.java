/*
 * Stand-in for the embedded database library's EntityStore: one PrimaryIndex per entity class,
 * each kept in the file <environment home>/<store name>-<entity class>.ser.
 */
package com.sleepycat.persist;

import com.sleepycat.je.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EntityStore
{
  private final Environment env;
  private final String name;
  private final Map<Class<?>, PrimaryIndex<?, ?>> indexes = new HashMap<Class<?>, PrimaryIndex<?, ?>>();

  public EntityStore(Environment env, String name, StoreConfig config)
  {
    this.env = env;
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  public synchronized <PK, E> PrimaryIndex<PK, E> getPrimaryIndex(Class<PK> keyClass, Class<E> entityClass)
  {
    PrimaryIndex<PK, E> index = (PrimaryIndex<PK, E>) indexes.get(entityClass);
    if (index == null)
    {
      File file = new File(env.getHome(), name + "-" + entityClass.getName() + ".ser");
      index = new PrimaryIndex<PK, E>(entityClass, file);
      indexes.put(entityClass, index);
    }
    return index;
  }
}
