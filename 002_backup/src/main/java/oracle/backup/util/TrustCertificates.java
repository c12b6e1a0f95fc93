package oracle.backup.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A trust manager for server certificates that records the certificate chain the server showed,
 * so that it can be imported into the wallet.
 */
public abstract class TrustCertificates implements X509TrustManager {
	private X509Certificate[] serverChain = null;

	/**
	 * Get the certificate chain the last server showed
	 * @return the chain, or null if no server was checked
	 */
	public X509Certificate[] getServerChain() {
		return serverChain;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("Client certificates are not checked");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		serverChain = chain.clone();
		checkServer(chain, authType);
	}

	/**
	 * Check a server certificate chain
	 * @throws CertificateException if the chain is not trusted
	 */
	protected abstract void checkServer(X509Certificate[] chain, String authType) throws CertificateException;
}
