/*
 * Builds, looks up, persists, updates and deletes MoveDBState records held in a Repository, keyed
 * by target site plus canonical home path and, when a record carries database names, by those
 * names too. The create overloads check and canonicalize one home path through trimPath and pass
 * everything else to MoveDBStateImpl constructors, storing nothing. The fetch methods load every
 * MoveDBStateImpl entity from the repository and return the first match in fetch order. Store and
 * update reuse these lookups: store to refuse duplicates, update to copy the matched record's
 * identity onto the passed object. Every call uses the repository most recently set by the
 * constructor or update(Repository).
 */
package oracle.gridhome.impl.repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.repository.EntityAlreadyExistsException;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.MoveDBState;
import oracle.gridhome.repository.MoveDBStateFactory;
import oracle.gridhome.repository.Repository;
import oracle.gridhome.repository.RepositoryException;
import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.trace.Trace;

public class MoveDBStateFactoryImpl implements MoveDBStateFactory {

  private Repository   m_rep;
  static final String VAL_DELIM = ",";
  /**
   * Joins site, path and, for the name-aware lookup, the sorted database-name string into the key
   * carried by EntityNotExistsException, e.g. siteA;;;/u01/home.
   */
  public  static final String KEY_VAL_DELIM = ";;;";

  public MoveDBStateFactoryImpl(Repository rep) { m_rep = rep; }

  public void update(Repository rep)
  {
    m_rep = rep;
  }

  /**
   * Creating a MoveDBState instance for the specified eid. Used during fetching
   * and deleting MoveDBState instances
   */
  public MoveDBState buildMoveDBState(String id)
  {
    // Only the identifier is set; nothing is read from or written to the repository here.
    return new MoveDBStateImpl(id);

  }

  /**
   * createMoveDBState() is used during move database operations.
   * The arguments are the parameters needed to do move DB between a source home and a destination home
   */
  public MoveDBState createMoveDBState(String srcHome, String destHome, String destWC, String clusterName, String srcSite, List<String> dbInfos, List<List<String>> batches2delete, boolean isSmartmove, boolean isKeepPlacement, String stopOption, boolean isDisconnect, boolean isNoreplay, int drainTimeout) throws InvalidArgsException {

    // A null, empty or whitespace-only destination home is rejected before trimPath, which would
    // otherwise throw NullPointerException on null.
    if (destHome == null || destHome.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-createMDB1-error1" }); // TODO need some relevant internal err msg
    }

    // Canonicalizing here makes stored homes match the canonicalized query that fetchMoveDBState
    // compares by string equality, e.g. /u01/app/../home/ becomes /u01/home.
    destHome = trimPath(destHome);

    Trace.out("MoveDBStateFactoryImpl-createMDB1 : Creating MoveDBState for home " + destHome);
                                                                                                                             
    return new MoveDBStateImpl(srcHome, destHome, destWC, clusterName, srcSite, dbInfos, batches2delete, isSmartmove, isKeepPlacement, stopOption, isDisconnect, isNoreplay, drainTimeout);
  }

  /**
   * Same checks as the overload above, but also carries dbNames, which later makes store, update
   * and fetch use the name-aware lookup.
   */
  public MoveDBState createMoveDBState(String srcHome, String destHome, String destWC, String clusterName, String srcSite, List<String> dbInfos, List<String> dbNames, List<List<String>> batches2delete, boolean isSmartmove, boolean isKeepPlacement, String stopOption, boolean isDisconnect, boolean isNoreplay, int drainTimeout) throws InvalidArgsException {

    if (destHome == null || destHome.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-createMDB2-error1" }); // TODO need some relevant internal err msg
    }

    destHome = trimPath(destHome);

    Trace.out("MoveDBStateFactoryImpl-createMDB2 : Creating MoveDBState for home " + destHome);
  
    return new MoveDBStateImpl(srcHome, destHome, destWC, clusterName, srcSite, dbInfos, dbNames, batches2delete, isSmartmove, isKeepPlacement, stopOption, isDisconnect, isNoreplay, drainTimeout);
  }

  /**
   * Creating a MoveDBstate instance with the given parameters
   * Used during move database operation
   */
  public MoveDBState createMoveDBState(String srcHome, String srcWC, String destHome, String destWC, String site) throws InvalidArgsException {

    // This overload canonicalizes the source home, not the destination, and does no blank check;
    // an IOException from canonicalization surfaces as InvalidArgsException.
    srcHome = trimPath(srcHome);

    Trace.out("MoveDBStateFactoryImpl-createMDB3 : Creating MoveDBState for home %s", srcHome);

    return new MoveDBStateImpl(srcHome, srcWC, destHome, destWC, site);
  }

  public MoveDBState createMoveDBState(String srcHome, String srcWC, String destHome, String destWC, String site, boolean keyDestHome) throws InvalidArgsException {

    // Here the destination home is canonicalized instead of the source, while the trace line still
    // reports srcHome.
    destHome = trimPath(destHome);

    Trace.out("MoveDBStateFactoryImpl-createMDB3 : Creating MoveDBState for home %s", srcHome);

    return new MoveDBStateImpl(srcHome, srcWC, destHome, destWC, site, keyDestHome);
  }

  public MoveDBState createMoveDBState(List<String> dbNames, String srcHome, String srcWC, String destHome, String destWC, String site) throws InvalidArgsException {

    srcHome = trimPath(srcHome);

    Trace.out("MoveDBStateFactoryImpl-createMDB4 : Creating MoveDBState for home %s", srcHome);

    return new MoveDBStateImpl(dbNames, srcHome, srcWC, destHome, destWC, site);
  }

  /**
   * storeMoveDBState() is used to persist a new MoveDBState.
   * 
   * Note: this is create if not exist. Used if want to raise errors if entry already exists
   */
  public void storeMoveDBState(MoveDBState mds) throws RepositoryException, InvalidArgsException, EntityAlreadyExistsException {

    String id;
    if (mds == null) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-storeMDB-error1" }); // TODO need some relevant internal err msg
    }
    try {
      // A non-empty name list selects the lookup that also requires the stored record to hold
      // every given name; otherwise only site and home are matched.
      List<String> dbNames = mds.getDBNames();
      if(!dbNames.isEmpty())
	id = fetchMoveDBState(mds.getHome(), mds.getTargetSite(), dbNames).toString();
      else
	id = fetchMoveDBState(mds.getHome(), mds.getTargetSite()).toString();
      // Reached only when a matching record exists, so the store is refused with that record's
      // string form as the message argument.
      throw new EntityAlreadyExistsException(PrGrMsgID.ENTITY_ALREADY_EXISTS, id);
    } catch (EntityNotExistsException e) {
      // A missing record is the normal path and the only one that persists mds; a blank home or
      // site in mds fails in the fetch as InvalidArgsException before anything is stored.
      m_rep.store(mds);
    }
  }

  /**
   * Fetching the MoveDBState associated with the given destHome
   *
   */
  public MoveDBState fetchMoveDBState(String path, String site) throws InvalidArgsException,
                                                                        RepositoryException, 
                                                                        EntityNotExistsException 
  {

    // Whitespace-only values count as blank, for both keys.
    if (path == null || path.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-fetchMDB-error1" }); // TODO need some relevant internal err msg
    }
    if (site == null || site.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-fetchMDB-error2" }); // TODO need some relevant internal err msg
    }

    // The query is normalized the same way createMoveDBState normalizes homes, so ' /u01/home/ '
    // matches a record stored as /u01/home.
    path = trimPath(path);
    site = site.trim();
    Trace.out("MoveDBStateFactoryImpl-fetchMDB : Fetching MoveDBState for home " + path);

    // Every record of this type is loaded and scanned in memory, so cost grows with the number of
    // stored records.
    List<Object> olist = m_rep.fetchAll(MoveDBStateImpl.class.getSimpleName());

    for (Object obj : olist) {
      MoveDBState mdbs = (MoveDBState) obj;
      // Site matches exactly and case-sensitively after trimming; the stored home is compared as
      // stored, and the first hit in fetchAll order wins.
      if(site.equals(mdbs.getTargetSite()) && path.equals(mdbs.getHome()))
	return mdbs;
    }

    throw new EntityNotExistsException(PrGrMsgID.NO_SUCH_ENTITY, site+KEY_VAL_DELIM+path,MoveDBStateImpl.class.getSimpleName());
  }
  public MoveDBState fetchMoveDBState(String path, String site, List<String> dbNames) throws InvalidArgsException,
                                                                        RepositoryException, 
											EntityNotExistsException 
  {
    if (path == null || path.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-fetchMDB2-error1" }); // TODO need some relevant internal err msg
    }
    if (site == null || site.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-fetchMDB2-error2" }); // TODO need some relevant internal err msg
    }
    // Null elements are rejected up front because the sort below compares elements and would throw
    // on them.
    if (dbNames == null || dbNames.isEmpty() || dbNames.contains(null)) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-fetchMDB2-error3" }); // TODO need some relevant internal err msg
    }

    path = trimPath(path);
    site = site.trim();
    // The sorted copy only builds dbNamesStr for the trace and exception text; the caller's list
    // is not reordered and matching uses the unsorted dbNames.
    List<String> sortedDBNames = new ArrayList<String>(dbNames);
    Collections.sort(sortedDBNames);
    String dbNamesStr = Utils.strListToList2(sortedDBNames);
    Trace.out("Searching for move entry with site %s, path %s, & dbList %s", new Object[] { site, path, dbNamesStr });

    List<Object> olist = m_rep.fetchAll(MoveDBStateImpl.class.getSimpleName());

    for (Object obj : olist) {
      MoveDBState mdbs = (MoveDBState) obj;
      // Containment, not equality: a record holding {A,B,C} matches a query of [B,A], so a record
      // covering a superset of the requested databases is returned.
      if(site.equals(mdbs.getTargetSite()) && path.equals(mdbs.getHome())
       && mdbs.getDBNamesSet().containsAll(dbNames)
	)
	return mdbs;
    }

    // Key here is site;;;path;;;dbNamesStr.
    throw new EntityNotExistsException(PrGrMsgID.NO_SUCH_ENTITY, site+KEY_VAL_DELIM+path+KEY_VAL_DELIM+dbNamesStr, MoveDBStateImpl.class.getSimpleName());
  }

  public List<MoveDBState> fetchAllMoveDBStates() throws RepositoryException
  {
    // Returns all stored records in repository order as a new list; an empty repository gives an
    // empty list.
    List<Object> olist = m_rep.fetchAll(MoveDBStateImpl.class.getSimpleName());
    List<MoveDBState> mdList = new ArrayList<MoveDBState>();

    for (Object obj : olist) {
      mdList.add((MoveDBState) obj);
    }
    return mdList;
  }

  /**
   * updateMoveDBState() is used to update an existing MoveDBState record
   */
  public MoveDBState updateMoveDBState(MoveDBState mds) throws InvalidArgsException, RepositoryException {
 
    if (mds == null) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-updateMDB-error1" }); // TODO need some relevant internal err msg
    }
    // Uses the same lookup choice as storeMoveDBState and sets the ID of mds to the matched
    // record's string form before the update.
    try {
      List<String> dbNames = mds.getDBNames();
      if(!dbNames.isEmpty())
	mds.setID(fetchMoveDBState(mds.getHome(), mds.getTargetSite(), dbNames).toString());
      else
	mds.setID(fetchMoveDBState(mds.getHome(), mds.getTargetSite()).toString());
    } catch (EntityNotExistsException e) {
      // Swallow the exception
    }
    // With no match the exception is ignored and mds keeps its own ID, so the update runs either
    // way; the result is whatever m_rep.update returns, cast to MoveDBState.
    return (MoveDBState) m_rep.update(mds);
  }


  /**
   * Deletes the MoveDBState record that has been persisted for the given
   * home path and site.
   */
  public void deleteMoveDBState(String path, String site) throws InvalidArgsException,
                                                                RepositoryException, 
                                                                EntityNotExistsException {

    if (path == null || path.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-deleteMDB1-error1" }); // TODO need some relevant internal err msg
    }
    if (site == null || site.trim().isEmpty()) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-deleteMDB1-error2" }); // TODO need some relevant internal err msg
    }

    path = trimPath(path);
    site = site.trim();
    Trace.out("MoveDBStateFactoryImpl-deleteMDB1 : Deleting MoveDBState for home " + path);
    // Re-normalizing inside fetchMoveDBState is harmless since canonicalization is idempotent; a
    // missing record throws EntityNotExistsException before any delete.
    deleteMoveDBState(fetchMoveDBState(path, site));
  }

  public void deleteMoveDBState(MoveDBState mds) throws InvalidArgsException, 
                                                        RepositoryException, 
                                                        EntityNotExistsException
  {

    if (mds == null) {
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] { "MoveDBStateFactoryImpl-deleteMDB2-error1" }); // TODO need some relevant internal err msg
    }
    // Unlike the path and site overload, no lookup precedes the repository delete.
    m_rep.delete(mds);
  }

  private String trimPath(String path) throws InvalidArgsException {
    try {
      // Trims whitespace, then canonicalizes: the path becomes absolute, . and .. segments and
      // trailing separators go, and symbolic links may be resolved; e.g. ' home/../app ' from /u01
      // becomes /u01/app, and a null path throws NullPointerException.
      return new File(path.trim()).getCanonicalPath();
    } catch (IOException e) {
      // The IOException is kept as the cause of the wrapped InvalidArgsException.
      throw new InvalidArgsException(PrCgMsgID.UNEXPECTED_INTERNAL_ERROR ,e, new Object[] { "MoveDBStateFactoryImpl-trimPath-error1" }); // TODO need some relevant internal err msg
    }
  }
}
