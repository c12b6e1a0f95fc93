package oracle.wlm.rulefacts;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 * Rule fact for a failed data collection in one physical domain. The cycle id is held here and
 * returned by getCycleId.
 */
public class DataCollectionError extends JtsImpl implements SensorValue
{
  public enum ErrorType
  {
    /**
     * toString gives the label rather than the constant name, e.g. CRED prints as Credential.
     */
    GIMR("GIMR"), CRED("Credential"), BAD_DATA("Bad Data");
    private final String m_errType;
    private ErrorType(String errType)
    {
      m_errType = errType;
    }
   @Override
    public String toString()
   {
     return m_errType;
   }
  };

  private static final long serialVersionUID = 0L;
  
  private final CycleId m_cycleId;

  private final String m_physDomainId;

  ErrorType m_errorType;

  private final int m_errorNum;

  private final String m_errorText;
  
  /**
   * These are the data collection errors that only occur in data provider
   * implementations. error type, error num and error text are subject
   * to the implementation of the data provider.
   */
  public DataCollectionError(CycleId cycleId, String physDomainId,
      ErrorType errorType, int errorNum, String errorText)
  {
    m_cycleId = cycleId;
    m_physDomainId = physDomainId;
    m_errorType = errorType;
    m_errorNum = errorNum;
    m_errorText = errorText;
  }

  /**
   * The time is set by the base class constructor and the other data is
   * copied from a data collection error from a data provider
   * implementation.
   * @param time
   * @param dce
   */
  public DataCollectionError(int time, DataCollectionError dce)
  {
    super(time);
    m_cycleId = dce.m_cycleId;
    m_physDomainId = dce.m_physDomainId;
    m_errorType = dce.m_errorType;
    m_errorNum = dce.m_errorNum;
    m_errorText = dce.m_errorText;

  }
  /**
   * These are the data collection errors that are added from Dispersion.
   * This could be caused by something not being added to the facts or
   * being unavailable.
   * @param time
   * @param cycleId
   * @param physDomainId
   * @param errorType
   * @param errorNum
   * @param errorText
   */
  public DataCollectionError(int time, CycleId cycleId, String physDomainId,
      ErrorType errorType, int errorNum, String errorText)
  {
    super(time);
    m_cycleId = cycleId;
    m_physDomainId = physDomainId;
    m_errorType = errorType;
    m_errorNum = errorNum;
    m_errorText = errorText;
  }

  @Override
  public CycleId getCycleId()
  {
    return m_cycleId;
  }

  public String getPhysDomainId()
  {
    return m_physDomainId;
  }

  public ErrorType getErrorType()
  {
    return m_errorType;
  }

  public int getErrorNum()
  {
    return m_errorNum;
  }

  public String getErrorText()
  {
    return m_errorText;
  }
  /**
   * Returns the class literal of this fact type.
   */
  public static Class<DataCollectionError> getClassLiteral()
  {
    return DataCollectionError.class;
  }

  @Override
  public String toString()
  {
    return "DataCollectionError [rules time stamp = "
        + getTime()
        + ", cycleId = "
        + m_cycleId
        + ", physDomainId = "
        + m_physDomainId
        + ", error type = "
        + m_errorType.toString()
        + ", error num = "
        + m_errorNum
        + ", error text = "
        + m_errorText           
        + "]";
  }
 
  
}
