/*
 * checkServer returns without throwing, so any chain passes while the base class still records it;
 * no issuers are offered.
 */
package oracle.backup.util;

import java.security.cert.X509Certificate;

/**
 * Trusts every server certificate (option -no-check-certificate).
 */
public class AllTrustManager extends TrustCertificates {

	@Override
	protected void checkServer(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
