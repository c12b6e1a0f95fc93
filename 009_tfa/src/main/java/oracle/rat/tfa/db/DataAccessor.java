package oracle.rat.tfa.db;

import com.sleepycat.persist.PrimaryIndex;

import oracle.rat.tfa.entity.TFAUser;
import oracle.rat.tfa.singletons.DbManager;

/**
 * Indexes of the store's entities.
 */
public class DataAccessor {

	public static class TFAUserDA {
		public PrimaryIndex<String, TFAUser> pIdx = DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFAUser.class);
	}
}
