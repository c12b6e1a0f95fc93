/*
 * Checks the phase lists that WorkflowTasks.getMigrationWorkflowTasks builds for a migration
 * method and two flags, and the lookup of WorkflowDefinitions members by their phase string.
 * Counts, first and last phases and the place of the manifest phase are pinned, as is the message
 * for a null method.
 */
package oracle.gridhome.impl.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorkflowTasksTest
{
  @Test
  void ossMigrationPhasesWithAndWithoutManifest() throws Exception
  {
    List<String> withManifest =
      Arrays.asList(WorkflowTasks.getMigrationWorkflowTasks("DG_OSS", true, false));
    // With the second flag set the DG_OSS list has 29 phases, ZDM_MANIFEST_TO_CLOUD sitting right
    // after ZDM_SWITCHOVER_TGT and ZDM_CLEANUP_TGT staying last at index 28; without it there are
    // 28 and no manifest phase.
    assertEquals(29, withManifest.size());
    assertEquals("ZDM_GET_SRC_INFO", withManifest.get(0));
    int manifest = withManifest.indexOf("ZDM_MANIFEST_TO_CLOUD");
    assertEquals("ZDM_SWITCHOVER_TGT", withManifest.get(manifest - 1));
    assertEquals("ZDM_CLEANUP_TGT", withManifest.get(28));

    List<String> plain =
      Arrays.asList(WorkflowTasks.getMigrationWorkflowTasks("DG_OSS", false, false));
    assertEquals(28, plain.size());
    assertFalse(plain.contains("ZDM_MANIFEST_TO_CLOUD"));

    // Setting the third flag as well cuts the list down to 9 phases.
    assertEquals(9, WorkflowTasks.getMigrationWorkflowTasks("DG_OSS", true, true).length);
  }

  @Test
  void restoreFromObjectStorageSkipsTheSwitchover() throws Exception
  {
    List<String> phases =
      Arrays.asList(WorkflowTasks.getMigrationWorkflowTasks("BACKUP_RESTORE_OSS", false, false));
    assertTrue(phases.contains("ZDM_OSS_RESTORE_TGT"));
    assertFalse(phases.contains("ZDM_SWITCHOVER_SRC"));
  }

  @Test
  void aNullMethodIsRejected()
  {
    OperationException e = assertThrows(OperationException.class,
      () -> WorkflowTasks.getMigrationWorkflowTasks(null, false, false));
    // A null method is reported as PrGz-1001 filled with "Method-null", the id printed in upper
    // case.
    assertEquals("PRGZ-1001: Migration phase \"Method-null\" does not exist.", e.getMessage());
  }

  @Test
  void phasesAreLookedUpByTheirStringIgnoringCase() throws Exception
  {
    // Lookup matches each member's phase string, not its constant name, ignoring case: the member
    // ZDM_OSS_STANDBY_VAL_TGT is found by "zdm_validate_tgt", while its own constant name is
    // rejected with a message that names it.
    assertEquals(WorkflowTasks.WorkflowDefinitions.ZDM_OSS_STANDBY_VAL_TGT,
                 WorkflowTasks.WorkflowDefinitions.getEnumMember("zdm_validate_tgt"));
    OperationException e = assertThrows(OperationException.class,
      () -> WorkflowTasks.WorkflowDefinitions.getEnumMember("ZDM_OSS_STANDBY_VAL_TGT"));
    assertTrue(e.getMessage().contains("ZDM_OSS_STANDBY_VAL_TGT"), e.getMessage());
  }
}
