/*
 * Stand-in for the embedded database library's EnvironmentConfig: whether an Environment may
 * create its home's files.
 */
package com.sleepycat.je;

public class EnvironmentConfig
{
  boolean allowCreate;

  public void setAllowCreate(boolean allowCreate)
  {
    this.allowCreate = allowCreate;
  }

  public void setTransactional(boolean transactional)
  {
  }
}
