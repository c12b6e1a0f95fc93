/*
 * Checks that node figures are written to a file and sent to the running daemon. A client keystore
 * is first copied where the sender looks for the user "tester". After sending, the test polls the
 * test node's received.log until the message turns up.
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.TfaTestHome;
import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Host;

class NodeInformationTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@Test
	void writesAndSendsTheNodesFigures() throws Exception {
		String host = new Host().getHostname();
		File info = new File(TfaTestHome.HOME, "nodeinfo.txt");
		NodeInformation.printInformationToFile(info.getPath());
		// The regex pins the whole line: host name, core count, free memory in bytes, any maximum
		// memory text, then JVM memory in bytes.
		assertTrue(TfaTestHome.read(info.toPath()).matches("Node:" + host + " cores:\\d+ Free Memory:\\d+bytes Maximum Memory:.* JVM Memory:\\d+bytes"));

		// The sender for user "tester" uses the key store at <dataDir>/.tester/client.p12. It is
		// replaced on each run.
		File keys = new File(Properties.dataDir, ".tester");
		keys.mkdirs();
		Files.copy(new File(TfaTestHome.KEYSTORE).toPath(), new File(keys, "client.p12").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The message goes to the local daemon's socket port and arrives on its own thread, hence
		// the polling below.
		NodeInformation.sendSysInfo("127.0.0.1", Global.getSocketPort(), "tester");
		assertTrue(TfaTestHome.waitFor(() -> {
			try {
				return TfaTestHome.read(new File(TfaTestHome.NODE, "received.log").toPath())
						.contains(host + ":sendsysinfo:" + host + "~cluster_name=~node=" + host + "~cores=");
			} catch (Exception e) {
				// If received.log is not there yet or cannot be read, that counts as not yet
				// arrived, and waitFor keeps polling.
				return false;
			}
		}));
	}
}
