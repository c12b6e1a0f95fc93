/*
 * Stand-in for the embedded database library's TransactionConfig; the file-backed stand-in has no
 * transaction settings.
 */
package com.sleepycat.je;

public class TransactionConfig
{
}
