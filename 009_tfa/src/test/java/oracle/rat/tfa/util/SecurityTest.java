/*
 * Checks the shell-metacharacter filter, and reads certificate dates from the test PKCS12
 * keystore. The dates are compared with those of the certificate under the alias "node".
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.TfaTestHome;

class SecurityTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@Test
	void shellMetacharacters() {
		// The ';' and '|' characters are flagged. Slashes, hyphens, underscores, letters and
		// digits pass.
		assertTrue(Security.hasInValidChars("ls; rm"));
		assertTrue(Security.hasInValidChars("a|b"));
		assertFalse(Security.hasInValidChars("/u01/app-1_x"));
	}

	@Test
	void certificateDates() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(TfaTestHome.KEYSTORE)) {
			ks.load(in, TfaTestHome.PASSWORD.toCharArray());
		}
		X509Certificate cert = (X509Certificate) ks.getCertificate("node");
		// Both results are Instants. They must equal the notAfter and notBefore dates of the
		// "node" certificate.
		assertEquals(cert.getNotAfter().toInstant(), Security.getCertExpDate(ks));
		assertEquals(cert.getNotBefore().toInstant(), Security.getCertValidFrom(ks));
	}
}
