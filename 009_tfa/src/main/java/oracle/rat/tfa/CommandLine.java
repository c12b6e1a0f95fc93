package oracle.rat.tfa;

/**
 * Settings of a client run: where LogFile.printClientLog writes, the names in its lines, and
 * whether LogFile.printClientTrace writes.
 */
public class CommandLine {
	public static String logFile;
	public static String hostname;
	public static String escapedUserName;
	public static boolean debug;
}
