package oracle.rat.tfa.singletons;

import java.io.File;

import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.StoreConfig;

import oracle.rat.tfa.util.Properties;

/**
 * The daemon's entity store, in Properties.dataDir/database.
 */
public class DbManager {

	private static DbManager instance;

	private final Environment environment;
	private final EntityStore entityStore;

	private DbManager() {
		EnvironmentConfig envConfig = new EnvironmentConfig();
		envConfig.setAllowCreate(true);
		envConfig.setTransactional(true);
		environment = new Environment(new File(Properties.dataDir, "database"), envConfig);
		StoreConfig storeConfig = new StoreConfig();
		storeConfig.setAllowCreate(true);
		storeConfig.setTransactional(true);
		entityStore = new EntityStore(environment, "TFAStore", storeConfig);
	}

	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public EntityStore getEntityStore() {
		return entityStore;
	}
}
