/*
 * Checks isGlobal on three environment keys: EXADATA_SYS must report true, while ODA_TYPE and
 * CLUSTER_CLASS must report false.
 */
package oracle.cluster.deployment;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EnvironmentInformationKeysTest {

    @Test
    void keysDeclaredWithTrueAreGlobal() {
        assertTrue(EnvironmentInformationKeys.EXADATA_SYS.isGlobal());
        assertFalse(EnvironmentInformationKeys.ODA_TYPE.isGlobal());
        assertFalse(EnvironmentInformationKeys.CLUSTER_CLASS.isGlobal());
    }
}
