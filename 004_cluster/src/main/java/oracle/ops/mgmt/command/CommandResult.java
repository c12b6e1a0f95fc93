package oracle.ops.mgmt.command;

import oracle.ops.mgmt.nativesystem.NativeResult;

/**
 * The result of a command run as a process: its output lines (standard output and standard error
 * together) and, when its exit status was not 0, an exception that carries that output.
 */
public class CommandResult extends NativeResult
{
  public CommandResult(String[] output, Exception exception)
  {
    super(output, exception);
  }
}
