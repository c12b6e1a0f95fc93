/*
 * Stand-in for the embedded database library's EntityCursor: walks a copy of the index taken when
 * the cursor was opened, so the index may be changed while the cursor walks it.
 */
package com.sleepycat.persist;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EntityCursor<V> implements Iterable<V>, Closeable
{
  private final List<V> values;

  EntityCursor(Collection<V> values)
  {
    this.values = new ArrayList<V>(values);
  }

  public Iterator<V> iterator()
  {
    return values.iterator();
  }

  public void close()
  {
  }
}
