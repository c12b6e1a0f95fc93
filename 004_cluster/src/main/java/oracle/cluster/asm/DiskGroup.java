package oracle.cluster.asm;

/**
 * An ASM disk group.
 */
public interface DiskGroup
{
  /**
   * The name the disk group was created with, such as DATA.
   */
  String getUserAssignedName();
}
