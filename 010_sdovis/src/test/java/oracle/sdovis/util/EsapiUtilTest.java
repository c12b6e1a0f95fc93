/*
 * Checks URL-decoding canonicalization, and how strict mode treats input that was encoded twice.
 */
package oracle.sdovis.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.owasp.esapi.errors.IntrusionException;

class EsapiUtilTest {
	@Test
	void decodesSingleEncodingAndPassesNullAndSoftHyphen() {
		assertEquals("<b>", EsapiUtil.canonicalize("%3Cb%3E", true));
		assertNull(EsapiUtil.canonicalize(null, true));
		// The escape %AD, a soft hyphen, is kept as is, while the %3C and %3E around it are
		// decoded.
		assertEquals("a%AD<b>", EsapiUtil.canonicalize("a%AD%3Cb%3E", true));
	}

	@Test
	void strictModeRefusesDoubleEncoding() {
		// "%2565" decodes to "%65" and then to "e". Strict mode refuses this double encoding with
		// an IntrusionException. Non-strict mode decodes it all the way.
		assertThrows(IntrusionException.class, () -> EsapiUtil.canonicalize("%2565", true));
		assertEquals("e", EsapiUtil.canonicalize("%2565", false));
	}
}
