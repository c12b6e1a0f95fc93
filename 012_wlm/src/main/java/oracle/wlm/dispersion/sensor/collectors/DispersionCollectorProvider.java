/*
 * Abstract base for one family of collectors. Subclasses compare two topology snapshots to find
 * the end points to add and remove, build a collector for an end point through the stored factory,
 * and look up connection details for an end point. ConnectionInfo and EndPointChanges are plain
 * holders for those results.
 */
package oracle.wlm.dispersion.sensor.collectors;

import java.util.Set;

import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.rulefacts.TopologySnapshot;

/**
 * Dispersion Collector provider class is to 
 * check the latest topology snapshot and decide the
 * added/removed collector end points
 *
 */
public abstract class DispersionCollectorProvider<T extends DispersionCollector> {
    protected static final String EMPTY_CS = "";
    protected final DispersionContext m_context;
    protected final DispersionCollectorFactory<T> m_factory;
    
    public DispersionCollectorProvider(
            DispersionContext context, 
            DispersionCollectorFactory<T> factory) 
    {
        m_context = context;
        m_factory = factory;
    }

    public abstract String getCollectorId();
    public abstract EndPointChanges handleTopologyChanges(TopologySnapshot lastTopoSnapshot, TopologySnapshot currentTopoSnapshot);
    public abstract T createCollector(String endPoint);
    public abstract ConnectionInfo getConnectionInfo(String endPoint) throws Exception;
    
    public static class ConnectionInfo {
        private final String m_connStr;
        private final String m_user;
        /**
         * The password is kept as bytes, and getPasswd returns this same array object.
         */
        private final byte[] m_passwd;
        
        public ConnectionInfo(String connStr, String user, byte[] passwd) {
            m_connStr = connStr;
            m_user = user;
            m_passwd = passwd;
        }
        
        public String getConnStr() { return m_connStr; }
        public String getUser() { return m_user; }
        public byte[] getPasswd() { return m_passwd; }
        
        public boolean isConnectionAvailable() {
            // A connection counts as available only when the connection string is non-null and
            // non-empty; the user and password are not checked.
            return ( m_connStr != null && !m_connStr.isEmpty() );
        }
        
        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            str.append("ConnectionInfo[");
            str.append("connStr=").append(m_connStr);
            str.append(", user=").append(m_user);
            // Only whether a password is present is printed, as NULL or NOT_NULL, never its bytes.
            str.append(", password=").append(m_passwd == null ? "NULL" : "NOT_NULL");
            str.append("]");
            return str.toString();
        }
    }

    public static class EndPointChanges {
        private final Set<String> m_incoming;
        private final Set<String> m_outgoing;
        
        public EndPointChanges(Set<String> incoming, Set<String> outgoing) {
            // The given sets are stored as they are. DispersionCollectorMgr processes the incoming
            // set before the outgoing one.
            m_incoming = incoming;
            m_outgoing = outgoing;
        }
        
        public Set<String> getIncomingEndPoints() { return m_incoming; }
        public Set<String> getOutgoingEndPoints() { return m_outgoing; }
    }
}
