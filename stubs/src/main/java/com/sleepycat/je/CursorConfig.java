/*
 * Stand-in for the embedded database library's CursorConfig. The file-backed stand-in's cursors
 * always read a committed copy, so the setting is only kept.
 */
package com.sleepycat.je;

public class CursorConfig
{
  private boolean readUncommitted;

  public void setReadUncommitted(boolean readUncommitted)
  {
    this.readUncommitted = readUncommitted;
  }
}
