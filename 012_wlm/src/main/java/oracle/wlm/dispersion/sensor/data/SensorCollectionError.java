/*
 * Describes one failure met while collecting sensor data in a cycle: the kind of end point, given
 * as a DispersionCollector.EndPointType, the end point itself, the failure category, and a numeric
 * code with its message. Every field is set once in the constructor. isDataSourceError picks out
 * the single combination that counts as a data source failure.
 */
package oracle.wlm.dispersion.sensor.data;

import oracle.wlm.dispersion.rules.data.DispersionFact;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollector;
import oracle.wlm.servercommon.datacollection.CycleId;

public class SensorCollectionError extends DispersionFact
{
  public enum ErrorType { CONNECTION, CREDENTIALS, BAD_DATA }

  private final DispersionCollector.EndPointType m_endPointType;
  private final String m_endPoint;
  private final ErrorType m_errorType;
  private final int m_errorNum;
  private final String m_errorMsg;

  public SensorCollectionError(final CycleId cycleId,
      final DispersionCollector.EndPointType endPointType, final String endPoint,
      final ErrorType errorType, final int errorNum, final String errorMsg)
  {
    super(cycleId);
    m_endPointType = endPointType;
    m_endPoint = endPoint;
    m_errorType = errorType;
    m_errorNum = errorNum;
    m_errorMsg = errorMsg;
  }

  public DispersionCollector.EndPointType getEndPointType() { return m_endPointType; }
  public String getEndPoint() { return m_endPoint; }
  public ErrorType getErrorType() { return m_errorType; }
  public int getErrorNum() { return m_errorNum; }
  public String getErrorMsg() { return m_errorMsg; }
  /**
   * True only when the end point type is GIMR and the error type is CONNECTION. A GIMR CREDENTIALS
   * or BAD_DATA error, or a CONNECTION error on any other end point type, gives false.
   */
  public boolean isDataSourceError()
  {
    return m_endPointType == DispersionCollector.EndPointType.GIMR &&
        m_errorType == ErrorType.CONNECTION;
  }

  /**
   * Null fields print as the text null.
   */
  @Override
  public String toString()
  {
    final StringBuilder builder = new StringBuilder();
    builder.append("SensorCollectionError[");
    builder.append("endpointType=").append(m_endPointType);
    builder.append(", endPoint=").append(m_endPoint);
    builder.append(", errorType=").append(m_errorType);
    builder.append(", errorNumber=").append(m_errorNum);
    builder.append(", errorMessage=").append(m_errorMsg);
    builder.append("]");
    return builder.toString();
  }
}
