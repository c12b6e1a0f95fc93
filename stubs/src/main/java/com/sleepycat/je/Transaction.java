/*
 * Stand-in for the embedded database library's Transaction. Each write of the file-backed
 * stand-in is saved at once, so commit and abort only end the transaction.
 */
package com.sleepycat.je;

public class Transaction
{
  public void commit()
  {
  }

  public void abort()
  {
  }
}
