/*
 * Stand-in for the embedded database library's DatabaseException: the unchecked error of the
 * file-backed entity store stand-in (com.sleepycat.je, com.sleepycat.persist).
 */
package com.sleepycat.je;

public class DatabaseException extends RuntimeException
{
  public DatabaseException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
