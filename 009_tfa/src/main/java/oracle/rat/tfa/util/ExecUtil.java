/*
 * Runs an external command and returns its standard output as one string, switching to the given
 * owner through su when the daemon owner is root and the owner is someone else. The shorter
 * overloads fill in Properties.daemonOwner as the owner or wrap one command string in a
 * one-element array. The main overload starts the process, then submits a reader task to a thread
 * pool; that task drains stderr on a second pool thread while it reads stdout itself, so neither
 * pipe can fill and stall the child. A third task waits up to the timeout and then destroys the
 * process, and the caller blocks on that task before collecting the reader's result. Errors are
 * logged rather than thrown, and an empty string is returned when no output was collected.
 */
package oracle.rat.tfa.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecUtil {

	public static String execCommand(String[] command, final long timeOut, final TimeUnit timeUnit) {
		return execCommand(Properties.daemonOwner, command, timeOut, timeUnit);
	}

	public static String execCommand(String command, final long timeOut, final TimeUnit timeUnit) {
		return execCommand(Properties.daemonOwner, new String[] { command }, timeOut, timeUnit);
	}

	public static String execCommand(String owner, String command, final long timeOut, final TimeUnit timeUnit) {
		return execCommand(owner, new String[] { command }, timeOut, timeUnit);
	}


	/**
	 * Wraps each argument in single quotes and turns any embedded quote into the sequence
	 * close-quote, escaped quote, reopen, then joins them with spaces; for example {"ls", "it's"}
	 * becomes 'ls' 'it'\''s', which the shell reads back as the two words ls and it's.
	 */
	private static String shellJoin(String[] args) {
		StringBuilder sb = new StringBuilder();
		for (String a : args) {
			if (sb.length() > 0) sb.append(' ');
			sb.append('\'').append(a.replace("'", "'\\''")).append('\'');
		}
		return sb.toString();
	}

	public static String execCommand(String owner, String[] command, final long timeOut, final TimeUnit timeUnit) {
	
		
		// A cached pool is created for each call because up to three tasks (stdout reader, stderr
		// drainer, exit waiter) must run at the same time, and a pool with fewer threads could
		// leave one of them waiting behind the others.
		ExecutorService executorService
			= Executors.newCachedThreadPool();
		Process process;
		boolean isSingleCommand;
		String retval = "";
		// A single element is handled as a whole command line: through su it is handed to the
		// owner's shell, while Runtime.exec(String) splits it on whitespace without a shell, so
		// pipes and quotes are not interpreted on that path.
		isSingleCommand = (command.length==1) ? true : false;
		try {
			
			
			// When the daemon runs as root, commands for other users are run through su
			if (Properties.daemonOwner.equals("root")  && !owner.equals("root")) {
				TFACLogger.logger.debug("Running Command: su " + owner + " -c " + Arrays.toString(command));
				if(isSingleCommand) {
					process = new ProcessBuilder("su", owner, "-c", command[0]).start();
				} else {
					// A multi-element command is quoted into one shell string so su runs it
					// under the owner's user.
					process = new ProcessBuilder("su", owner, "-c", shellJoin(command)).start();
				}
			} else {
				TFACLogger.logger.debug("Running Command: " + Arrays.toString(command));
				Runtime r = Runtime.getRuntime();
				if(isSingleCommand) {
					process = r.exec(command[0]);
				} else {
					process = r.exec(command);
				}
			}
			
			
			
			// The reader runs on a pool thread so the calling thread can enforce the timeout; it
			// returns only stdout, and stderr is used just for logging.
			Future<String> future = executorService.submit(new Callable<String>() {
					public String call() throws Exception {
						String stdout = "";
						String stderr = "";
						
						try {
							StringBuffer output = null;
							final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
	                        final BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
	                        final Future<String> errFuture = executorService.submit(() -> {
	                        	String err = "";
	                        	String line;
	                        	while ((line = stdError.readLine()) != null) {
	                        		err += line + "\n";
	                        	}
	                        	return err;
	                        });
	                        
	                        String s = null;
	                        
	                        while ((s = stdInput.readLine()) != null) {
	                        	TFACLogger.logger.debug("ExecUtil, line : " + s);
	                        	stdout += s + "\n";
	                        }
	                        
							s = null;
	                        
	                        // Waits for stderr to reach end of stream after stdout has ended, so
	                        // both pipes are fully drained before the streams are closed in the
	                        // finally block.
	                        stderr = errFuture.get();
	                        
	                        TFACLogger.logger.debug("ExecUtil, stdout content : " + stdout);
	                        TFACLogger.logger.debug("ExecUtil, stderr content : " + stderr);
							
					    } catch(IOException ex) {
					    	if (process.waitFor(timeOut,timeUnit)) {
					    		TFACLogger.logger.info("ExecUtil, timed out when executing the Command " + Arrays.toString(command));
					    	} else {
								TFACLogger.logger.debug("ExecUtil, Caught Exception in IOException when executing the Command " + Arrays.toString(command));
								TFACLogger.logger.debug("ExecUtil, Message: " + ex.getMessage());
								
								StringWriter sw = new StringWriter();
							    PrintWriter pw = new PrintWriter(sw);
							    ex.printStackTrace(pw);
							    String sStackTrace = sw.toString(); // stack trace as a string
							    
							    TFACLogger.logger.debug("ExecUtil stacktrace " + sStackTrace);
					    	}
					    } finally {
					    	// All three process streams are closed here, including stdin, which is
					    	// never written to.
					    	process.getInputStream().close();
					    	process.getErrorStream().close();
					    	process.getOutputStream().close();
					    }
						
						return stdout;
						
					}
				});
		
			
		    // The trailing get() blocks the caller until this task ends: it waits timeOut, then
		    // calls destroy and waits 3 seconds, then destroyForcibly and waits 3 more, so the
		    // worst case is about timeOut plus 6 seconds; an interrupt ends the wait silently.
		    executorService.submit(() -> {
		    	try {
		    		TFACLogger.logger.debug("ExecUtil Waiting for process to exit ...");
		    		if (process.waitFor(timeOut, timeUnit)) {
		    			TFACLogger.logger.debug("ExecUtil Process exited with: "  + process.exitValue());
		    		} else {
		    			TFACLogger.logger.debug("ExecUtil Process has not exited ... destroying");
		    			process.destroy();
		    			
		    			if (process.waitFor(3, TimeUnit.SECONDS)) {
			    			TFACLogger.logger.debug("ExecUtil Destruction exit code: "  + process.exitValue());
		    			} else {
		    				TFACLogger.logger.debug("ExecUtil Attempting forcible destruction ...");
		    				process.destroyForcibly();
		    				if (process.waitFor(3, TimeUnit.SECONDS)) {
		    					TFACLogger.logger.debug("ExecUtil Process forcibly destroyed ... exit code: " + process.exitValue());
		    					return;
		    				}
		    			}
		    		}
		    	} catch (InterruptedException e) {
		    	}
		    }).get();
			
						
			// By now the process has exited or been killed, so its pipes reach end of stream and
			// the reader's result is available.
			retval = future.get();
			executorService.shutdown();
		} catch (IOException e) {
			TFACLogger.logger.debug("Caught Exception in IOException when executing Command " + Arrays.toString(command));
			TFACLogger.logger.debug("Message: " + e.getMessage());
			
			StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    String sStackTrace = sw.toString(); // stack trace as a string
		    
		    TFACLogger.logger.debug("ExecUtil stacktrace " + sStackTrace);
		} catch (Exception e) {
			TFACLogger.logger.debug("Caught Exception in" + Thread.currentThread().getName() + " when executing Command " + Arrays.toString(command));
		}
		
		TFACLogger.logger.debug("ExecUtil retval : " + retval);
		return retval;
	
	}
	
}
