/*
 * Stand-in for the embedded database library's ThreadInterruptedException: raised when a thread
 * is interrupted inside a store call. The file-backed stand-in never raises it itself.
 */
package com.sleepycat.je;

public class ThreadInterruptedException extends DatabaseException
{
  public ThreadInterruptedException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
