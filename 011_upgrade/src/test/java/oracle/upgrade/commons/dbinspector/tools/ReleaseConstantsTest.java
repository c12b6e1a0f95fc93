package oracle.upgrade.commons.dbinspector.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ReleaseConstantsTest {

    @Test
    void constantsFollowTheTargetVersion() {
        Map<String, String> v19 = new ReleaseConstants("19.3").getReleaseConstants();
        assertEquals("19.3.0.0.0", v19.get("C_ORACLE_HIGH_VERSIONFULL"));
        assertEquals("19.0.0.0.0", v19.get("C_ORACLE_HIGH_VERSION_4_DOTS"));
        assertEquals("19", v19.get("C_ORACLE_HIGH_VERSION_0_DOTS"));
        assertEquals("32", v19.get("C_LTZ_CONTENT_VER"));
        assertEquals("11.2.0.4,12.1.0.2,12.2.0.1,18", v19.get("C_UPGRADABLE_VERSIONS"));

        Map<String, String> v12 = new ReleaseConstants("12.2.0.1").getReleaseConstants();
        assertEquals("12.2.0.1.0", v12.get("C_ORACLE_HIGH_VERSION_4_DOTS"));
        assertEquals("12.2.0", v12.get("C_MAXIMUM_COMPATIBLE"));
        // A release of 23 gets an empty C_LTZ_CONTENT_VER instead of a value.
        assertEquals("", new ReleaseConstants("23").getReleaseConstants().get("C_LTZ_CONTENT_VER"));
    }
}
