/*
 * Stand-in for the embedded database library's PrimaryIndex: the entities of one class in a
 * sorted map keyed by their @PrimaryKey field, written whole to a file (Java serialization) after
 * every put or delete.
 */
package com.sleepycat.persist;

import com.sleepycat.je.CursorConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Transaction;
import com.sleepycat.persist.model.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.TreeMap;

/**
 * delete and entities ignore their Transaction and CursorConfig arguments, so a delete made inside
 * a transaction is kept even when that transaction aborts, unlike the library, which undoes it on
 * abort.
 */
public class PrimaryIndex<PK, E>
{
  private final File file;
  private final Field keyField;
  private TreeMap<PK, E> map = new TreeMap<PK, E>();

  @SuppressWarnings("unchecked")
  PrimaryIndex(Class<E> entityClass, File file)
  {
    this.file = file;
    Field key = null;
    for (Field f : entityClass.getDeclaredFields())
      if (f.isAnnotationPresent(PrimaryKey.class))
        key = f;
    if (key == null)
      throw new DatabaseException("no @PrimaryKey field in " + entityClass.getName(), null);
    key.setAccessible(true);
    keyField = key;
    if (file.exists())
    {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
      {
        map = (TreeMap<PK, E>) in.readObject();
      }
      catch (Exception e)
      {
        throw new DatabaseException("cannot read " + file, e);
      }
    }
  }

  public synchronized E get(PK key)
  {
    return map.get(key);
  }

  @SuppressWarnings("unchecked")
  public synchronized E put(E entity)
  {
    try
    {
      E old = map.put((PK) keyField.get(entity), entity);
      save();
      return old;
    }
    catch (IllegalAccessException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
  }

  public synchronized boolean delete(PK key)
  {
    if (map.remove(key) == null)
      return false;
    save();
    return true;
  }

  public boolean delete(Transaction txn, PK key)
  {
    return delete(key);
  }

  public synchronized EntityCursor<E> entities()
  {
    return new EntityCursor<E>(map.values());
  }

  public EntityCursor<E> entities(Transaction txn, CursorConfig config)
  {
    return entities();
  }

  private void save()
  {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
    {
      out.writeObject(map);
    }
    catch (Exception e)
    {
      throw new DatabaseException("cannot write " + file, e);
    }
  }
}
