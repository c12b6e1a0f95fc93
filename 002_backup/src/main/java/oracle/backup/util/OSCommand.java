package oracle.backup.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs operating system commands to describe the system.
 */
public class OSCommand {

	/**
	 * Get the operating system name
	 * @return the output of "uname -s", or the os.name property where uname cannot run
	 */
	public String getOSName() {
		String name = run("uname", "-s");
		return name != null ? name : System.getProperty("os.name");
	}

	/**
	 * Get the machine architecture
	 * @return the output of "uname -m", or the os.arch property where uname cannot run
	 */
	public String getOSArch() {
		String arch = run("uname", "-m");
		return arch != null ? arch : System.getProperty("os.arch");
	}

	/**
	 * Check that IOCP is enabled, which the library needs on AIX
	 * @param platform the platform, or null if unknown
	 * @return false only on AIX when the IOCP device is not Available
	 */
	public static boolean isAixIOCPEnabled(Platforms.Platform platform) {
		if (platform != Platforms.Platform.PLATFORM_AIXPPC64) {
			return true;
		}
		String devices = run("lsdev", "-Cc", "iocp");
		return devices != null && devices.contains("Available");
	}

	/**
	 * Run a command
	 * @return its trimmed output, or null if it cannot run
	 */
	private static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				in.transferTo(out);
			}
			process.waitFor();
			return out.toString().trim();
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
