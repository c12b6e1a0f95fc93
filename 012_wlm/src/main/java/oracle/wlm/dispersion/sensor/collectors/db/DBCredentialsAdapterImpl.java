/*
 * Fetches the password of the APPQOSSYS user for one database from the cluster wallet. Each call
 * opens a CLSW session, reads the secret stored under the APPQOSDB wallet type and keyed by the
 * database id, and then ends the session before it returns. A CLSW failure in either the lookup or
 * the teardown surfaces as a CREDENTIALS-type DispersionAdapterException that carries the wallet
 * error code and message.
 */
package oracle.wlm.dispersion.sensor.collectors.db;

import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWException;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionAdapterException;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;

public class DBCredentialsAdapterImpl implements DBCredentialsAdapter
{
    private static final String DB_WALLET_TYPE = "APPQOSDB";
    private static final String APPQOS_USER = "APPQOSSYS";

    private DispersionContext m_context;

    public DBCredentialsAdapterImpl(DispersionContext context)
    {
        m_context = context;
    }

    /**
     * Synchronized so that calls run one at a time and their initialize, read and terminate steps
     * never overlap.
     */
    @Override
    public synchronized byte[] getDBCredentials(String dbId) throws DispersionAdapterException
    {
        CLSW clsw = null;
        String secret = null;

        m_context.getLogger().log(WLMLogger.WLMLogLevel.FINEST,
                "Getting credentials for " + dbId);
        try
        {
            clsw = CLSW.getInstance();
            clsw.initializeCLSW();
            secret = clsw.getSecret(DB_WALLET_TYPE, dbId, APPQOS_USER);
        }
        catch (CLSWException clswe)
        {
            throw new DispersionAdapterException(SensorCollectionError.ErrorType.CREDENTIALS, clswe.getCode(),
                    clswe.getMessage());
        }
        finally
        {
            // clsw is still null only when getInstance itself failed, and then there is no session
            // to terminate.
            if (clsw != null)
            {
                try
                {
                    // Always terminate the API session(s)
                    clsw.terminateCLSW();
                }
                catch (CLSWException clswe)
                {
                    throw new DispersionAdapterException(SensorCollectionError.ErrorType.CREDENTIALS,
                            clswe.getCode(), clswe.getMessage());
                }
            }
        }

        // The no-argument getBytes encodes with the platform default charset.
        return secret.getBytes();
    }
}
