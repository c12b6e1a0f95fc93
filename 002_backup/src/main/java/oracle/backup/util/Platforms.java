package oracle.backup.util;

/**
 * The platforms a software library can be downloaded for, each with the name used in its
 * zip file name.
 */
public class Platforms {

	public enum Platform {
		PLATFORM_LINUX64("linux64"),
		PLATFORM_WINDOWS64("windows64"),
		PLATFORM_SOLARIS_SPARC64("solaris_sparc64"),
		PLATFORM_SOLARIS_X64("solaris_x64"),
		PLATFORM_ZLINUX64("zlinux64"),
		PLATFORM_HPUXIA64("hpux_ia64"),
		PLATFORM_AIXPPC64("aix_ppc64");

		/** The platform name, as given to -libPlatform and used in the library file name */
		public final String name;

		Platform(String name) {
			this.name = name;
		}
	}

	/**
	 * Get the names of the given platforms
	 * @param platforms the platforms
	 * @return the names, separated by ", "
	 */
	public static String getPlatformList(Platform[] platforms) {
		StringBuilder list = new StringBuilder();
		for (Platform platform : platforms) {
			if (list.length() > 0) {
				list.append(", ");
			}
			list.append(platform.name);
		}
		return list.toString();
	}

	/**
	 * Determine the platform of this system from the os.name and os.arch properties
	 * @return the platform, or null if it cannot be determined
	 */
	public static Platform getPlatform() {
		String os = System.getProperty("os.name").toLowerCase();
		String arch = System.getProperty("os.arch").toLowerCase();
		boolean x64 = arch.equals("amd64") || arch.equals("x86_64");
		if (os.startsWith("linux")) {
			return x64 ? Platform.PLATFORM_LINUX64 : arch.equals("s390x") ? Platform.PLATFORM_ZLINUX64 : null;
		}
		if (os.startsWith("windows")) {
			return x64 ? Platform.PLATFORM_WINDOWS64 : null;
		}
		if (os.startsWith("sunos") || os.startsWith("solaris")) {
			return x64 ? Platform.PLATFORM_SOLARIS_X64 : arch.startsWith("sparc") ? Platform.PLATFORM_SOLARIS_SPARC64 : null;
		}
		if (os.startsWith("hp-ux")) {
			return arch.startsWith("ia64") ? Platform.PLATFORM_HPUXIA64 : null;
		}
		if (os.startsWith("aix")) {
			return arch.startsWith("ppc64") ? Platform.PLATFORM_AIXPPC64 : null;
		}
		return null;
	}

	/**
	 * Look up a platform by its name
	 * @param name the platform name, in any case
	 * @return the platform, or null if the name is invalid
	 */
	public static Platform getPlatform(String name) {
		for (Platform platform : Platform.values()) {
			if (platform.name.equalsIgnoreCase(name)) {
				return platform;
			}
		}
		return null;
	}
}
