package oracle.rat.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.ZipEntity;
import oracle.rat.tfa.singletons.DbManager;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.StringUtil;

class DoZipTransferTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	private static Path nodeFile(String name, String content) throws Exception {
		return Files.write(new File(TfaTestHome.NODE, name).toPath(), content.getBytes());
	}

	private static Action action(String uuid, String zip, String args) {
		DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, ZipEntity.class)
				.put(new ZipEntity(uuid, "127.0.0.1", zip));
		// The uuid comes first, followed by the caller's fields, all joined with TFAARGSEP.
		return new Action("doziptransfer", "127.0.0.1", "test", uuid + Properties.TFAARGSEP + args);
	}

	@Test
	void pullsZipInfoAndLogThenDeletesThemOnTheNode() throws Exception {
		String log = "diagcollect_t1_" + StringUtil.getReplacementFor("127.0.0.1") + ".log";
		Path zip = nodeFile("z1.zip", "PK-zip-bytes");
		Path txt = nodeFile("z1.zip.txt", "info");
		Path diag = nodeFile(log, "collected");
		String sep = Properties.TFAARGSEP;

		new DoZipTransfer(action("u1", "z1.zip", "12" + sep + "4" + sep + "9" + sep + "t1")).run();

		File repo = new File(RepositoryManager.getInstance().getDirectory());
		assertEquals("PK-zip-bytes", TfaTestHome.read(new File(repo, "z1.zip").toPath()));
		assertEquals("info", TfaTestHome.read(new File(repo, "z1.zip.txt").toPath()));
		assertEquals("collected", TfaTestHome.read(new File(repo, log).toPath()));
		// Deletion on the node may lag the transfer, so it is polled. received.log must hold no
		// delete request naming null.
		assertTrue(TfaTestHome.waitFor(() -> !Files.exists(zip) && !Files.exists(txt) && !Files.exists(diag)));
		assertFalse(TfaTestHome.read(new File(TfaTestHome.NODE, "received.log").toPath()).contains("dozipdelete:null"));
	}

	@Test
	void aZipNotFullyReceivedIsNotKept() throws Exception {
		String sep = Properties.TFAARGSEP;

		// The node has no z3.zip, so it closes the connection before sending a byte.
		new DoZipTransfer(action("u3", "z3.zip", "12" + sep + "4" + sep + "9" + sep + "t3")).run();

		assertFalse(new File(RepositoryManager.getInstance().getDirectory(), "z3.zip").exists());
	}

	@Test
	void refusesATargetOutsideTheRepository() throws Exception {
		Path zip = nodeFile("z2.zip", "PK");
		String sep = Properties.TFAARGSEP;

		// The extra ../outside field names a target above the repository. The test expects nothing
		// written there, no request for z2.zip reaching the node, and the node's file left in
		// place.
		new DoZipTransfer(action("u2", "z2.zip", "2" + sep + "1" + sep + "1" + sep + "t2" + sep + "../outside")).run();

		assertFalse(new File(RepositoryManager.getInstance().getDirectory(), "../outside/z2.zip").exists());
		assertFalse(TfaTestHome.read(new File(TfaTestHome.NODE, "received.log").toPath()).contains("z2.zip"));
		assertTrue(Files.exists(zip));
	}
}
