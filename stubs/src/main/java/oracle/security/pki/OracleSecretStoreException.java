/*
 * Stand-in for the wallet library's OracleSecretStoreException: the checked error of the wallet
 * stand-in (oracle.security.pki), raised when a wallet cannot be created, opened, read or saved.
 */
package oracle.security.pki;

public class OracleSecretStoreException extends Exception
{
  public OracleSecretStoreException(String msg)
  {
    super(msg);
  }

  public OracleSecretStoreException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
