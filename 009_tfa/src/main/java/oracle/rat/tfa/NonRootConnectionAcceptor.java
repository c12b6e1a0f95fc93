/*
 * Accepts local connections on a loopback port chosen by the operating system and hands each one
 * to a NonRootMessageHandler on its own new thread. The port is written to a file through
 * Properties so that clients can find it. listening is a static flag shared by all instances.
 * stopThread clears it, and the 5-second accept timeout lets the loop notice within about five
 * seconds.
 */
package oracle.rat.tfa;

import com.sleepycat.je.ThreadInterruptedException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;
import oracle.tfa.common.HsJvmHeapDumper;

public class NonRootConnectionAcceptor extends Thread {
 	public NonRootConnectionAcceptor() {
 		super();
 		HsJvmHeapDumper.installDumper(this);
 	}
    public static volatile boolean listening = true;
    public synchronized void stopThread() {
        listening = false;
    }

    public void run() {
        // Port 0 asks for any free port, with a backlog of 5 pending connections, bound only to
        // the loopback address.
        try (ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            serverSocket.setSoTimeout(5000);

            TFACLogger.logger.info("InetAddress " + serverSocket.getInetAddress());
            TFACLogger.logger.info("Local Port " + serverSocket.getLocalPort());
            Properties.getInstance().writeNonRootPortToFile(serverSocket.getLocalPort());
            Socket socket = null;

            /* Listen for connections */
            while (listening) {
                try {
                    socket = serverSocket.accept();
                    new Thread(new NonRootMessageHandler(socket)).start();
                } catch (SocketTimeoutException ste) {
                    TFACLogger.logger.debug("SocketTimeoutException while listening");
                } catch(ThreadInterruptedException tie) {
                    TFACLogger.logger.debug("ThreadInterruptedException while listening");
                    listening = false;
                } catch (Exception e) {
                    TFACLogger.logger.error("Exception while listening");
                    e.printStackTrace();
                } catch (OutOfMemoryError oom) {
                    // On OutOfMemoryError the sockets are closed and the error is rethrown,
                    // reaching the Throwable catch below.
                    if (socket != null && !socket.isClosed()) {
                        socket.close();
                    }
                    if (!serverSocket.isClosed()) {
                        serverSocket.close();
                    }
                    throw oom;
                }
                // Thread.interrupted also clears the interrupt status.
                if (Thread.interrupted()) {
                    TFACLogger.logger.info("NonRootConnectionAcceptor is Interrupted");
                    listening = false;
                }
            } // while

            TFACLogger.logger.warn("Received Message to shutdown");

            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            if (!serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable t) {
            // On any unexpected Throwable it calls Properties.restartTFA and sleeps 30 seconds. If
            // either step throws anything other than InterruptedException, the process exits with
            // status -1.
            t.printStackTrace();
            try {
                Properties.restartTFA();
                Thread.sleep(30000);
            } catch (InterruptedException e) {
            } catch (Throwable tt) {
                System.exit(-1);
            }
        }
    }
}
