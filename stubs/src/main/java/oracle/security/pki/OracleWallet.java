/*
 * Stand-in for the wallet library's OracleWallet: a JDK PKCS12 key store kept in a folder as
 * ewallet.p12 (opened with the wallet password) or, for an auto-login wallet, as cwallet.sso
 * (opened with a key of this stand-in, no password asked). Secrets are secret key entries,
 * trusted certificates are trusted certificate entries.
 */
package oracle.security.pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class OracleWallet
{
  static final String WALLET_FILE = "ewallet.p12";
  static final String SSO_FILE = "cwallet.sso";
  private static final char[] SSO_KEY = "auto-login-stand-in".toCharArray();

  private KeyStore m_store;
  private char[] m_password;
  private String m_file;
  private OracleSecretStore m_secrets;

  public OracleWallet()
  {
  }

  /** A new empty wallet opened with password. */
  public void create(char[] password) throws OracleSecretStoreException
  {
    m_password = password.clone();
    m_store = newStore(null, null);
    m_secrets = null;
  }

  /** A new empty auto-login wallet. */
  public void createSSO() throws OracleSecretStoreException
  {
    create(SSO_KEY);
  }

  /** Writes the wallet into folder dir and keeps that file as its place for save(). */
  public void saveAs(String dir) throws OracleSecretStoreException
  {
    new File(dir).mkdirs();
    boolean sso = java.util.Arrays.equals(m_password, SSO_KEY);
    m_file = new File(dir, sso ? SSO_FILE : WALLET_FILE).getPath();
    save();
  }

  /** Opens a wallet file; a null password opens an auto-login wallet. */
  public void open(String file, char[] password) throws OracleSecretStoreException
  {
    File f = new File(file);
    if (f.isDirectory())
      f = new File(f, password == null ? SSO_FILE : WALLET_FILE);
    m_password = password == null ? SSO_KEY : password.clone();
    m_store = newStore(f, m_password);
    m_file = f.getPath();
    m_secrets = null;
  }

  public void save() throws OracleSecretStoreException
  {
    if (m_file == null)
      throw new OracleSecretStoreException("the wallet has no location; use saveAs");
    try (OutputStream out = new FileOutputStream(m_file))
    {
      m_store.store(out, m_password);
    }
    catch (Exception e)
    {
      throw new OracleSecretStoreException("cannot save wallet " + m_file, e);
    }
  }

  public OracleSecretStore getSecretStore() throws OracleSecretStoreException
  {
    if (m_store == null)
      throw new OracleSecretStoreException("the wallet is not open");
    if (m_secrets == null)
      m_secrets = new OracleSecretStore(m_store, m_password);
    return m_secrets;
  }

  public void setSecretStore(OracleSecretStore store) throws OracleSecretStoreException
  {
    m_store = store.keyStore();
    m_secrets = store;
  }

  public void addTrustedCertificate(X509Certificate cert) throws OracleSecretStoreException
  {
    try
    {
      m_store.setCertificateEntry(cert.getSubjectX500Principal().getName().toLowerCase(), cert);
    }
    catch (Exception e)
    {
      throw new OracleSecretStoreException(e.getMessage(), e);
    }
  }

  private static KeyStore newStore(File file, char[] password) throws OracleSecretStoreException
  {
    try
    {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      if (file == null)
      {
        ks.load(null, null);
        return ks;
      }
      try (InputStream in = new FileInputStream(file))
      {
        ks.load(in, password);
      }
      return ks;
    }
    catch (Exception e)
    {
      throw new OracleSecretStoreException("cannot open wallet " + file, e);
    }
  }
}
