/*
 * Background thread that keeps a list of guest host names, taken from the first column of a shell
 * command's output, and registers this host with each of them whenever that list changes. After a
 * 60-second start delay it polls once an hour. stopThread sets the flag and wakes any wait so the
 * loop can end. The last list seen is kept in the public static domUList, which the loop both
 * reads and replaces. Registration is one line sent over a fresh SSL socket per host, with no
 * reply read.
 */
package oracle.rat.tfa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.apache.commons.io.IOUtils;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;
import oracle.rat.tfa.util.TFACLogger;
import oracle.tfa.common.HsJvmHeapDumper;

public class ExadataVMChecker extends Thread {

    /**
     * Volatile so the value set by stopThread on another thread is seen by the polling loop.
     */
    private volatile boolean stopThread = false;
    public ExadataVMChecker() {
        HsJvmHeapDumper.installDumper(this);
    }

    public synchronized void stopThread() {
        stopThread = true;
        notifyAll();
    }

    public void run() {
        try {
            TFACLogger.logger.debug("ExadataVMChecker wait begins");
            synchronized (this) {
                /* Wait for 60 seconds for TFA to stabilise*/
                wait( 60 * 1000);
            }
            TFACLogger.logger.debug("ExadataVMChecker wait ends");
            
            // Run through /bin/sh -c because the command uses a pipe.
            String command = "xm list | awk '{print $1}'";
            while (!stopThread) {
                List<String> newList = new ArrayList<String>();
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", command });
                    BufferedReader read = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    while ((line = read.readLine()) != null) {
                    	TFACLogger.logger.debug("ExadataVMChecker " + line);
                    	newList.add(line.trim());
                    }
                    read.close();
                } catch (IOException e) {
                    TFACLogger.logger.error("ExadataVMChecker : Exception in getting DomU list " + e.getMessage());
                } finally {
                    if (process != null) {
                        // All three process streams are closed even when reading failed, to
                        // release the child's handles.
                        IOUtils.closeQuietly(process.getInputStream(), process.getErrorStream(), process.getOutputStream());
                    }
                }
                
                // An empty result triggers no registration but still replaces domUList below, so
                // the next non-empty list counts as a change.
                if (newList.size() != 0) {
                    Collections.sort(newList);

                    String trustStore = Properties.getInstance().trustStore;
                    String trustStorePassword = Properties.getInstance().trustStorePassword;
                    String localHostname = new Host().getHostname().trim();

                    // Sorting makes the comparison ignore order, so [b, a] followed by [a, b] is
                    // no change. On any change every host in the new list is contacted, not just
                    // the added ones.
                    if (domUList.size() == 0) {
                    	for (String remoteHost : newList) {
                    		registerToExaDomU(remoteHost, localHostname, trustStore, trustStorePassword);				
                    	}
                    } else if (!domUList.equals(newList)) {
                    	for (String remoteHost : newList) {
                    		registerToExaDomU(remoteHost, localHostname, trustStore, trustStorePassword);				
                    	}
                    }                
                }

                domUList = newList;
                TFACLogger.logger.debug("ExadataVMChecker wait begins");
                synchronized (this) {
                    /* Re-starts after 1 hour*/
                    wait(3600 * 1000);
                }
                TFACLogger.logger.debug("ExadataVMChecker wait ends");
            }
        } catch (Exception e) {
            TFACLogger.logger.error("ExadataVMChecker : Exception in getting DomU list " + e.getMessage());
        }
    }

    /**
     * Each failure is logged and swallowed, so one unreachable host does not stop registration
     * with the rest.
     */
    private void registerToExaDomU (String remoteHost, String localHostname, String trustStore, String trustStorePassword) {
    	try {
            SSLSocket socket         = null;
            PrintWriter out          = null;

            socket = SocketManager.getSecureSocketConnection(remoteHost.trim(), Global.getSocketPort(), trustStore, trustStorePassword);
            if (socket == null) {
                return;
            }

            out = new PrintWriter(socket.getOutputStream(), true);

            String remoteRequestStr = localHostname + ":registerExaDom0";
            out.println(remoteRequestStr);

            if (!socket.isClosed()) {
                socket.close();
            }
    	} catch (UnknownHostException e) {
            TFACLogger.logger.error("UnknownHostException in sending register Exadata Dom0 request to remote host " + remoteHost);
    	} catch (IOException e) {
            TFACLogger.logger.error("IOException in sending register Exadata Dom0 request to remote host " + remoteHost);
    	} catch (Exception e) {
            TFACLogger.logger.error("Exception in sending register Exadata Dom0 request to remote host " + remoteHost);
    	}
    }
    
    /**
     * Shared static state holding the sorted list from the previous poll.
     */
    public static List<String> domUList = new ArrayList<String>();
}
