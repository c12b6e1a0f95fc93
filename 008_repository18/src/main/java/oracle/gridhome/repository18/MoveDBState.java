/*
 * Declares the read-only view of a stored move-database state, which MoveDBStateFactory gets by
 * casting the entities kept under the simple name MoveDBState. Every getter may throw
 * StoreException.
 */
package oracle.gridhome.repository18;

import java.util.Date;
import java.util.List;

import oracle.ops.mgmt.cluster.Version;

/**
 * The state of a move of databases between homes (release 18 repository, read only).
 */
public interface MoveDBState
{
  public Version getVersion() throws StoreException;
  public String getCreator() throws StoreException;
  public Date getCreationTime() throws StoreException;
  public String getSrcHome() throws StoreException;
  public String getDstHome() throws StoreException;
  public String getSrcWC() throws StoreException;
  public String getDstWC() throws StoreException;
  public String getClusterName() throws StoreException;
  public String getTargetSite() throws StoreException;
  public List<String> getDBNames() throws StoreException;
  /**
   * Batches come back here as strings, while getLastBatchDone and getSkippedBatches use integers.
   */
  public List<String> getBatchList() throws StoreException;
  /**
   * Each is-prefixed flag is read on its own; the interface enforces no relation among them, for
   * example between isRevert and isRollback.
   */
  public boolean isSmartmove() throws StoreException;
  public boolean isRevert() throws StoreException;
  public boolean isKeepPlacement() throws StoreException;
  /**
   * A String, not an enum, so the type puts no limit on its values.
   */
  public String getStopOpt() throws StoreException;
  public boolean isDisconnect() throws StoreException;
  public boolean isNoreplay() throws StoreException;
  public boolean isDestOracleHome() throws StoreException;
  public int getDrainTimeout() throws StoreException;
  public List<String> getInitServiceState() throws StoreException;
  public int getLastBatchDone() throws StoreException;
  public List<Integer> getSkippedBatches() throws StoreException;
  public boolean isDefaultGIMove() throws StoreException;
  public boolean areBugNumbersSame() throws StoreException;
  public boolean isRollback() throws StoreException;
  public boolean isNonrolling() throws StoreException;
  public List<String> getInitDBState() throws StoreException;
}
