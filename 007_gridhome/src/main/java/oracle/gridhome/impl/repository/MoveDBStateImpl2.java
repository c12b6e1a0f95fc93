package oracle.gridhome.impl.repository;

/**
 * A move-database state as an earlier release of the repository kept it, under the id
 * "site;;;srcHome", with the names of the databases it moved.
 */
public class MoveDBStateImpl2 extends MoveDBStateImpl
{
  public MoveDBStateImpl2(String id)
  {
    super(id);
  }
}
