/*
 * Checks that wallet properties are kept on disk. Each new TFAWallet on the same directory reads
 * back what earlier instances wrote or removed.
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.TfaTestHome;

class TFAWalletTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@Test
	void propertiesOutliveTheWalletObject() throws Exception {
		// nanoTime gives a fresh directory each run, so no earlier wallet is found there.
		String base = new File(TfaTestHome.HOME, "wallet" + System.nanoTime()).getPath();
		new File(base).mkdirs();
		assertTrue(new TFAWallet(base).addProperty("k", "v1"));
		// Adding the same key again from a new instance replaces v1, and it still returns true.
		assertTrue(new TFAWallet(base).addProperty("k", "v2"));

		TFAWallet wallet = new TFAWallet(base);
		assertEquals("v2", wallet.getProperty("k"));
		File pass = new File(base, ".walletpass");
		// The password file must be readable and writable by its owner only.
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(pass.toPath())));
		// The password value must not appear in plain form in the file's text.
		assertFalse(TfaTestHome.read(pass.toPath()).contains(wallet.getPropertyValue("walletPass")));

		// removeProperty returns 1 when the key was there. A later new instance gets 0, which
		// shows the removal was saved.
		assertEquals(1, wallet.removeProperty("k"));
		assertEquals(0, new TFAWallet(base).removeProperty("k"));
	}
}
