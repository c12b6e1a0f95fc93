/*
 * Exercises the move-database state factory on a repository kept in an H2 file under target/ghs,
 * run in H2's Oracle compatibility mode and selected through a system property. States are
 * created, stored, fetched by home, site and database names, updated and deleted, and a second
 * repository object is opened to check that stored states are read back from the database. The
 * repository is opened and initialized once and shared by both tests.
 */
package oracle.gridhome.impl.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.gridhome.repository.EntityAlreadyExistsException;
import oracle.gridhome.repository.EntityNotExistsException;
import oracle.gridhome.repository.GHSPersistence;
import oracle.gridhome.repository.MoveDBState;
import oracle.gridhome.repository.MoveDBStateFactory;
import oracle.gridhome.repository.Repository;
import oracle.gridhome.repository.RepositoryFactory;

class MoveDBStateFactoryImplTest
{
  private static final String HOME1 = new File("target/homes/db1").getAbsolutePath();
  private static final String HOME2 = new File("target/homes/db2").getAbsolutePath();

  private static Repository repos;

  @BeforeAll
  static void openRepository() throws Exception
  {
    // The H2 file is deleted so each run starts from an empty store, and the repository URL is set
    // before the first open().
    Files.deleteIfExists(Path.of("target/ghs/mgmtdb.mv.db"));
    System.setProperty("oracle.gridhome.repository.url",
                       "jdbc:h2:" + new File("target/ghs/mgmtdb").getAbsolutePath()
                       + ";MODE=Oracle");
    repos = open();
    repos.initRepos();
  }

  private static Repository open() throws Exception
  {
    return RepositoryFactory.getInstance(GHSPersistence.getPersistenceName(),
                                         GHSPersistence.getPersistenceProperties()).getRepository();
  }

  @Test
  void roundTripThroughTheRepository() throws Exception
  {
    MoveDBStateFactory factory = MoveDBStateFactory.getInstance(repos);
    // The source home is given as HOME1 plus "/./" and the names in the order db2, db1; the stored
    // key still reads site1;;;HOME1;;;db1,db2 with sorted names, while getDBNames keeps db2, db1,
    // and a second store for the same home and site is rejected even with other names.
    factory.storeMoveDBState(factory.createMoveDBState(Arrays.asList("db2", "db1"), HOME1 + "/./",
                                                       "wc1", HOME2, "wc2", "site1"));
    assertThrows(EntityAlreadyExistsException.class, () -> factory.storeMoveDBState(
      factory.createMoveDBState(Arrays.asList("db1"), HOME1, "wc1", HOME2, "wc2", "site1")));

    // a new repository object reads what the first one stored
    MoveDBStateFactory reader = MoveDBStateFactory.getInstance(open());
    // Asking for db1 alone finds the state stored with db1 and db2, while db3 finds nothing and
    // throws.
    MoveDBState state = reader.fetchMoveDBState(HOME1, "site1", Arrays.asList("db1"));
    assertEquals("site1;;;" + HOME1 + ";;;db1,db2", state.toString());
    assertEquals(Arrays.asList("db2", "db1"), state.getDBNames());
    assertThrows(EntityNotExistsException.class,
                 () -> reader.fetchMoveDBState(HOME1, "site1", Arrays.asList("db3")));

    // keyed by the destination home, with no database names
    MoveDBState byDest = factory.createMoveDBState(HOME1, "wc1", HOME2, "wc2", "site1", true);
    byDest.setLastBatchDone(2);
    factory.updateMoveDBState(byDest);
    assertEquals(2, factory.fetchAllMoveDBStates().size());

    // an update of a state built by id lands on the stored state with its home and site
    MoveDBState patch = factory.buildMoveDBState("other");
    patch.setTargetSite("site1");
    patch.setSrcHome(HOME1);
    patch.setDBInfos(Arrays.asList("db1", "db2"));
    assertEquals(state.toString(), factory.updateMoveDBState(patch).toString());
    assertEquals(2, factory.fetchAllMoveDBStates().size());

    // Deleting by home and site removes both states, and a repeat delete of HOME1 throws.
    factory.deleteMoveDBState(HOME1, "site1");
    factory.deleteMoveDBState(HOME2, "site1");
    assertEquals(List.of(), factory.fetchAllMoveDBStates());
    assertThrows(EntityNotExistsException.class, () -> factory.deleteMoveDBState(HOME1, "site1"));
  }

  @Test
  void eachMoveToOneHomeIsKeyedByItsDatabases() throws Exception
  {
    MoveDBStateFactory factory = MoveDBStateFactory.getInstance(repos);
    // Two moves to HOME2 on site2, one per database, are both stored because each key carries its
    // database name; fetching db2 returns site2;;;HOME2;;;db2.
    for (String db : List.of("db1", "db2"))
      factory.storeMoveDBState(factory.createMoveDBState(HOME1, HOME2, "wc2", "clus1", "site2",
                                                         Arrays.asList(db), List.of(), false, false,
                                                         "IMMEDIATE", false, false, 0));
    assertEquals("site2;;;" + HOME2 + ";;;db2",
                 factory.fetchMoveDBState(HOME2, "site2", Arrays.asList("db2")).toString());
    // Neither call throws, so each delete by home and site removes one of the two states.
    factory.deleteMoveDBState(HOME2, "site2");
    factory.deleteMoveDBState(HOME2, "site2");
  }
}
