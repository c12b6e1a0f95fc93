/*
 * Stand-in for the embedded database library's Environment: the home folder that holds the
 * files of the file-backed entity stores.
 */
package com.sleepycat.je;

import java.io.File;

public class Environment
{
  private final File home;

  public Environment(File home, EnvironmentConfig config)
  {
    if (!home.isDirectory() && !(config != null && config.allowCreate && home.mkdirs()))
      throw new DatabaseException("no environment home " + home, null);
    this.home = home;
  }

  public File getHome()
  {
    return home;
  }

  public Transaction beginTransaction(Transaction parent, TransactionConfig config)
  {
    return new Transaction();
  }
}
