/*
 * Builds five containers by hand, with no database, and checks how AppUtils groups and classifies
 * them. buildAppConModels yields one model per application root, holding that root's clones and
 * application PDBs. The fifth argument of newContainer is the parent con_id and the last flag
 * marks a clone, as the clone assertions show.
 */
package oracle.upgrade.commons.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.collect.AppCon;
import oracle.upgrade.commons.pojos.Container;
import oracle.upgrade.commons.pojos.UpgradeConfig;

class AppUtilsTest {

    @Test
    void applicationContainersGroupUnderTheirRoot() {
        Container root = Container.newContainer("3", "APPROOT", true, false, false, "N/A", false);
        Container clone = Container.newContainer("4", "APPROOT$CLONE", true, false, false, "3", true);
        Container app = Container.newContainer("5", "APP1", false, true, false, "3", false);
        // Parent con_id 9 matches no container, so APP2 ends up in no model.
        Container orphan = Container.newContainer("6", "APP2", false, true, false, "9", false);
        Container plain = Container.newContainer("7", "PDB1", false, false, false, "N/A", false);
        UpgradeConfig uc = Fixtures.config("CDB1", "N/A");
        uc.getPdbList().addAll(List.of(root, clone, app, orphan, plain));

        List<AppCon> models = AppUtils.buildAppConModels(uc.getPdbList());
        assertEquals(1, models.size());
        assertEquals(root, models.get(0).getAppRoot());
        assertEquals(List.of(clone), models.get(0).getAppPdbRootClones());
        assertEquals(List.of(app), models.get(0).getAppPdbs());

        // APP2 is left out of the non-application list even though its root is missing; only PDB1
        // remains.
        assertEquals(List.of("PDB1"), AppUtils.getNonApplicationPBDsList(uc));
        assertTrue(AppUtils.pdbIsApplicationRoot("APPROOT", uc));
        // A root clone is not counted as an application root.
        assertFalse(AppUtils.pdbIsApplicationRoot("APPROOT$CLONE", uc));
        assertTrue(AppUtils.pdbIsAppPDBClone("APPROOT$CLONE", uc));
        assertTrue(AppUtils.hasAppContainers(uc));
        // Once only PDB1 is left, no application container remains.
        uc.getPdbList().removeIf(c -> c != plain);
        assertFalse(AppUtils.hasAppContainers(uc));
    }
}
