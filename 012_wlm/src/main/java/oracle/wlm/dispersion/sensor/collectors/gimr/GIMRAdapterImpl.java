/*
 * Builds GIMR login details for this system's cluster in two lookups through GimrAdapter: first
 * the connect string, then the password, each paired with the QOS user. A lookup error becomes a
 * DispersionAdapterException, of type CONNECTION for the connect string and CREDENTIALS for the
 * password. isAvailable reuses these details to attempt a real JDBC login and reports whether it
 * worked.
 */
package oracle.wlm.dispersion.sensor.collectors.gimr;

import java.sql.Connection;

import oracle.jdbc.pool.OracleDataSource;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.gimr.GimrAdapter;
import oracle.wlm.dbwlm.servicemgmt.CRSCluster;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionAdapterException;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.gimr.ProviderReturn;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.topology.PhysDomain;

public class GIMRAdapterImpl implements GIMRAdapter
{
    private static final String QOS_USER = "QOS";
    
    private final DispersionContext m_context;
    
    public GIMRAdapterImpl(DispersionContext context)
    {
        m_context = context;
    }

    @Override
    public DispersionCollectorProvider.ConnectionInfo getGIMRConnectionInfo() throws DispersionAdapterException
    {
        // A new GimrAdapter and a CRSCluster domain named by the system id are built on every
        // call, and nothing is cached between calls.
        GimrAdapter gimrAdapter = new GimrAdapter(m_context.getTestHookDispatcher(),
                m_context.getLogger());
        PhysDomain phd = new CRSCluster(m_context.getSystemID(), "");
        
        DispersionCollectorProvider.ConnectionInfo connInf = null;
        
        ProviderReturn pr = gimrAdapter.getGIMRConnectString(CycleId.now(), phd);
        if (pr.isErrorReturn())
        {
            m_context.getLogger().log(WLMLogger.WLMLogLevel.FINEST,
                    "ProviderReturn returned with error while obtaining connection string.");
            throw new DispersionAdapterException(SensorCollectionError.ErrorType.CONNECTION,
                    pr.getError().getErrorNum(), pr.getError().getErrorText());
        }
        String cs = pr.getConnectString();
        // An empty connect string returns early with a null password and skips the password
        // lookup.
        if (cs.isEmpty())
        {
            connInf = new DispersionCollectorProvider.ConnectionInfo(cs, QOS_USER, null);
            m_context.getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Connection string is empty.");
            return connInf;
        }
        
        // The password is fetched only once a non-empty connect string is known, and under a fresh
        // cycle id.
        pr = gimrAdapter.getGIMRPassword(CycleId.now(), phd);
        if (pr.isErrorReturn())
        {
            m_context.getLogger().log(WLMLogger.WLMLogLevel.FINEST,
                    "ProviderReturn returned with error while obtaining GIMR password.");
            throw new DispersionAdapterException(SensorCollectionError.ErrorType.CREDENTIALS,
                    pr.getError().getErrorNum(), pr.getError().getErrorText());
        }
        byte[] passwd = pr.getPassword();
        
        connInf = new DispersionCollectorProvider.ConnectionInfo(cs, QOS_USER, passwd);
        m_context.getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Connection string: "
                + connInf.toString());
        
        return connInf;
    }

    @Override
    public boolean isAvailable()
    {
        try
        {
            DispersionCollectorProvider.ConnectionInfo ci = getGIMRConnectionInfo();
            // Any failure here, from the lookup, the data source setup or the login, lands in the
            // catch and yields false.
            OracleDataSource ods = new OracleDataSource();
            ods.setURL(ci.getConnStr());
            ods.setUser(QOS_USER);
            ods.setPassword(new String(ci.getPasswd()));
            // The login timeout is in seconds, so a login attempt to an unreachable repository
            // gives up after about four seconds.
            ods.setLoginTimeout(4);
            // If this succeeds, we'll close the connection. 

            try (final Connection sqlConn = ods.getConnection())
            {
                return true;
            }
        }
        catch (Exception e)
        {
            m_context.getLogger().log(WLMLogger.WLMLogLevel.FINEST,
                    "Error while establishing a connection to the GIMR DB.", e);
            return false;
        }
    }
}
