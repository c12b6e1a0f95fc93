/*
 * Reads the latest CPU usage of every host from the GIMR repository in one SQL query. Each row
 * becomes a RawMachineMetrics value scaled to the range 0 to 1. If the connection cannot be made,
 * the cycle yields an empty list. An out-of-range row ends the scan with a BAD_DATA error
 * appended.
 */
package oracle.wlm.dispersion.sensor.collectors.gimr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.DispersionSqlCollector;
import oracle.wlm.dispersion.sensor.data.RawMachineMetrics;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

public class DispersionGIMRCollectorImpl extends DispersionSqlCollector
    implements DispersionGIMRCollector
{
    public DispersionGIMRCollectorImpl(String endPoint, DispersionContext context,
            DispersionCollectorProvider<DispersionGIMRCollector> provider)
    {
        super(endPoint, context, provider);
    }

    @Override
    public List<SensorValue> collect(CycleId cycleId) throws Exception
    {
        List<SensorValue> sensors = new ArrayList<>();
        sensors.addAll(queryMachinesCpuUtil(cycleId));
        return sensors;
    }

    private List<SensorValue> queryMachinesCpuUtil(CycleId cycleId) throws Exception
    {
        PreparedStatement pstmtCpuUse = null;
        List<SensorValue> sensors = new ArrayList<>();
        
        // A false result from connect yields an empty list for this cycle, with no error value.
        if (!connect())
        {
            return sensors;
        }

        try {
            // The inner query finds each host's newest sample time, and the join keeps only the
            // rows at that time, so a host contributes one row unless several rows share that
            // time.
            String sql = "SELECT cpuinfo1.hostname HOSTNAME, cpuusagepercent_scaled CPU_USAGE "
                    + "FROM qos.cpu_info_view cpuinfo1, "
                    + "(SELECT hostname, max(sampletime) AS sampletime "
                    + "   FROM qos.cpu_info_view GROUP BY hostname) cpuinfo2 "
                    + "WHERE cpuinfo1.sampletime = cpuinfo2.sampletime AND cpuinfo1.hostname = cpuinfo2.hostname";

            pstmtCpuUse = m_sqlConn.prepareStatement(sql);
            ResultSet rsCpuUse = pstmtCpuUse.executeQuery();

            while (rsCpuUse.next())
            {
                // Example: a stored 73.5 becomes 0.735, while 105 becomes 1.05 and fails the range
                // check.
                double cpuUse = rsCpuUse.getDouble("CPU_USAGE") / 100.0; // scale to be 0 to 1
                if (cpuUse < 0.0 || cpuUse > 1.0)
                {
                    sensors.add(new SensorCollectionError(cycleId, getEndPointType(),
                                getEndPoint(), SensorCollectionError.ErrorType.BAD_DATA, -1, ""));
                    // Rows already converted stay in the list, followed by the error, and any
                    // remaining rows are skipped.
                    return sensors;
                }
                sensors.add(new RawMachineMetrics(cycleId, rsCpuUse.getString("HOSTNAME"), cpuUse));
            }
        }
        finally
        {
            close(pstmtCpuUse);
        }

        return sensors;
    }


    @Override
    public EndPointType getEndPointType()
    {
        return EndPointType.GIMR;
    }
}
