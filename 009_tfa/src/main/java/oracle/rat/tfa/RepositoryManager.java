package oracle.rat.tfa;

import java.io.File;

import oracle.rat.tfa.util.FileHelper;
import oracle.rat.tfa.util.Properties;

/**
 * The repository that collected files are copied into: setting REPOSITORY (default
 * <tfaHome>/repository), open while it holds less than REPOSITORY_MAX_MB megabytes (default 10240).
 */
public class RepositoryManager {

	private static final RepositoryManager instance = new RepositoryManager();

	public static RepositoryManager getInstance() {
		return instance;
	}

	public String getDirectory() {
		String dir = Properties.settings.getProperty("REPOSITORY", Properties.tfaHome + File.separator + "repository");
		new File(dir).mkdirs();
		return dir;
	}

	public boolean isRepositoryOpen() {
		long maxBytes = Long.parseLong(Properties.settings.getProperty("REPOSITORY_MAX_MB", "10240")) * 1024 * 1024;
		return FileHelper.sizeOfDirectory(getDirectory()) < maxBytes;
	}
}
