package oracle.backup.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * Creates the auto-login wallet that holds the credentials and the trusted certificates.
 */
public class CreateWallet {

	/**
	 * Create an auto-login wallet in the -walletdir directory, with the certificates of the
	 * -trustedcerts files (separated by commas) and, unless -no-import-certificate is given,
	 * the certificate chain the server showed to the trust manager.
	 * @param p the arguments
	 * @param trustManager the trust manager, or null
	 * @return the saved wallet
	 */
	public OracleWallet createWallet(Properties p, TrustCertificates trustManager)
			throws OracleSecretStoreException, IOException, GeneralSecurityException {
		OracleWallet wallet = new OracleWallet();
		wallet.createSSO();
		String trustedCerts = p.getProperty("-trustedcerts");
		if (trustedCerts != null) {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (String name : trustedCerts.split(",")) {
				try (InputStream in = new FileInputStream(name.trim())) {
					for (Certificate cert : factory.generateCertificates(in)) {
						wallet.addTrustedCertificate((X509Certificate) cert);
					}
				}
			}
		}
		if (p.getProperty("-no-import-certificate") == null && trustManager != null
				&& trustManager.getServerChain() != null) {
			for (X509Certificate cert : trustManager.getServerChain()) {
				wallet.addTrustedCertificate(cert);
			}
		}
		wallet.saveAs(new File(p.getProperty("-walletdir")).getCanonicalPath());
		return wallet;
	}

	/**
	 * Add a credential to the wallet and save it
	 * @param wallet the wallet
	 * @param alias the credential alias
	 * @param user the user
	 * @param pass the password
	 */
	public void createCert(OracleWallet wallet, String alias, String user, String pass)
			throws OracleSecretStoreException {
		wallet.getSecretStore().createCredential(alias, user, pass == null ? new char[0] : pass.toCharArray());
		wallet.save();
	}
}
