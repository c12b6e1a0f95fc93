/*
 * Reports this JVM's host name, processor count and memory figures, either as one line in a local
 * file or as a sendsysinfo message over an authenticated SSL socket obtained from SocketManager.
 * Both methods read the Runtime values at call time and log failures instead of throwing.
 */
package oracle.rat.tfa.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.net.ssl.SSLSocket;

import oracle.rat.tfa.entity.Host;

public class NodeInformation {
	public static void printInformationToFile(String file) {
		BufferedWriter bw = null;
		FileWriter fw = null;
		try {
			File configFile = new File(file);
			if (!configFile.exists()) {
				configFile.createNewFile();
			}
			// FileWriter without append truncates, so the file holds only the latest snapshot,
			// written as a single line with no trailing newline.
			fw = new FileWriter(configFile.getAbsoluteFile());
			bw = new BufferedWriter(fw);
			String hostN = new Host().getHostname().trim();
			bw.write("Node:" + hostN);
			bw.write(" cores:" + Runtime.getRuntime().availableProcessors());
			bw.write(" Free Memory:" + Runtime.getRuntime().freeMemory() + "bytes");
			long maxMem = Runtime.getRuntime().maxMemory();
			// maxMemory returns Long.MAX_VALUE when the heap has no bound, and that case is
			// written as no limit rather than as the raw number.
			bw.write(" Maximum Memory:" + (maxMem == Long.MAX_VALUE ? "no limit" : maxMem + "bytes"));
			bw.write(" JVM Memory:" + Runtime.getRuntime().totalMemory() + "bytes");
		} catch (IOException e) {
			TFACLogger.logger.error("NodeInformation : Exception in printInformationToFile: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (null != bw) {
					bw.close();
				}
			} catch (IOException e) {
				TFACLogger.logger.error("NodeInformation : Exception in printInformationToFile while closing resources: " + e.getMessage());
			}
		}
	}

	public static void sendSysInfo(String hostname, int port, String escapedUserName) {
		try {
			SSLSocket c = SocketManager.getAuthenticatedSocketConnectionR(hostname, port, escapedUserName);
			if (null == c) {
				TFACLogger.logger.debug("Unable to connect to node" + hostname);
			} else {
				String hostN = new Host().getHostname().trim();
				hostN = hostN.trim();
				OutputStream os = c.getOutputStream();
				PrintWriter pw = new PrintWriter(os, true);
				String clusterName = Properties.getCName();
				// The message is the host, then the verb sendsysinfo, then fields separated by ~.
				// For host n1, cluster c1 and 8 cores it begins
				// n1:sendsysinfo:n1~cluster_name=c1~node=n1~cores=8~fm=.
				String message = hostN + ":" + "sendsysinfo:" + hostN + "~cluster_name=" + clusterName + "~node=" + hostN + "~" + "cores=" + Runtime.getRuntime().availableProcessors() + "~fm=" + Runtime.getRuntime().freeMemory()
						+ "bytes~mm=" + Runtime.getRuntime().maxMemory() + "bytes";
				// Closing the PrintWriter closes the socket's output stream, which also closes the
				// socket.
				pw.println(message);
				pw.close();

			}
		} catch (Exception e) {
			TFACLogger.logger.error("NodeInformation : Exception in sendSysInfo: " + e.getMessage());
		}
	}
}
