/*
 * Declares the life cycle of move-database states. A state is created from a move's homes, working
 * copies, site and options, stored once, then fetched or updated while the move runs, and deleted
 * afterwards. getInstance is the only way this interface gives to obtain a factory, and it always
 * returns a new MoveDBStateFactoryImpl over the given repository.
 */
package oracle.gridhome.repository;

import java.util.List;

import oracle.cluster.common.InvalidArgsException;
import oracle.gridhome.impl.repository.MoveDBStateFactoryImpl;

/**
 * Builds, stores, fetches, updates and deletes the move-database states of a repository.
 */
public interface MoveDBStateFactory
{
  /**
   * Nothing is cached, so two calls give two factories over the same repository.
   */
  public static MoveDBStateFactory getInstance(Repository repos)
  {
    return new MoveDBStateFactoryImpl(repos);
  }

  public MoveDBState buildMoveDBState(String id);

  /**
   * The next overload adds a dbNames list. A state whose getDBNames is empty stands for a move of
   * every database of the home.
   */
  public MoveDBState createMoveDBState(String srcHome, String destHome, String destWC,
                                       String clusterName, String srcSite, List<String> dbInfos,
                                       List<List<String>> batches2delete, boolean isSmartmove,
                                       boolean isKeepPlacement, String stopOption,
                                       boolean isDisconnect, boolean isNoreplay, int drainTimeout)
    throws InvalidArgsException;

  public MoveDBState createMoveDBState(String srcHome, String destHome, String destWC,
                                       String clusterName, String srcSite, List<String> dbInfos,
                                       List<String> dbNames, List<List<String>> batches2delete,
                                       boolean isSmartmove, boolean isKeepPlacement,
                                       String stopOption, boolean isDisconnect,
                                       boolean isNoreplay, int drainTimeout)
    throws InvalidArgsException;

  public MoveDBState createMoveDBState(String srcHome, String srcWC, String destHome,
                                       String destWC, String site)
    throws InvalidArgsException;

  /**
   * Adds keyDestHome to the five-argument form. MoveDBState.getHome returns the destination home
   * when a state is keyed by it, else the source home.
   */
  public MoveDBState createMoveDBState(String srcHome, String srcWC, String destHome,
                                       String destWC, String site, boolean keyDestHome)
    throws InvalidArgsException;

  public MoveDBState createMoveDBState(List<String> dbNames, String srcHome, String srcWC,
                                       String destHome, String destWC, String site)
    throws InvalidArgsException;

  /**
   * Declares EntityAlreadyExistsException for a state already stored, and changes to a stored
   * state go through updateMoveDBState.
   */
  public void storeMoveDBState(MoveDBState mds)
    throws RepositoryException, InvalidArgsException, EntityAlreadyExistsException;

  public MoveDBState fetchMoveDBState(String path, String site)
    throws InvalidArgsException, RepositoryException, EntityNotExistsException;

  /**
   * Adds dbNames to the lookup by home path and site.
   */
  public MoveDBState fetchMoveDBState(String path, String site, List<String> dbNames)
    throws InvalidArgsException, RepositoryException, EntityNotExistsException;

  public List<MoveDBState> fetchAllMoveDBStates() throws RepositoryException;

  /**
   * Returns a MoveDBState, unlike storeMoveDBState, which returns nothing.
   */
  public MoveDBState updateMoveDBState(MoveDBState mds)
    throws InvalidArgsException, RepositoryException;

  public void deleteMoveDBState(String path, String site)
    throws InvalidArgsException, RepositoryException, EntityNotExistsException;

  /**
   * Deletes by the state itself instead of by path and site. Both delete forms declare
   * EntityNotExistsException for a state that is not stored.
   */
  public void deleteMoveDBState(MoveDBState mds)
    throws InvalidArgsException, RepositoryException, EntityNotExistsException;
}
