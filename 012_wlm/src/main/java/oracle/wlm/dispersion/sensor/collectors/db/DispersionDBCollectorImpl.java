/*
 * Measures the CPU utilization of one database instance over SQL. Each collect connects through
 * the inherited DispersionSqlCollector, reads foreground and background CPU usage from V$SYSMETRIC
 * and the cpu_count parameter from V$PARAMETER, and combines them into one percentage. The result
 * is a one-element list holding either a RawDatabaseInstMetrics or a BAD_DATA
 * SensorCollectionError when a needed row is absent.
 */
package oracle.wlm.dispersion.sensor.collectors.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.DispersionSqlCollector;
import oracle.wlm.dispersion.sensor.data.RawDatabaseInstMetrics;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

public class DispersionDBCollectorImpl extends DispersionSqlCollector
    implements DispersionDBCollector
{
    
    public DispersionDBCollectorImpl(String endPoint, DispersionContext context,
            DispersionCollectorProvider<DispersionDBCollector> provider)
    {
        super(endPoint, context, provider);
    }

    /**
     * Returns exactly one value: the instance CPU reading or its collection error.
     */
    @Override
    public List<SensorValue> collect(CycleId cycleId) throws Exception
    {
        List<SensorValue> sensors = new ArrayList<>();
        sensors.add(queryInstanceCpuUtil(cycleId));
        return sensors;
    }
    
    
    private SensorValue queryInstanceCpuUtil(CycleId cycleId) throws Exception {
        PreparedStatement pstmtCpuUse = null;
        PreparedStatement pstmtNCpus = null;
        
        connect();
        
        String fgMetricId = "CPU Usage Per Sec";
        String bgMetricId = "Background CPU Usage Per Sec";
        String sql;

        try {

            sql = "SELECT METRIC_NAME,VALUE FROM V$SYSMETRIC WHERE METRIC_NAME IN ('%1$s', '%2$s')";
            sql = String.format(sql, fgMetricId, bgMetricId);
            pstmtCpuUse = m_sqlConn.prepareStatement(sql);
          
            ResultSet rsCpuUse = pstmtCpuUse.executeQuery();
            Map<String, Double> statsMap = new HashMap<>();
            // A later row with the same METRIC_NAME overwrites an earlier one, so each name keeps
            // its last value.
            while (rsCpuUse.next())
                statsMap.put(rsCpuUse.getString("METRIC_NAME"), rsCpuUse.getDouble("VALUE"));
            // The sum needs both metrics, so if either row is missing the cycle reports BAD_DATA
            // with code -1 instead of a partial figure.
            if (!statsMap.containsKey(fgMetricId) || !statsMap.containsKey(bgMetricId))
            {
                return new SensorCollectionError(cycleId, getEndPointType(),
                        getEndPoint(), SensorCollectionError.ErrorType.BAD_DATA, -1, "");
            }

            sql = "SELECT VALUE FROM V$PARAMETER WHERE NAME='cpu_count'";
            pstmtNCpus = m_sqlConn.prepareStatement(sql);
            ResultSet rsNCpus = pstmtNCpus.executeQuery();
            int nCpus = 0;
            // Only the first row is read, and no row at all counts as BAD_DATA.
            if (rsNCpus.next())
                nCpus = rsNCpus.getInt("VALUE");
            else
            {
                return new SensorCollectionError(cycleId, getEndPointType(),
                        getEndPoint(), SensorCollectionError.ErrorType.BAD_DATA, -1, "");
            }

            double fgCpuUse = statsMap.get(fgMetricId).doubleValue();
            double bgCpuUse = statsMap.get(bgMetricId).doubleValue();
            // Capacity counts 100 units per CPU. For example, foreground 150 plus background 50
            // with 4 CPUs gives 200 / 400 = 0.5, which becomes 50.
            double capacity = nCpus * 100;
            double cpuUtil = (fgCpuUse + bgCpuUse) / capacity;
            // Express as a percentage, capped at 100
            cpuUtil *= 100;
            // Example of the cap: 380 + 60 over 4 CPUs gives 110, which is stored as 100.
            if (cpuUtil > 100.0) cpuUtil = 100.0;

            m_context.getLogger().log(WLMLogger.WLMLogLevel.FINEST,
                    "Got FG usage ({0}), BG usage ({1}), CPU count ({2})",
                    new Object[]{Double.valueOf(fgCpuUse), Double.valueOf(bgCpuUse), Integer.valueOf(nCpus)});
            
            return new RawDatabaseInstMetrics(cycleId, getEndPoint(), 
                    cpuUtil);
        } finally {
            // Both statements are closed on every exit, including the early BAD_DATA returns.
            close(pstmtCpuUse);
            close(pstmtNCpus);
        }
    }

    @Override
    public EndPointType getEndPointType()
    {
        return EndPointType.DB;
    }
    
}
