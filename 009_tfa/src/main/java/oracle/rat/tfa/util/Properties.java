package oracle.rat.tfa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Paths and settings of the TFA daemon. The daemon home comes from the system property tfa.home,
 * else from the environment variable TFA_HOME; the settings (KEY=value lines) from the file
 * tfa.properties in that home.
 */
public class Properties {

	/** Separates the fields of an action's arguments; it is used as a regular expression. */
	public static final String TFAARGSEP = "%%";

	public static String tfaHome;
	public static String internalDir;
	public static String dataDir;
	public static String logDir;
	public static String logFile;
	public static String tmpDir;
	public static String tfaDirectoriesFile;
	public static String tfaPropertiesFile;
	public static String crsHome;
	public static String adeUser;
	public static String daemonOwner = System.getProperty("user.name");
	public static String trustStore;
	public static String trustStorePassword;

	public static final java.util.Properties settings = new java.util.Properties();

	private static final Properties instance = new Properties();

	static {
		tfaHome = new File(System.getProperty("tfa.home", System.getenv().getOrDefault("TFA_HOME", "."))).getAbsolutePath();
		internalDir = tfaHome + File.separator + "internal";
		dataDir = tfaHome + File.separator + "data";
		logDir = tfaHome + File.separator + "log";
		logFile = logDir + File.separator + "tfa.log";
		tmpDir = tfaHome + File.separator + "tmp";
		tfaDirectoriesFile = tfaHome + File.separator + "tfa_directories.txt";
		tfaPropertiesFile = tfaHome + File.separator + "tfa.properties";
		try (InputStream in = new FileInputStream(tfaPropertiesFile)) {
			settings.load(in);
		} catch (IOException e) {
			System.err.println("TFA settings not read from " + tfaPropertiesFile + ": " + e.getMessage());
		}
		adeUser = settings.getProperty("ADE_USER");
		crsHome = settings.getProperty("CRS_HOME");
		trustStore = settings.getProperty("TRUSTSTORE");
		trustStorePassword = settings.getProperty("TRUSTSTORE_PASSWORD");
	}

	public static Properties getInstance() {
		return instance;
	}

	public static String getCName() {
		return settings.getProperty("CLUSTER_NAME", "");
	}

	/** A name that is safe in a file name: every character other than a letter, digit, '.', '-' or '_' becomes '_'. */
	public static String getEscapedUserName(String userName) {
		return userName.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static String getPerlPath() {
		return settings.getProperty("PERL", "perl");
	}

	public static String getUserName() {
		return System.getProperty("user.name");
	}

	public static boolean isAIX() {
		return System.getProperty("os.name").startsWith("AIX");
	}

	public static boolean isSolaris() {
		return System.getProperty("os.name").startsWith("SunOS");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	/** "net session" succeeds only in an elevated administrator's process. */
	public static boolean isWindowsAdminUser() {
		try {
			return isWindows() && new ProcessBuilder("net", "session").start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static void restartTFA() throws IOException {
		Runtime.getRuntime().exec(new String[] { tfaHome + File.separator + "bin" + File.separator + "tfactl", "restart" });
	}

	public void setCRSHome(String home) {
		crsHome = home;
	}

	/** The loopback port of the NonRootConnectionAcceptor, for local clients to find. */
	public void writeNonRootPortToFile(int port) throws IOException {
		try (FileWriter w = new FileWriter(internalDir + File.separator + "nonrootport.txt")) {
			w.write(port + System.lineSeparator());
		}
	}
}
