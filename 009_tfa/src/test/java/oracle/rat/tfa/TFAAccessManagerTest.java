/*
 * Checks TFAAccessManager's user list and what it touches outside that list. The tests cover add,
 * block, unblock and remove, local access checks against OS accounts, and per-user RSA key files
 * and folders. They also cover a reset to the users named in crsconfig_params, the CRS home a
 * separately loaded tool reads, and access checks and actions sent to the node at 127.0.0.1. The
 * node's users file holds name=true or name=false lines. Each test starts from an emptied list.
 */
package oracle.rat.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.entity.TFAHost;
import oracle.rat.tfa.entity.TFAUser;
import oracle.rat.tfa.singletons.DbManager;
import oracle.rat.tfa.util.Properties;

class TFAAccessManagerTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@BeforeEach
	void emptyList() {
		assertTrue(TFAAccessManager.removeAllTFAUsers());
	}

	@Test
	void accessListAddBlockUnblockListRemove() {
		assertTrue(TFAAccessManager.addTFAUser("nobody", "GROUP", true));
		// Adding the same user again is refused, while a name with no OS account is still
		// accepted.
		assertFalse(TFAAccessManager.addTFAUser("nobody", "GROUP", true));
		assertTrue(TFAAccessManager.addTFAUser("no_such_os_user", "GROUP", true));
		StringWriter list = new StringWriter();
		TFAAccessManager.listTFAUsers(new PrintWriter(list, true));
		// Lines take the form host!user!group!allowed. Only nobody is printed, though
		// no_such_os_user stays stored, as the count of one after nobody's removal shows.
		assertEquals(new Host().getHostname() + "!nobody!GROUP!true", list.toString().trim());

		assertEquals("blocked", TFAAccessManager.blockTFAUser("nobody"));
		assertEquals("alreadyblocked", TFAAccessManager.blockTFAUser("nobody"));
		// root isn't on the emptied list, so blocking it answers failed rather than
		// alreadyblocked.
		assertEquals("failed", TFAAccessManager.blockTFAUser("root"));
		assertFalse(TFAAccessManager.getTFAUser("nobody").isAllowed());
		assertTrue(TFAAccessManager.unblockTFAUser("nobody"));
		assertFalse(TFAAccessManager.unblockTFAUser("nobody"));
		// A leading space in the name still finds the entry.
		assertTrue(TFAAccessManager.getTFAUser(" nobody").isAllowed());

		assertTrue(TFAAccessManager.removeTFAUser("nobody"));
		assertNull(TFAAccessManager.getTFAUser("nobody"));
		assertEquals(1, TFAAccessManager.getAllUsers().size());
	}

	@Test
	void localAccessNeedsAnAllowedEntryAndAnOSAccount() {
		TFAAccessManager.addTFAUser("nobody", "GROUP", true);
		TFAAccessManager.addTFAUser("no_such_os_user", "GROUP", true);
		// Access needs both an allowed entry and an OS account. daemon has an account but no
		// entry, and blocking nobody takes its access away.
		assertTrue(TFAAccessManager.checkUserAccess("nobody"));
		assertFalse(TFAAccessManager.checkUserAccess("no_such_os_user"));
		assertFalse(TFAAccessManager.checkUserAccess("daemon"));
		TFAAccessManager.blockTFAUser("nobody");
		assertFalse(TFAAccessManager.checkUserAccess("nobody"));
	}

	@Test
	void userKeysAreMadeOnAddAndRemovedWithTheUser() throws Exception {
		// The private key goes under the internal .root folder, while the user's own data folder
		// gets a public key owned by that user.
		Path priv = Paths.get(Properties.internalDir, ".root", "nobody_mykey.rsa");
		Path userDir = Paths.get(Properties.dataDir, ".nobody");
		assertTrue(TFAAccessManager.addTFAUser("nobody", "USER", true));
		assertEquals("r--------", PosixFilePermissions.toString(Files.getPosixFilePermissions(priv)));
		assertTrue(TfaTestHome.read(Paths.get(priv + ".pub")).startsWith("ssh-rsa "));
		assertEquals("nobody", Files.getOwner(userDir.resolve("nobody_mykey.rsa.pub")).getName());
		assertTrue(new File(TfaTestHome.HOME, "users/nobody").isDirectory());

		Files.delete(priv);
		// createKeysForUser recreates the missing private key for a user already on the list.
		TFAAccessManager.createKeysForUser();
		assertTrue(Files.exists(priv));

		// Removal deletes both the private key and the user's data folder.
		assertTrue(TFAAccessManager.removeTFAUser("nobody"));
		assertFalse(Files.exists(priv));
		assertFalse(Files.exists(userDir));
	}

	@Test
	void resetKeepsOnlyTheDefaultUsers() throws Exception {
		File crsHome = new File(TfaTestHome.HOME, "crs_home");
		new File(crsHome, "crs/install").mkdirs();
		// The ORACLE_OWNER value carries surrounding spaces. The reset must yield plain nobody and
		// drop daemon, which was added by hand.
		Files.write(new File(crsHome, "crs/install/crsconfig_params").toPath(), List.of("X=1", "ORACLE_OWNER= nobody "));
		Properties.crsHome = crsHome.getPath();
		TFAAccessManager.addTFAUser("daemon", "GROUP", true);

		assertTrue(TFAAccessManager.resetTFAUsers());
		assertEquals(List.of("nobody"), TFAAccessManager.getAllUsers().stream().map(TFAUser::getUserName).collect(Collectors.toList()));
	}

	@Test
	void aToolOutsideTheDaemonTakesTheCrsHomeOfTheResetFromTheSettings() throws Exception {
		File home = new File(TfaTestHome.HOME, "tool-home");
		home.mkdirs();
		Files.write(new File(home, "tfa.properties").toPath(), List.of("CRS_HOME=/u01/grid"));
		// setProperty returns the previous tfa.home, which finally restores so later tests keep
		// the fixture home.
		String daemonHome = System.setProperty("tfa.home", home.getPath());
		// A loader with a null parent loads Properties afresh from the same code location. Its
		// static fields are therefore initialized from tool-home instead of being shared with the
		// class the daemon already loaded.
		try (URLClassLoader tool = new URLClassLoader(new URL[] { Properties.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			assertEquals("/u01/grid", tool.loadClass(Properties.class.getName()).getField("crsHome").get(null));
		} finally {
			System.setProperty("tfa.home", daemonHome);
		}
	}

	@Test
	void remoteAccessCheckAsksTheNode() throws Exception {
		Files.write(new File(TfaTestHome.NODE, "users").toPath(), List.of("nobody=true", "daemon=false"));
		assertTrue(TFAAccessManager.checkUserAccessOnRemote("127.0.0.1", "nobody", null));
		assertFalse(TFAAccessManager.checkUserAccessOnRemote("127.0.0.1", "daemon", null));
		assertFalse(TFAAccessManager.checkUserAccessOnRemote(new Host().getHostname(), "nobody", null));
	}

	@Test
	void actionsGoToEveryOtherNode() throws Exception {
		Files.write(new File(TfaTestHome.NODE, "users").toPath(), List.of("nobody=true"));
		DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFAHost.class).put(new TFAHost("127.0.0.1"));
		DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFAHost.class).put(new TFAHost(new Host().getHostname()));
		try {
			TFAAccessManager.performActionsInRemoteNodes("nobody", new PrintWriter(new StringWriter()), "blockuser", "blocked", "failed");
			assertTrue(TfaTestHome.read(new File(TfaTestHome.NODE, "users").toPath()).contains("nobody=false"));
			assertTrue(TfaTestHome.read(new File(TfaTestHome.NODE, "received.log").toPath())
					.contains(new Host().getHostname() + ":blockuser:nobody"));
		} finally {
			DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFAHost.class).delete("127.0.0.1");
			DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFAHost.class).delete(new Host().getHostname());
		}
	}
}
