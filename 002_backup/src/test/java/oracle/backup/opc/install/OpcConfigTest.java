/*
 * Sets up one object store server for the whole class, with an account, a download area holding a
 * zipped library, and a free local port. Each case runs OpcConfig in a separate JVM and is judged
 * by exit code, combined output and the files left behind. The cases cover a full install (wallet
 * credentials, config file, container class, unpacked library), refusal paths that must leave no
 * wallet or config, a library download alone, and usage errors.
 */
package oracle.backup.opc.install;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.security.pki.OracleWallet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.objectstore.ObjectStore;

/** Runs the install tool as a child process against the object storage stand-in. */
class OpcConfigTest {
	private static final Path dir = Path.of("target", "opc-config-test").toAbsolutePath();
	private static final Path store = dir.resolve("store");
	private static String storeUrl;

	@BeforeAll
	static void startStore() throws IOException {
		// Clears the output of earlier runs so that existence checks, such as the one for a
		// missing wallet, see only this run's files.
		deleteTree(dir.toFile());
		Path downloads = store.resolve("downloads/oracle-opc-downloads");
		Files.createDirectories(downloads);
		// The account file maps the account and user to the password the tests log in with.
		Files.writeString(store.resolve("accounts.properties"), "Storage-acme/alice=s3cret\n");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(downloads.resolve("opc_linux64.zip").toFile()))) {
			zip.putNextEntry(new ZipEntry("lib/libopc.so"));
			zip.write("library".getBytes());
		}
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed again so the server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ObjectStore.main(new String[] { String.valueOf(port), store.toString() });
		// The tests append the account, or the account and a container, to this base and pass it
		// as -host.
		storeUrl = "http://127.0.0.1:" + port + "/v1";
	}

	@Test
	void installChecksAccountCreatesContainerWritesWalletConfigAndLibrary() throws Exception {
		Path w = Files.createDirectories(dir.resolve("install/wallet"));
		Path lib = Files.createDirectories(dir.resolve("install/lib"));
		Result r = run("-host", storeUrl + "/Storage-acme", "-opcId", "alice", "-opcPass", "s3cret",
				"-walletDir", w.toString(), "-configFile", w.resolve("opcORCL.ora").toString(),
				"-container", "bk", "-containerClass", "Archive", "-libDir", lib.toString(), "-libPlatform", "linux64");
		assertEquals(0, r.exit, r.out);
		assertTrue(r.out.contains("credentials are valid."), r.out);
		// The wallet location is written as a canonical path, so the expected line uses
		// getCanonicalPath too.
		assertEquals(Arrays.asList("OPC_HOST=" + storeUrl + "/Storage-acme",
				"OPC_WALLET='LOCATION=file:" + w.toFile().getCanonicalPath() + " CREDENTIAL_ALIAS=alias_opc'",
				"OPC_CONTAINER=bk"), Files.readAllLines(w.resolve("opcORCL.ora")));
		OracleWallet wallet = new OracleWallet();
		wallet.open(w.toString(), null);
		assertEquals("alice", new String(wallet.getSecretStore().getSecret("alias_opc.user")));
		assertEquals("s3cret", new String(wallet.getSecretStore().getSecret("alias_opc.password")));
		// Archive reaches the store as the new container's .storage-class file.
		assertEquals("Archive", Files.readString(store.resolve("Storage-acme/bk/.storage-class")));
		assertEquals("library", Files.readString(lib.resolve("lib/libopc.so")));
	}

	@Test
	void refusesWrongPasswordContainerInHostAndClassMismatch() throws Exception {
		Path w = Files.createDirectories(dir.resolve("refused"));
		String[] common = { "-opcId", "alice", "-walletDir", w.toString(), "-configFile", w.resolve("opc.ora").toString() };
		Result r = run(common, "-host", storeUrl + "/Storage-acme", "-opcPass", "wrong");
		assertNotEquals(0, r.exit);
		assertTrue(r.out.contains("Could not authenticate"), r.out);
		// A failed login must leave no auto-login wallet behind.
		assertFalse(Files.exists(w.resolve("cwallet.sso")));

		// Container old exists beforehand with class Archive, for the next two runs.
		Files.createDirectories(store.resolve("Storage-acme/old"));
		Files.writeString(store.resolve("Storage-acme/old/.storage-class"), "Archive");
		r = run(common, "-host", storeUrl + "/Storage-acme/old", "-opcPass", "s3cret");
		assertEquals(1, r.exit);
		assertTrue(r.out.contains("should not include container"), r.out);

		r = run(common, "-host", storeUrl + "/Storage-acme", "-opcPass", "s3cret", "-container", "old", "-containerClass", "Standard");
		assertEquals(1, r.exit);
		assertTrue(r.out.contains("Container class mismatch"), r.out);
		// The class mismatch stops the run before the config file is written.
		assertFalse(Files.exists(w.resolve("opc.ora")));
	}

	@Test
	void libDownloadOnlyUnzipsTheLibrary() throws Exception {
		Path lib = Files.createDirectories(dir.resolve("download-only"));
		// LINUX64 in upper case still selects the linux64 zip.
		Result r = run("-lib-download-only", "-libDir", lib.toString(), "-libPlatform", "LINUX64");
		assertEquals(0, r.exit, r.out);
		assertEquals("library", Files.readString(lib.resolve("lib/libopc.so")));
	}

	@Test
	void helpAndBadArgumentsPrintUsage() throws Exception {
		Result r = run("-help");
		assertEquals(0, r.exit);
		assertTrue(r.out.contains("Usage: java -jar opc_install.jar"), r.out);
		assertEquals(1, run().exit);
		r = run("-opcId", "alice", "-nosuch");
		assertEquals(1, r.exit);
		assertTrue(r.out.contains("Usage:"), r.out);
		// An unknown platform name fails with exit 1.
		assertEquals(1, run("-lib-download-only", "-libDir", dir.toString(), "-libPlatform", "vax").exit);
	}

	private record Result(int exit, String out) {
	}

	private static Result run(String... args) throws Exception {
		return run(new String[0], args);
	}

	private static Result run(String[] common, String... args) throws Exception {
		// The child JVM gets the compiled classes and a property pointing library downloads at the
		// store's /downloads area; the common arguments go before the case's own.
		List<String> cmd = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", Path.of("target", "classes").toString(),
				"-Doracle.backup.libDownloadHost=" + storeUrl + "/downloads", OpcConfig.class.getName()));
		cmd.addAll(Arrays.asList(common));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		return new Result(p.waitFor(), out);
	}

	/**
	 * Children are deleted first because File.delete does not remove a non-empty directory; a
	 * missing path is fine, since listFiles then returns null.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		f.delete();
	}
}
