/*
 * Checked exception that carries a collection error type, an error number and a message in its own
 * fields. It uses Exception's no-argument constructor, so these details are not part of
 * getMessage.
 */
package oracle.wlm.dispersion.sensor.collectors;

import oracle.wlm.dispersion.sensor.data.SensorCollectionError;

public class DispersionAdapterException extends Exception {
    private static final long serialVersionUID = 1L;
    private final SensorCollectionError.ErrorType m_errorType;
    private final int m_errorNum;
    private final String m_errorMsg;
    
    public DispersionAdapterException(SensorCollectionError.ErrorType errorType, int errorNum, String errorMsg) {
        m_errorType = errorType;
        m_errorNum = errorNum;
        m_errorMsg = errorMsg;
    }
    
    public SensorCollectionError.ErrorType getErrorType() { return m_errorType; }
    public int getErrorNum() { return m_errorNum; }
    public String getErrorMsg() { return m_errorMsg; }
}
