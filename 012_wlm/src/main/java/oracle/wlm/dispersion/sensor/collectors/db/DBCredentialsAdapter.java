package oracle.wlm.dispersion.sensor.collectors.db;

import oracle.wlm.dispersion.sensor.collectors.DispersionAdapterException;

/**
 * Get the default appqos DB credentials from CLSW / wallets
 *
 */
public interface DBCredentialsAdapter
{
    /**
     * Returns the stored secret for one database id, as bytes.
     */
    byte[] getDBCredentials(String dbId) throws DispersionAdapterException;
}
