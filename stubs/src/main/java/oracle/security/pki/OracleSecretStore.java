/*
 * Stand-in for the wallet library's OracleSecretStore: the secrets of an OracleWallet stand-in,
 * kept as secret key entries of its PKCS12 key store. A credential is kept as two secrets,
 * "<alias>.user" and "<alias>.password".
 */
package oracle.security.pki;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.crypto.spec.SecretKeySpec;

public class OracleSecretStore
{
  private static final String SECRET_ALG = "AES";

  private final KeyStore m_store;
  private final char[] m_entryPass;

  OracleSecretStore(KeyStore store, char[] entryPass)
  {
    m_store = store;
    m_entryPass = entryPass;
  }

  KeyStore keyStore()
  {
    return m_store;
  }

  public boolean containsAlias(String alias) throws OracleSecretStoreException
  {
    try
    {
      return m_store.isKeyEntry(alias.toLowerCase());
    }
    catch (Exception e)
    {
      throw new OracleSecretStoreException(e.getMessage(), e);
    }
  }

  public void deleteSecret(String alias) throws OracleSecretStoreException
  {
    try
    {
      m_store.deleteEntry(alias.toLowerCase());
    }
    catch (Exception e)
    {
      throw new OracleSecretStoreException(e.getMessage(), e);
    }
  }

  public void setSecret(String alias, char[] secret) throws OracleSecretStoreException
  {
    try
    {
      byte[] bytes = new String(secret).getBytes(StandardCharsets.UTF_8);
      m_store.setEntry(alias.toLowerCase(),
                       new KeyStore.SecretKeyEntry(new SecretKeySpec(bytes, SECRET_ALG)),
                       new KeyStore.PasswordProtection(m_entryPass));
    }
    catch (Exception e)
    {
      throw new OracleSecretStoreException(e.getMessage(), e);
    }
  }

  public char[] getSecret(String alias) throws OracleSecretStoreException
  {
    try
    {
      KeyStore.Entry entry =
        m_store.getEntry(alias.toLowerCase(), new KeyStore.PasswordProtection(m_entryPass));
      if (!(entry instanceof KeyStore.SecretKeyEntry))
        throw new OracleSecretStoreException("no secret for alias " + alias);
      byte[] bytes = ((KeyStore.SecretKeyEntry)entry).getSecretKey().getEncoded();
      return new String(bytes, StandardCharsets.UTF_8).toCharArray();
    }
    catch (OracleSecretStoreException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new OracleSecretStoreException(e.getMessage(), e);
    }
  }

  /**
   * Unlike the library, which files a credential under numbered oracle.security.client
   * connect_string, username and password secrets, this stub keys the two secrets by the alias
   * alone.
   */
  public void createCredential(String alias, String user, char[] password)
    throws OracleSecretStoreException
  {
    setSecret(alias + ".user", user.toCharArray());
    setSecret(alias + ".password", password);
  }
}
