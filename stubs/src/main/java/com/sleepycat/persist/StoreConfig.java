/*
 * Stand-in for the embedded database library's StoreConfig; the file-backed stand-in always
 * creates missing index files.
 */
package com.sleepycat.persist;

public class StoreConfig
{
  public void setAllowCreate(boolean allowCreate)
  {
  }

  public void setTransactional(boolean transactional)
  {
  }
}
