package oracle.rat.tfa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import oracle.rat.tfa.util.TFACLogger;

/**
 * Serves one request line "<user>:<command>[:args]" of a local client: "FAILED" when the user has
 * no TFA access, "SUCCESS" to checktfaaccess, then closes the connection.
 */
public class NonRootMessageHandler implements Runnable {

	private final Socket socket;

	public NonRootMessageHandler(Socket socket) {
		this.socket = socket;
	}

	public void run() {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			String line = in.readLine();
			if (line == null) {
				return;
			}
			String[] request = line.split(":", 3);
			if (!TFAAccessManager.checkUserAccess(request[0])) {
				out.println("FAILED");
			} else if (request.length > 1 && request[1].equals("checktfaaccess")) {
				out.println("SUCCESS");
			}
		} catch (IOException e) {
			TFACLogger.logger.error("NonRootMessageHandler : " + e.getMessage());
		}
	}
}
