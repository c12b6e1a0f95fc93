package oracle.gridhome.repository;

import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.ops.mgmt.cluster.Version;

/**
 * The state of a move of databases from one home to another on a site, kept so that an
 * interrupted move can go on or be reverted.
 */
public interface MoveDBState
{
  public void setID(String id);
  public void setCreator(String creator);
  public void setVersion(Version version);
  public void setCreationTime(Date time);
  public void setSrcHome(String home);
  public void setDstHome(String home);
  public void setSourceWorkingCopyName(String workingCopy);
  public void setDstWC(String workingCopy);
  public void setClusterName(String cluster);
  public void setTargetSite(String site);
  public void setDBInfos(List<String> dbInfos);
  public void setBatchList(List<String> batches);
  public void setSmartMove(boolean smartMove);
  public void setRevert(boolean revert);
  public void setKeepPlacement(boolean keepPlacement);
  public void setStopOpt(String stopOption);
  public void setDisconnect(boolean disconnect);
  public void setNoReplay(boolean noReplay);
  public void setIsDstOHome(boolean destHome);
  public void setDrainTimeout(int seconds);
  public void setInitServiceState(List<String> services);
  public void setLastBatchDone(int batch);
  public void setSkippedBatches(List<Integer> batches);
  public void setIsDefaultGIMove(boolean defaultGIMove);
  public void setAreBugNumbersSame(boolean same);
  public void setRollback(boolean rollback);
  public void setNonrolling(boolean nonrolling);
  public void setInitialDBState(List<String> databases);

  public String getSrcHome();

  public String getTargetSite();

  /**
   * The home the state is kept for: the destination home when the state is keyed by it, else
   * the source home.
   */
  public String getHome();

  /**
   * The names of the databases moved, empty when the move is of every database of the home.
   */
  public List<String> getDBNames();

  public Set<String> getDBNamesSet();
}
