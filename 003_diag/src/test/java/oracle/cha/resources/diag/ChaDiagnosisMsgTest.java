/*
 * Checks that every message key with a description is paired with keys named <key>_DESC, _CAUSE
 * and _ACTION, and that all four have non-blank text in the ChaDiagnosisMsg bundle.
 */
package oracle.cha.resources.diag;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;
import org.junit.jupiter.api.Test;

class ChaDiagnosisMsgTest
{
  @Test
  void everyCompositeKeyResolvesItsThreeTexts()
  {
    ResourceBundle bundle =
      ResourceBundle.getBundle("oracle.cha.resources.diag.ChaDiagnosisMsg");
    int composites = 0;
    for (ChaDiagnosisMsgKey key : ChaDiagnosisMsgKey.values())
    {
      // Keys without a description are skipped, so only composite keys are checked.
      if (key.getDescription() == null)
        continue;
      composites++;
      assertEquals(key.name() + "_DESC", key.getDescription().name());
      assertEquals(key.name() + "_CAUSE", key.getCause().name());
      assertEquals(key.name() + "_ACTION", key.getAction().name());
      for (ChaDiagnosisMsgKey part : new ChaDiagnosisMsgKey[] {
             key, key.getDescription(), key.getCause(), key.getAction() })
        assertFalse(bundle.getString(part.name()).isBlank(), part.name());
    }
    // Adding or removing a composite key changes this expected count of 57.
    assertEquals(57, composites);
    assertEquals("Host Memory Swapping",
                 bundle.getString(ChaDiagnosisMsgKey.CHA_NODE_MEM_SWAP.name()));
  }
}
