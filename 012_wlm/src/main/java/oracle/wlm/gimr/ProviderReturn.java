/*
 * Carries one of a connect string, a password byte array or a DataCollectionError back from a
 * provider. Each constructor sets its own field and nulls the other two, so the getters for the
 * fields that were not set return null.
 */
package oracle.wlm.gimr;

import oracle.wlm.rulefacts.DataCollectionError;

/**
 * A wrapper class that will be used to return connectstrings and passwords
 * from the providers implementing ConnectStringProvider and PasswordFetcher
 *
 */
public class ProviderReturn
{
  private final String m_connectString;
  private final byte[] m_password;
  private final DataCollectionError m_DataCollectionError;

  public ProviderReturn(String connectString)
  {
    m_connectString = connectString;
    m_password = null;
    m_DataCollectionError = null;
  }
  public ProviderReturn(byte[] password)
  {
    m_password = password;
    m_DataCollectionError = null;
    m_connectString = null;
  }
  public ProviderReturn(DataCollectionError error)
  {
    m_connectString = null;
    m_password = null;
    m_DataCollectionError = error;
  }
  public String getConnectString()
  {
    return m_connectString;
  }
  public byte[] getPassword()
  {
    return m_password;
  }
  public DataCollectionError getError()
  {
    return m_DataCollectionError;
  }
  /**
   * Decided by the error field alone, so an instance built from a null DataCollectionError reports
   * false even though all three fields are null.
   */
  public boolean isErrorReturn()
  {
    return m_DataCollectionError == null ? false : true;
  }

  /**
   * The password is left out of the text. A null connect string or a null error prints as null.
   */
  @Override
  public String toString()
  {
    return "ProviderReturn [connect string = "
        + m_connectString
        + ", DataCollectionError = "
        + (m_DataCollectionError != null? m_DataCollectionError.toString(): (DataCollectionError)null)
        + ", isErrorReturn = "
        + isErrorReturn() +"]";
  }

  

}
