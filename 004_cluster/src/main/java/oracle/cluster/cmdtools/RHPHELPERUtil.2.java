package oracle.cluster.cmdtools;

import java.io.File;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

public class RHPHELPERUtil {
    // Defaults
    protected CmdToolUtil m_cmdtool = null;

    // Member Data
    protected Version m_homeVer = null;
    private RemoteUserInfo m_uInfo = null;
    private String m_rhpScriptDst = null;
    private String m_rhpJarDst = null;
    private String m_rhpPerlDst = null;
    private String m_rhpPerlModDst = null;
    private String m_versionIDStr = null;

    // flag to check if files need to be copied
    protected boolean m_performCopy = true;
    
    // flag to check if the request is for osconfig operation
    private boolean   m_isOsconfigOp = false;

    // defaults for actualHelperdir
    private int m_uid = (new UID()).hashCode();
    /**
     * The directory name is the hash of a fresh UID and may be negative, for example
     * "/crs/install/rhpdata//helper/-42/".
     */
    private String m_helperDir = "/crs/install/rhpdata//helper/" + Integer.toString(m_uid) + File.separator;

    /**
     * Enum defining different status of cache operation
     */
    public enum CacheStatus {NOT_STARTED, IN_PROGESS, COMPLETE}

    /**
     * Map for storing LockObjects, keyed by the string generated from node,
     * user and home path.
     */
    public static ConcurrentHashMap<String, RHPHELPERUtil.RHPHelperCacheKey> m_lockObjectMap = 
        new ConcurrentHashMap<String, RHPHELPERUtil.RHPHelperCacheKey>();

    /**
     * RHPHelperCacheKey class which holds the cached data for one node, home
     * path and user. The object is taken out of the map if it exists, otherwise
     * a new one is created and put into the map with putIfAbsent. In case of
     * multiple threads coming in for the same key, one of them wins in writing
     * to the map and all of them proceed with the object in the map.
     */
    public class RHPHelperCacheKey {
        private int useCounter = 1;

        public void increaseCounter() {
            updateCounter(true);
        }

        public void decreaseCounter() {
            updateCounter(false);
        }

        private synchronized void updateCounter(boolean isIncrement) {
            if (isIncrement) {
                useCounter++;
            } else {
                useCounter--;
            }
        }

        public int getUseCounter() {
            return useCounter;
        }

        private CacheStatus status = CacheStatus.NOT_STARTED;

        public CacheStatus getStatus() {
            return this.status;
        }

        public void setStatus(final CacheStatus status) {
            this.status = status;
        }

        // Data to be cached
        private HashMap<String, Object> dataMap = new HashMap<String, Object>();
        private String node;
        private String homePath;
        private String user;

        /**
         * The class is an inner class, so this constructor needs an enclosing RHPHELPERUtil. Node,
         * home path and user stay null, so hashCode throws until they are set.
         */
        public RHPHelperCacheKey() {
        }

        private RHPHelperCacheKey(final String node, final String homePath, final String user) {
            this.node = node;
            this.homePath = homePath;
            this.user = user;
        }

        /**
         * Returns the cache object for the given node, home path and user from
         * the map, creating and adding it if absent, and increases its counter.
         * @param node
         * @param homePath
         * @param user
         * @return the cache object in the map
         */
        public RHPHelperCacheKey getLockObject(final String node, final String homePath, final String user) {
            // Lock-free lookup first; the synchronized block below is entered only when no entry
            // exists for this node, home and user.
            RHPHelperCacheKey key = m_lockObjectMap.get(generateKeyString(node, homePath, user));
            if (key == null) {
                // Need to synchronize to avoid clash ..
                synchronized (m_lockObjectMap) {
                    // Rechecking if map updated in the mean time
                    if (!m_lockObjectMap.containsKey(generateKeyString(node, homePath, user))) {
                        key = new RHPHelperCacheKey(node, homePath, user);
                    } else {
                        key = m_lockObjectMap.get(generateKeyString(node, homePath, user));
                    }
                }
            }

            // A new object starts with useCounter 1 and is raised here again, so its counter is at
            // least 2 when it leaves this method.
            key.increaseCounter();
            // Only an object not yet in the map is reset to NOT_STARTED; an object already mapped
            // keeps its status, so callers sharing it see its progress.
            if (!m_lockObjectMap.containsKey(generateKeyString(node, homePath, user))) {
                key.setStatus(CacheStatus.NOT_STARTED);
            }
            // Updating the key ..
            if (key != m_lockObjectMap.putIfAbsent(generateKeyString(node, homePath, user), key)) {
                // Need to update the key object ..
                key = m_lockObjectMap.get(generateKeyString(node, homePath, user));
                key.increaseCounter();
            }
            return key;
        }

        /**
         * Returns the cache object currently in the map without increasing the counter
         * used to just read the data
         * @param node
         * @param homePath
         * @param user
         * @return the cache object in the map, or null
         */
        public RHPHelperCacheKey getLockObjectFromMap(final String node, final String homePath, final String user) {
            return m_lockObjectMap.get(generateKeyString(node, homePath, user));
        }

        public void cleanRHPHelperCacheMap(final String node) {
            Iterator<Map.Entry<String, RHPHelperCacheKey>> iterator = m_lockObjectMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, RHPHelperCacheKey> entry = iterator.next();
                String key = entry.getKey();
                RHPHelperCacheKey keyObject = m_lockObjectMap.get(key);
                // Only entries for the given node whose use counter has dropped to 0 are removed;
                // entries still counted stay in the map.
                if (keyObject.getNode().equals(node)
                        && (keyObject.getUseCounter() == 0)) {
                    // can be deleted ..
                    iterator.remove();
                    try {
                        // A helper for the cached home is rebuilt from the stored fields so the
                        // files on the node can be deleted; a failure is only traced and the loop
                        // goes on.
                        RHPHELPERUtil rhpHelper = new RHPHELPERUtil(keyObject.getHomePath());
                        rhpHelper.copyCachedData(keyObject);
                        rhpHelper.deleteRHPFiles(node);
                    } catch (InvalidArgsException | CmdToolUtilException e) {
                        Trace.out("Warning : Deletion of data failed for key : " + keyObject);
                    }
                }
            }
        }

        public Object getData(final String key) {
            return dataMap.get(key);
        }

        public void setData(final String key, final Object value) {
            dataMap.put(key, value);
        }

        public String getNode() {
            return node;
        }

        public void setNode(final String node) {
            this.node = node;
        }

        public String getHomePath() {
            return homePath;
        }

        public void setHomePath(final String homePath) {
            this.homePath = homePath;
        }

        public String getUser() {
            return user;
        }

        public void setUser(final String user) {
            this.user = user;
        }

        @Override
        public int hashCode() {
            int temp = 14;
            int ans = 1;
            // 14 plus the sum of the three field hashes, so it matches equals on the same fields.
            // A null node, homePath or user throws NullPointerException here, while equals accepts
            // nulls.
            ans = temp * ans + node.hashCode() + homePath.hashCode() + user.hashCode();
            return ans;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            RHPHelperCacheKey other = (RHPHelperCacheKey) o;
            if (!Objects.equals(node, other.node) || !Objects.equals(user, other.user)
                    || !Objects.equals(homePath, other.homePath)) {
                return false;
            }
            return true;
        }

        public String toString() {
            return generateKeyString(node, homePath, user);
        }

        /**
         * This method generates a key of this format
         * node: &lt;node&gt; user: &lt;user&gt; homePath: &lt;homePath&gt;
         * @param node
         * @param homePath
         * @param user
         * @return the key string
         */
        private String generateKeyString(final String node, final String homePath, final String user) {
            // For example node "n1", user "u", home "/h" gives "node: n1 user: u homePath: /h"; a
            // null field appears as "null".
            return "node: " + node + " user: " + user + " homePath: " + homePath;
        }
    }
    
    /**
     * Initializes this helper's fields from the data cached in the given lock key.
     * @param lockKey
     */
    public void copyCachedData(final RHPHelperCacheKey lockKey) {
        this.m_homeVer = (Version) lockKey.getData("m_homeVer");
        this.m_versionIDStr = (String) lockKey.getData("m_versionIDStr");
        this.m_rhpScriptDst = (String) lockKey.getData("m_rhpScriptDst");
        this.m_cmdtool = (CmdToolUtil) lockKey.getData("m_cmdtool");
        this.m_rhpJarDst = (String) lockKey.getData("m_rhpJarDst");
        this.m_rhpPerlDst = (String) lockKey.getData("m_rhpPerlDst");
        this.m_rhpPerlModDst = (String) lockKey.getData("m_rhpPerlModDst");
        // The keys match the field names used when caching. The int and boolean casts unbox, so a
        // missing "m_uid", "m_performCopy" or "m_isOsconfigOp" throws NullPointerException, and a
        // value of another type throws ClassCastException.
        this.m_uid = (int) lockKey.getData("m_uid");
        this.m_helperDir = (String) lockKey.getData("m_helperDir");
        this.m_performCopy = (boolean) lockKey.getData("m_performCopy");
        this.m_isOsconfigOp = (boolean) lockKey.getData("m_isOsconfigOp");
        this.m_uInfo = (RemoteUserInfo) lockKey.getData("m_uInfo");
    }
}
