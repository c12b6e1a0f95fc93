/*
 * Runs createModel and startModel of ModelFactoryImpl end to end and checks the registry file they
 * leave behind. The home is built once; before each test the olr.loc property is pointed at it and
 * the registry is deleted. Each test then writes a parameters file with params, optionally
 * dropping keys, and reads the result back with registry as a map from name to TYPE|STATE.
 */
package oracle.cluster.impl.nodeapps;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.nodeapps.InvalidFileException;
import oracle.cluster.util.CompositeOperationException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Creates and starts the model from a parameters file against the crsctl stand-in, whose registry
 * ($STUB_STATE/crs/resources) holds NAME|TYPE|STATE|NODE|ATTRS lines; the cluster stack home is
 * made under target/.
 */
class ModelFactoryImplTest {

    static final Path T = Paths.get("target/005-tests").toAbsolutePath();
    /**
     * Paths.get throws NullPointerException here, when the class loads, if STUB_STATE is not set
     * in the environment.
     */
    static final Path REGISTRY = Paths.get(System.getenv("STUB_STATE"), "crs", "resources");
    static Path gi;

    @BeforeAll
    static void home() throws Exception {
        gi = T.resolve("gi");
        // The script must exit with 0; it runs once for the whole class, so every test shares this
        // home.
        assertEquals(0, new ProcessBuilder("bash", "stubs/make-home.sh", gi.toString()).inheritIO().start().waitFor());
        Files.writeString(T.resolve("olr.loc"), "crs_home=" + gi + "\n");
    }

    @BeforeEach
    void emptyRegistry() throws Exception {
        // Set again before each test because MgmtDatafileLocationTest sets the same system
        // property to its own olr.loc.
        System.setProperty("oracle.olr.loc", T.resolve("olr.loc").toString());
        Files.deleteIfExists(REGISTRY);
    }

    /** The parameters file, without the keys named in drop. */
    static String params(String... drop) throws Exception {
        // The values come quoted, single-quoted, empty (GNS_DOMAIN_LIST) and with a trailing
        // comment; the first test expects ora.DATA.dg from "DATA   # disk group", so the comment
        // and spaces must not reach the disk group name.
        String text = "# model parameters\n"
            + "NETWORKS=\"eth0\"/10.0.0.0:public,\"eth1\"/192.168.1.0:asm\n"
            + "CRS_NODEVIPS='h1-vip/255.255.255.0/eth0'\n"
            + "NODE_NAME_LIST=h1\nSCAN_NAME=localhost\nSCAN_PORT=1521\n"
            + "GNS_CONF=true\nGNS_ADDR_LIST=127.0.0.1\nGNS_DOMAIN_LIST=\n"
            + "ASM_CONFIG=near\nCRS_STORAGE_OPTION=1\nCDATA_DISK_GROUP=DATA   # disk group\n"
            + "ORACLE_HOME=" + gi + "\nORACLE_OWNER=grid\nMGMT_DB=true\n";
        for (String key : drop) {
            // Multiline mode lets ^ match each line start, so the whole KEY=... line and its
            // newline go; dropping GNS_CONF removes only that line, not GNS_ADDR_LIST.
            text = text.replaceAll("(?m)^" + key + "=.*\n", "");
        }
        Path file = T.resolve("crsconfig_params");
        Files.writeString(file, text);
        return file.toString();
    }

    /** Resource name to "TYPE|STATE" of the registry. */
    static Map<String, String> registry() throws Exception {
        Map<String, String> res = new HashMap<String, String>();
        for (String line : Files.readAllLines(REGISTRY)) {
            // The -1 limit keeps empty fields; for
            // "ora.h1.vip|ora.cluster_vip_net1.type|OFFLINE||USR_ORA_VIP=h1-vip,..." f[1] is the
            // type and f[2] is OFFLINE.
            String[] f = line.split("\\|", -1);
            res.put(f[0], f[1] + "|" + f[2]);
        }
        return res;
    }

    @Test
    void createModelRegistersTheResourcesAndARerunSucceeds() throws Exception {
        ModelFactoryImpl.getInstance().createModel(params());
        Map<String, String> res = registry();
        for (String name : List.of("ora.net1.network", "ora.asmnet1.asmnetwork", "ora.ASMNET1LISTENER.lsnr", "ora.h1.vip", "ora.ons",
            "ora.LISTENER.lsnr", "ora.scan1.vip", "ora.LISTENER_SCAN1.lsnr", "ora.gns.vip", "ora.gns", "ora.asm", "ora.MGMTLSNR.lsnr",
            "ora.chad", "ora.qosmserver", "ora.cvu", "ora.cdp", "ora.DATA.dg")) {
            assertTrue(res.containsKey(name), name + " in " + res.keySet());
        }
        assertEquals("ora.cluster_vip_net1.type|OFFLINE", res.get("ora.h1.vip"));
        assertTrue(Files.readString(REGISTRY).contains("ora.h1.vip|ora.cluster_vip_net1.type|OFFLINE||USR_ORA_VIP=h1-vip,"));

        // A second run over the same registry must not fail and must leave the same names with the
        // same type and state.
        ModelFactoryImpl.getInstance().createModel(params());
        assertEquals(res, registry());
    }

    @Test
    void missingKeysFailWithTheirMessage() throws Exception {
        InvalidFileException ife = assertThrows(InvalidFileException.class, () -> ModelFactoryImpl.getInstance().createModel(params("NETWORKS")));
        assertTrue(ife.getMessage().contains("NETWORKS"), ife.getMessage());
        // The registry may not exist after this failure, so its absence counts as no network
        // resource.
        assertFalse(Files.exists(REGISTRY) && registry().containsKey("ora.net1.network"));

        // a key that only one step needs is recorded, and the other steps still run
        CompositeOperationException coe = assertThrows(CompositeOperationException.class,
            () -> ModelFactoryImpl.getInstance().createModel(params("NODE_NAME_LIST")));
        assertTrue(coe.getMessage().contains("NODE_NAME_LIST"), coe.getMessage());
        // ora.cdp is registered even though NODE_NAME_LIST is missing, while the node VIP
        // ora.h1.vip is not.
        assertTrue(registry().containsKey("ora.cdp"));
        assertFalse(registry().containsKey("ora.h1.vip"));
    }

    @Test
    void withoutTheGnsAndMgmtSwitchesBothAreLeftOut() throws Exception {
        ModelFactoryImpl.getInstance().createModel(params("GNS_CONF", "MGMT_DB"));
        Map<String, String> res = registry();
        assertTrue(res.containsKey("ora.cdp") && res.containsKey("ora.DATA.dg"), res.keySet().toString());
        assertFalse(res.containsKey("ora.gns") || res.containsKey("ora.MGMTLSNR.lsnr"), res.keySet().toString());
    }

    @Test
    void startModelStartsEveryResourceAndAgainSucceeds() throws Exception {
        ModelFactoryImpl.getInstance().createModel(params());
        ModelFactoryImpl.getInstance().startModel();
        // Every resource in the registry must be ONLINE, and the second startModel, with
        // everything already running, must not throw.
        for (Map.Entry<String, String> e : registry().entrySet()) {
            assertTrue(e.getValue().endsWith("|ONLINE"), e.toString());
        }
        ModelFactoryImpl.getInstance().startModel();
    }
}
