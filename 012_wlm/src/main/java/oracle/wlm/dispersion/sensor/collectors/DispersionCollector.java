/*
 * Contract for a collector bound to one end point of type CLUSTER, GIMR or DB. It can connect,
 * collect sensor values for a cycle, report a collection error, and disconnect.
 */
package oracle.wlm.dispersion.sensor.collectors;

import java.util.List;

import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

public interface DispersionCollector {
    public static enum EndPointType {
        CLUSTER,
        GIMR,
        DB
    }

    public String getEndPoint();
    public EndPointType getEndPointType();
    
    public boolean connect() throws Exception;
    public List<SensorValue> collect(CycleId cycleId) throws Exception;
    public void handleCollectionError(SensorCollectionError sce, Throwable cause);
    public void disconnect();
}
