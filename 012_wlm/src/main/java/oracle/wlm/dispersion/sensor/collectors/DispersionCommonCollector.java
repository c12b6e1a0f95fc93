package oracle.wlm.dispersion.sensor.collectors;

import oracle.wlm.common.log.WLMLogger.WLMLogLevel;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;

/**
 * Dispersion Common Collector class is the common base 
 * class for Dispersion Collector
 * This class is mostly to handle the collection error and
 * log the error accordingly (like only log once per some times)
 *
 */
public abstract class DispersionCommonCollector implements DispersionCollector {
    /**
     * With a value of 5, a repeating error is logged on its 1st, 5th, 10th, 15th... occurrence.
     */
    private static final int ERROR_LOG_RATE = 5; // Basically log once per this number
    
    protected final DispersionContext m_context;
    protected final DispersionCollectorProvider<? extends DispersionCollector> m_provider;
    private final String m_endPoint;
    private SensorCollectionError m_lastCollectionError;
    private int m_lastCollectionErrorCount;
    
    protected DispersionCommonCollector(
            String endPoint,
            DispersionContext ctx, 
            DispersionCollectorProvider<? extends DispersionCollector> provider)
    {
        m_endPoint = endPoint;
        m_context = ctx;
        m_provider = provider;
    }
    
    @Override
    public String getEndPoint() { return m_endPoint; }

    /**
     * Suppresses repeated identical errors. A new error logs at once and sets the count to 1.
     * Repeats advance the count 2, 3, 4, then wrap to 0 and log.
     */
    @Override
    public void handleCollectionError(SensorCollectionError sce, Throwable cause) {
        // Check if we want to log this particular one
        // or we expect too many same error and skip some of them
        boolean toLog = false;
        // Errors match when end point type, end point, error number and message are equal. The
        // error type is not compared.
        boolean isSameError = (
            m_lastCollectionError != null &&
            m_lastCollectionError.getEndPointType().equals(sce.getEndPointType()) &&
            m_lastCollectionError.getEndPoint().equals(sce.getEndPoint()) &&
            m_lastCollectionError.getErrorNum() == sce.getErrorNum() &&
            m_lastCollectionError.getErrorMsg().equals(sce.getErrorMsg())
        );
        if ( isSameError ) {
            m_lastCollectionErrorCount++;
            m_lastCollectionErrorCount %= ERROR_LOG_RATE;
            toLog = (m_lastCollectionErrorCount == 0);
        } else {
            toLog = true;
            // Any different error replaces the remembered one and restarts the count.
            m_lastCollectionError = sce;
            m_lastCollectionErrorCount = 1;
        }
        
        if ( toLog ) {
            m_context.getLogger().log(WLMLogLevel.WARNING, 
                "Collection error: " + sce + ", cause=" + cause);
        }
    }
}
