/*
 * Checks that Wallet.copyWallet moves an encryption wallet from the source home to the target
 * home. The source sqlnet.ora points at a wallet folder under the source home, with $ORACLE_SID in
 * the path. After the call, the target TNS_ADMIN sqlnet.ora must keep its own first line and gain
 * that entry with the home part changed to the target home. Both wallet files must also be copied
 * byte for byte. A second call must fail with ERROR1509 and leave sqlnet.ora exactly as the first
 * call wrote it.
 */
package oracle.upgrade.autoupgrade.utils.wallet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

class WalletTest {

    @Test
    void theWalletSettingAndFilesGoToTheTargetHomeAndAreNotReplaced() throws Exception {
        Path dir = Fixtures.dir("wallet");
        Path source = dir.resolve("db12");
        Path target = dir.resolve("db19");
        Path tnsAdmin = Files.createDirectories(dir.resolve("tns19"));
        // The folder is named WLT1, the config's SID, where the sqlnet.ora entry says $ORACLE_SID,
        // so the copy is expected to find it through the SID.
        Path wallet = Files.createDirectories(source.resolve("admin/WLT1/wallet"));
        // One-byte contents that differ per file let the assertions tell the two copied files
        // apart.
        Files.write(wallet.resolve("ewallet.p12"), new byte[] {1});
        Files.write(wallet.resolve("cwallet.sso"), new byte[] {2});
        Files.write(Files.createDirectories(source.resolve("network/admin")).resolve("sqlnet.ora"), List.of(
                "NAMES.DIRECTORY_PATH = (TNSNAMES)", "ENCRYPTION_WALLET_LOCATION =", "  (SOURCE = (METHOD = FILE)",
                "    (METHOD_DATA =", "      (DIRECTORY = " + source + "/admin/$ORACLE_SID/wallet)))"));
        // The target sqlnet.ora already exists with one setting, and the first assertion below
        // expects that line to stay at the start.
        Files.write(tnsAdmin.resolve("sqlnet.ora"), List.of("NAMES.DIRECTORY_PATH = (TNSNAMES)"));
        // The source home comes from the second argument; target_home and target_tns_admin_dir
        // override the defaults from Fixtures.config.
        UpgradeConfig uc = Fixtures.config("WLT1", source.toString(), "target_home", target.toString(),
                "target_tns_admin_dir", tnsAdmin.toString());
        UpgLogger logger = Fixtures.logger(dir);

        new Wallet(uc, logger).copyWallet();

        String sqlnet = Files.readString(tnsAdmin.resolve("sqlnet.ora"));
        assertTrue(sqlnet.startsWith("NAMES.DIRECTORY_PATH = (TNSNAMES)"), sqlnet);
        // $ORACLE_SID stays literal in the written entry; only the prefix changes, from db12 to
        // db19.
        assertTrue(sqlnet.contains("(DIRECTORY = " + target + "/admin/$ORACLE_SID/wallet)))"), sqlnet);
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(target.resolve("admin/WLT1/wallet/ewallet.p12")));
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(target.resolve("admin/WLT1/wallet/cwallet.sso")));
        // A second run finds the wallet of the target home, which it does not replace.
        AutoUpgException e = assertThrows(AutoUpgException.class, () -> new Wallet(uc, logger).copyWallet());
        assertEquals("ERROR1509", e.getMessage());
        // The failed second run must not touch sqlnet.ora at all.
        assertEquals(sqlnet, Files.readString(tnsAdmin.resolve("sqlnet.ora")));
    }
}
