/*
 * Stand-in for the cluster wallet library, which keeps secrets in the cluster registry. Here each
 * secret is the text of the file $STUB_STATE/crs/wallet/<type>/<name>/<user> (STUB_STATE
 * defaults to ${TMPDIR:-/tmp}/stub-state).
 */
package oracle.cluster.wallet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CLSW
{
  public static final int NOT_INITIALIZED = 1;
  public static final int NO_SUCH_SECRET = 2;
  public static final int READ_FAILED = 3;

  private static final CLSW s_instance = new CLSW();
  private final ThreadLocal<Boolean> m_initialized = ThreadLocal.withInitial(() -> false);

  private CLSW() { }

  public static CLSW getInstance()
  {
    return s_instance;
  }

  public void initializeCLSW() throws CLSWException
  {
    m_initialized.set(true);
  }

  public void terminateCLSW() throws CLSWException
  {
    m_initialized.set(false);
  }

  public String getSecret(String walletType, String name, String user) throws CLSWException
  {
    if (!m_initialized.get())
      throw new CLSWException(NOT_INITIALIZED, "cluster wallet session not initialized");
    Path file = walletDir().resolve(walletType).resolve(name).resolve(user);
    if (!Files.isRegularFile(file))
      throw new CLSWException(NO_SUCH_SECRET, "no secret for " + walletType + "/" + name + "/" + user);
    try
    {
      return Files.readString(file, StandardCharsets.UTF_8).trim();
    }
    catch (IOException ioe)
    {
      throw new CLSWException(READ_FAILED, ioe.getMessage());
    }
  }

  private static Path walletDir()
  {
    String state = System.getenv("STUB_STATE");
    if (state == null || state.isEmpty())
      state = Paths.get(System.getProperty("java.io.tmpdir"), "stub-state").toString();
    return Paths.get(state, "crs", "wallet");
  }
}
