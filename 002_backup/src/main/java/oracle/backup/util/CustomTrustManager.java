/*
 * Delegates each server check to the default X509 trust manager of the platform's
 * TrustManagerFactory, after the base class has recorded the chain.
 */
package oracle.backup.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates against the Java trust store named by javax.net.ssl.trustStore.
 */
public class CustomTrustManager extends TrustCertificates {
	private final X509TrustManager trustStore;

	public CustomTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the JVM default trust store.
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		// If the factory yields more than one X509TrustManager, the last one is kept.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
			}
		}
		trustStore = found;
	}

	@Override
	protected void checkServer(X509Certificate[] chain, String authType) throws CertificateException {
		// Throws CertificateException when the default store does not trust the chain.
		trustStore.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustStore.getAcceptedIssuers();
	}
}
