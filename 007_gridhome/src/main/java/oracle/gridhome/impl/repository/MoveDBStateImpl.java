/*
 * Holds a database move as named properties of EntityImpl and fixes its id once, in the private
 * constructor that every public constructor but the id-only one leads to. That constructor stores
 * the homes, working copies, site, IsDstOHome flag and database names, then builds the id from the
 * site, the home getHome picks by that flag, and the sorted names. The id is never rebuilt, so
 * later setters change properties but not the key.
 */
package oracle.gridhome.impl.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.cluster.impl.util.Utils;
import oracle.gridhome.repository.MoveDBState;

/**
 * The state of a move of databases between two homes of a site. A state made by a move is keyed
 * by its site, its home and the sorted names of its databases, in the form the factory reports
 * keys in: "site;;;home" or "site;;;home;;;db1,db2".
 */
public class MoveDBStateImpl extends EntityImpl implements MoveDBState
{
  /**
   * The id is taken as given and no property is set, so getHome returns null and getDBNames an
   * empty list.
   */
  public MoveDBStateImpl(String id)
  {
    super(id);
  }

  public MoveDBStateImpl(String srcHome, String destHome, String destWC, String clusterName,
                         String srcSite, List<String> dbInfos, List<List<String>> batches2delete,
                         boolean isSmartmove, boolean isKeepPlacement, String stopOption,
                         boolean isDisconnect, boolean isNoreplay, int drainTimeout)
  {
    // dbInfos also serves as the database names, so the id is built from the infos.
    this(srcHome, destHome, destWC, clusterName, srcSite, dbInfos, dbInfos,
         batches2delete, isSmartmove, isKeepPlacement, stopOption, isDisconnect, isNoreplay,
         drainTimeout);
  }

  public MoveDBStateImpl(String srcHome, String destHome, String destWC, String clusterName,
                         String srcSite, List<String> dbInfos, List<String> dbNames,
                         List<List<String>> batches2delete, boolean isSmartmove,
                         boolean isKeepPlacement, String stopOption, boolean isDisconnect,
                         boolean isNoreplay, int drainTimeout)
  {
    // srcWC is left null and keyDestHome is true, so the id is keyed by destHome rather than
    // srcHome.
    this(dbNames, srcHome, null, destHome, destWC, srcSite, true);
    // These are set after the chained constructor has fixed the id, so none of them enter the key;
    // DBInfos is stored directly rather than through setDBInfos, which would also replace DBNames
    // with the infos.
    setClusterName(clusterName);
    set("DBInfos", dbInfos);
    set("Batches2Delete", batches2delete);
    setSmartMove(isSmartmove);
    setKeepPlacement(isKeepPlacement);
    setStopOpt(stopOption);
    setDisconnect(isDisconnect);
    setNoReplay(isNoreplay);
    setDrainTimeout(drainTimeout);
  }

  public MoveDBStateImpl(String srcHome, String srcWC, String destHome, String destWC, String site)
  {
    // keyDestHome is false, so the id is keyed by srcHome, with no database part since there are
    // no names.
    this(srcHome, srcWC, destHome, destWC, site, false);
  }

  public MoveDBStateImpl(String srcHome, String srcWC, String destHome, String destWC, String site,
                         boolean keyDestHome)
  {
    this(Collections.emptyList(), srcHome, srcWC, destHome, destWC, site, keyDestHome);
  }

  public MoveDBStateImpl(List<String> dbNames, String srcHome, String srcWC, String destHome,
                         String destWC, String site)
  {
    // Keyed by srcHome and the sorted names.
    this(dbNames, srcHome, srcWC, destHome, destWC, site, false);
  }

  private MoveDBStateImpl(List<String> dbNames, String srcHome, String srcWC, String destHome,
                          String destWC, String site, boolean keyDestHome)
  {
    super(null);
    setSrcHome(srcHome);
    setSourceWorkingCopyName(srcWC);
    setDstHome(destHome);
    setDstWC(destWC);
    setTargetSite(site);
    // Must be stored before setID below, since getHome reads this flag to pick DstHome or SrcHome.
    setIsDstOHome(keyDestHome);
    set("DBNames", dbNames);
    // Sorting a copy leaves DBNames in the caller's order; dbNames must not be null. Given ["db2",
    // "db1"] or ["db1", "db2"], the id is the same.
    List<String> sorted = new ArrayList<>(dbNames);
    Collections.sort(sorted);
    // With no names the id ends after the home, with no trailing delimiter.
    setID(site + MoveDBStateFactoryImpl.KEY_VAL_DELIM + getHome()
          + (sorted.isEmpty() ? "" : MoveDBStateFactoryImpl.KEY_VAL_DELIM
                                     + Utils.strListToList2(sorted)));
  }

  /**
   * Changing a home here after construction does not change the id.
   */
  public void setSrcHome(String home)
  {
    set("SrcHome", home);
  }

  public void setDstHome(String home)
  {
    set("DstHome", home);
  }

  public void setSourceWorkingCopyName(String workingCopy)
  {
    set("SourceWorkingCopyName", workingCopy);
  }

  public void setDstWC(String workingCopy)
  {
    set("DstWC", workingCopy);
  }

  public void setClusterName(String cluster)
  {
    set("ClusterName", cluster);
  }

  public void setTargetSite(String site)
  {
    set("TargetSite", site);
  }

  /**
   * The database infos this release keeps are the databases' names, so they become the state's
   * database names too.
   */
  public void setDBInfos(List<String> dbInfos)
  {
    set("DBInfos", dbInfos);
    set("DBNames", dbInfos);
  }

  public void setBatchList(List<String> batches)
  {
    set("BatchList", batches);
  }

  public void setSmartMove(boolean smartMove)
  {
    set("SmartMove", smartMove);
  }

  public void setRevert(boolean revert)
  {
    set("Revert", revert);
  }

  public void setKeepPlacement(boolean keepPlacement)
  {
    set("KeepPlacement", keepPlacement);
  }

  public void setStopOpt(String stopOption)
  {
    set("StopOpt", stopOption);
  }

  public void setDisconnect(boolean disconnect)
  {
    set("Disconnect", disconnect);
  }

  public void setNoReplay(boolean noReplay)
  {
    set("NoReplay", noReplay);
  }

  public void setIsDstOHome(boolean destHome)
  {
    set("IsDstOHome", destHome);
  }

  public void setDrainTimeout(int seconds)
  {
    set("DrainTimeout", seconds);
  }

  public void setInitServiceState(List<String> services)
  {
    set("InitServiceState", services);
  }

  public void setLastBatchDone(int batch)
  {
    set("LastBatchDone", batch);
  }

  public void setSkippedBatches(List<Integer> batches)
  {
    set("SkippedBatches", batches);
  }

  public void setIsDefaultGIMove(boolean defaultGIMove)
  {
    set("IsDefaultGIMove", defaultGIMove);
  }

  public void setAreBugNumbersSame(boolean same)
  {
    set("AreBugNumbersSame", same);
  }

  public void setRollback(boolean rollback)
  {
    set("Rollback", rollback);
  }

  public void setNonrolling(boolean nonrolling)
  {
    set("Nonrolling", nonrolling);
  }

  public void setInitialDBState(List<String> databases)
  {
    set("InitialDBState", databases);
  }

  public String getSrcHome()
  {
    return (String) get("SrcHome");
  }

  public String getTargetSite()
  {
    return (String) get("TargetSite");
  }

  public String getHome()
  {
    // A missing IsDstOHome counts as false, so the source home is returned.
    return (String) get(Boolean.TRUE.equals(get("IsDstOHome")) ? "DstHome" : "SrcHome");
  }

  @SuppressWarnings("unchecked")
  public List<String> getDBNames()
  {
    List<String> names = (List<String>) get("DBNames");
    // When no names are stored, a new empty list is returned but not kept, so adding to it changes
    // nothing; otherwise the stored list itself comes back.
    return names == null ? new ArrayList<>() : names;
  }

  public Set<String> getDBNamesSet()
  {
    // Duplicates collapse and order is lost: ["a", "a", "b"] gives {"a", "b"}.
    return new HashSet<>(getDBNames());
  }
}
