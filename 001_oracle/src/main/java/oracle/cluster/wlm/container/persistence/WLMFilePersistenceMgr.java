/*
 * Keeps each system's stable state in files under the folder given at construction, in a subfolder
 * named by the system ID. loadInstanceInfo reads the policy set into a cache that
 * getCachedPolicySetHelper returns. The status file is read with defaults and written whole.
 * Synchronized methods serialize all file access within this object. Passwords are fetched from
 * the cluster wallet.
 */
package oracle.cluster.wlm.container.persistence;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWException;
import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedStableStoreException;

/**
 * Stable storage in a folder, one subfolder a system: "status.properties" (enabled, deployment)
 * and the policy set "policyset.xml". Database passwords (user APPQOSSYS) come from the cluster
 * wallet.
 */
public class WLMFilePersistenceMgr implements WLMPersistenceMgr, PasswdFetcher
{
  /**
   * Together with the database unique name and APPQOSSYS, this wallet type identifies the secret
   * getDBPassword reads.
   */
  private static final String DB_WALLET_TYPE = "APPQOSDB";
  private static final String APPQOS_USER = "APPQOSSYS";

  private final Path m_dir;
  /**
   * Set only by loadInstanceInfo. It is null before the first load and after a load finds no file.
   */
  private PolicySetHelper m_cachedPolicySet;

  public WLMFilePersistenceMgr(Path dir)
  {
    m_dir = dir;
  }

  @Override
  public synchronized void loadInstanceInfo(String systemID)
  {
    Path file = m_dir.resolve(systemID).resolve("policyset.xml");
    try
    {
      // A missing file clears the cache to null rather than keeping an older policy set. An
      // existing file is read whole as UTF-8.
      m_cachedPolicySet = Files.exists(file)
          ? new PolicySetHelper(Files.readString(file, StandardCharsets.UTF_8)) : null;
    }
    catch (IOException ioe)
    {
      throw new WLMUncheckedStableStoreException("Wlmf-3016", file, ioe);
    }
  }

  @Override
  public synchronized PolicySetHelper getCachedPolicySetHelper()
  {
    return m_cachedPolicySet;
  }

  @Override
  public synchronized WLMInstanceStatusInfo loadManagedSystemInfo(String systemID)
  {
    Path file = m_dir.resolve(systemID).resolve("status.properties");
    Properties p = new Properties();
    if (Files.exists(file))
    {
      try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8))
      {
        p.load(r);
      }
      catch (IOException ioe)
      {
        throw new WLMUncheckedStableStoreException("Wlmf-3016", file, ioe);
      }
    }
    // A missing file or key gives enabled=true and MEASURE. Any enabled value other than "true",
    // in any case, reads as false; "yes", for example, gives false. An unknown deployment name
    // makes valueOf throw IllegalArgumentException.
    return new WLMInstanceStatusInfo(systemID, Boolean.parseBoolean(p.getProperty("enabled", "true")),
        WLMDeployment.valueOf(p.getProperty("deployment", WLMDeployment.MEASURE.name())));
  }

  @Override
  public synchronized void storeManagedSystemInfo(WLMInstanceStatusInfo info)
  {
    Path file = m_dir.resolve(info.getSystemID()).resolve("status.properties");
    Properties p = new Properties();
    p.setProperty("enabled", String.valueOf(info.isEnabled()));
    p.setProperty("deployment", info.getWLMDeployment().name());
    try
    {
      // Creates the system's subfolder on the first store. Both properties are rewritten each
      // time, replacing the file's previous contents.
      Files.createDirectories(file.getParent());
      try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8))
      {
        p.store(w, null);
      }
    }
    catch (IOException ioe)
    {
      throw new WLMUncheckedStableStoreException("Wlmf-3016", file, ioe);
    }
  }

  @Override
  public String getDBPassword(String dbUniqueName) throws WLMException
  {
    CLSW clsw = CLSW.getInstance();
    try
    {
      // The wallet is opened for each lookup and closed in the finally, even when getSecret
      // throws. A CLSWException from initializing, reading or closing becomes Wlmd-2014 naming the
      // database.
      clsw.initializeCLSW();
      try
      {
        return clsw.getSecret(DB_WALLET_TYPE, dbUniqueName, APPQOS_USER);
      }
      finally
      {
        clsw.terminateCLSW();
      }
    }
    catch (CLSWException clswe)
    {
      throw new WLMException("Wlmd-2014", dbUniqueName, clswe);
    }
  }
}
