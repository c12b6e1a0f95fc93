/*
 * Opens TLS client sockets. The two public methods gather the key store and trust store paths and
 * passwords, and connect builds an SSLContext from them. It then opens the socket and completes
 * the handshake before handing the socket back. With no key store, no client keys are offered.
 * With one, its keys are available for client authentication. Any failure on the way is logged and
 * turned into a null result, so callers must check for null.
 */
package oracle.rat.tfa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS client connections to the daemons of other nodes. Each method answers null when the
 * connection can't be made.
 */
public class SocketManager {

	public static SSLSocket getSecureSocketConnection(String host, int port, String trustStore, String trustStorePwd) {
		return connect(host, port, null, null, trustStore, trustStorePwd);
	}

	/**
	 * Connects with the certificate of the user's key store <dataDir>/.<escapedUser>/client.p12
	 * (opened with the trust store password).
	 */
	public static SSLSocket getAuthenticatedSocketConnectionR(String host, int port, String escapedUser) {
		String keyStore = Properties.dataDir + File.separator + "." + escapedUser + File.separator + "client.p12";
		return connect(host, port, keyStore, Properties.trustStorePassword, Properties.trustStore, Properties.trustStorePassword);
	}

	private static SSLSocket connect(String host, int port, String keyStore, String keyStorePwd, String trustStore, String trustStorePwd) {
		try {
			KeyManager[] keyManagers = null;
			if (keyStore != null) {
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The one password both opens the key store file and unlocks its private keys, so
				// the two must match.
				kmf.init(load(keyStore, keyStorePwd), keyStorePwd.toCharArray());
				keyManagers = kmf.getKeyManagers();
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(load(trustStore, trustStorePwd));
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers, tmf.getTrustManagers(), null);
			SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
			try {
				// Handshaking here, rather than on first use, brings certificate and protocol
				// errors into this try. The socket is closed before the rethrow so a failed
				// handshake leaves no open connection behind.
				socket.startHandshake();
			} catch (Exception e) {
				socket.close();
				throw e;
			}
			return socket;
		} catch (Exception e) {
			TFACLogger.logger.error("SocketManager : no connection to " + host + ":" + port + ": " + e);
			return null;
		}
	}

	private static KeyStore load(String file, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, password.toCharArray());
		}
		return ks;
	}
}
