/*
 * init builds everything once per JVM, synchronized and guarded by ready. It wipes earlier homes,
 * runs make-home.sh, links tfaosutils.pl, creates the key store if it is missing and picks a free
 * port. It then writes tfa.properties, points tfa.home at the home, creates the daemon folders and
 * starts the node on a daemon thread, waiting until a TLS handshake with it succeeds. waitFor,
 * wake and read are the polling helpers the tests build on.
 */
package oracle.rat.tfa;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;

import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;
import stubs.tfanode.TfaNode;

/**
 * Test fixture: a daemon home under target/ (the stand-ins of stubs/bin and the part's
 * tfaosutils.pl in its bin/), a TLS key store that is also the trust store, and the remote node
 * stand-in on 127.0.0.1 serving from target/tfa-node.
 */
public final class TfaTestHome {

	public static final File HOME = new File("target/tfa-home").getAbsoluteFile();
	public static final File NODE = new File("target/tfa-node").getAbsoluteFile();
	public static final File STATE = new File(System.getenv().getOrDefault("STUB_STATE", "target/stub-state")).getAbsoluteFile();
	public static final String KEYSTORE = new File("target/tfa-node.p12").getAbsolutePath();
	public static final String PASSWORD = "changeit";
	private static boolean ready;

	public static synchronized void init() throws Exception {
		if (ready) {
			return;
		}
		FileUtils.deleteDirectory(HOME);
		FileUtils.deleteDirectory(NODE);
		FileUtils.deleteDirectory(new File(STATE, "oracle"));
		run("bash", "stubs/make-home.sh", HOME.getPath());
		// The link target is resolved against the working folder, so tests must run from the
		// folder that contains 009_tfa.
		Files.createSymbolicLink(HOME.toPath().resolve("bin/tfaosutils.pl"), Paths.get("009_tfa/bin/tfaosutils.pl").toAbsolutePath());
		// The key store is kept between runs. It holds one self-signed RSA key for CN=localhost
		// and serves as both key store and trust store.
		if (!new File(KEYSTORE).exists()) {
			run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "node", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=localhost", "-validity", "30", "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", PASSWORD);
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			// Binding port 0 lets the system choose a free port, which is read before the socket
			// is closed and then handed to the node.
			port = s.getLocalPort();
		}
		Files.write(HOME.toPath().resolve("tfa.properties"),
				List.of("PORT=" + port, "TRUSTSTORE=" + KEYSTORE, "TRUSTSTORE_PASSWORD=" + PASSWORD));
		System.setProperty("tfa.home", HOME.getPath());
		// These directory fields are expected to lie under the home just set in tfa.home.
		for (String dir : new String[] { Properties.internalDir, Properties.dataDir, Properties.logDir, Properties.tmpDir }) {
			new File(dir).mkdirs();
		}
		Thread node = new Thread(() -> {
			try {
				TfaNode.main(new String[] { String.valueOf(port), KEYSTORE, PASSWORD, NODE.getPath() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		node.setDaemon(true);
		node.start();
		// The node counts as up once a handshake succeeds, using the key store as trust store. A
		// null socket is allowed in try-with-resources. If the handshake never succeeds, init
		// still continues after 20 seconds.
		waitFor(() -> {
			try (Socket s = SocketManager.getSecureSocketConnection("127.0.0.1", port, KEYSTORE, PASSWORD)) {
				return s != null;
			} catch (IOException e) {
				return false;
			}
		});
		ready = true;
	}

	public static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("failed: " + String.join(" ", command));
		}
	}

	/** Polls for up to 20 seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 checks 100 ms apart. The check comes before the sleep, so a condition that is
		// already true returns at once.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Ends a thread's current timed wait on itself early, as a notify would. */
	public static void wake(Thread t) throws InterruptedException {
		// Waiting for TIMED_WAITING first keeps the notify from landing before the thread starts
		// waiting, where it would be lost.
		waitFor(() -> t.getState() == Thread.State.TIMED_WAITING);
		synchronized (t) {
			t.notifyAll();
		}
	}

	public static String read(Path p) throws IOException {
		// A missing file reads as an empty string, so polls treat it as not written yet. Bytes are
		// decoded with the platform charset.
		return Files.exists(p) ? new String(Files.readAllBytes(p)) : "";
	}
}
