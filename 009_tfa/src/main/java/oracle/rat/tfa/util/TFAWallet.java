/*
 * Keeps named secrets in an Oracle wallet file, ewallet.p12, under a base directory; the wallet
 * password is stored encrypted by EncryptionUtil in a .walletpass properties file beside it.
 * Construction opens the wallet when the file exists and otherwise creates it, generating a
 * 16-character random password when none was given. openWallet reads the password back through
 * getPropertyValue, and addProperty opens the wallet on demand. getProperty and removeProperty use
 * the wallet field as it stands, so they need an earlier successful open or create.
 */
package oracle.rat.tfa.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleWallet;

public class TFAWallet {
	
	private OracleWallet wallet = null;
	private String walletBase = null;
	private String walletPass = null;
	private String walletFile = null;
	public static boolean cmdLine = false;
	
	public TFAWallet(String base) throws Exception {
		walletBase = base;
		walletFile = walletBase + File.separator + "ewallet.p12";
		if(isWalletExists()) {
			TFACLogger.logger.debug("Wallet is " + walletFile);
			openWallet();
		} else {
			TFACLogger.logger.debug("Wallet does not exist ... creating");
			createWallet();
		}
	}
	
	/**
	 * The given password is used only when the wallet has to be created; an existing wallet is
	 * opened with the password read from .walletpass.
	 */
	public TFAWallet(String base, String pass) throws Exception {
		walletBase = base;
		walletPass = pass;
		walletFile = walletBase + File.separator + "ewallet.p12";
		if(isWalletExists()) {
			TFACLogger.logger.debug("Opening Wallet : " + walletFile);
			openWallet();
		} else {
			TFACLogger.logger.debug("Creating TFA Wallet");
			createWallet();
		}
	}
	
	public boolean isWalletExists() {
		return new File(walletFile).exists();
	}
	
	private void createWallet() {
		
		try {
			if(!isWalletExists()) {

				if(walletPass == null)
                    walletPass = new RandomString(16).nextString();
				
				char[] wPass = walletPass.toCharArray();
				wallet = new OracleWallet();
				wallet.create(wPass);
				wallet.saveAs(this.walletBase);
				// The password is encrypted before it is written, so .walletpass holds walletPass=
				// followed by the encrypted text, and openWallet can recover the plain value
				// through EncryptionUtil.decrypt.
				String pEnc = EncryptionUtil.encrypt(walletPass);
				writePropToFile("walletPass" + "=" + pEnc);
				
				TFACLogger.logger.debug("Wallet created successfully");
			} else {
				TFACLogger.logger.debug("Wallet already exists");
			}
		} catch (Exception ex) {
			TFACLogger.logger.debug("Exception while creating wallet");
			ex.printStackTrace();
		}
	}
	
	public String getPropertyValue(String key) {
		String val = null;
		String pFile = this.walletBase + File.separator + ".walletpass";
		java.util.Properties p = new java.util.Properties();
		try {
			try (FileInputStream fis = new FileInputStream(pFile)) {
				p.load(fis);
				val = p.getProperty(key);
			}
			
			// Only the walletPass entry is decrypted; other keys come back exactly as stored. A
			// missing or unreadable file leaves the result null.
			if(key.equals("walletPass")) {
				val = EncryptionUtil.decrypt(val);
			}
		} catch(Exception e) {
			System.out.println("Failed to get vlaue for " + key);
		}
		return val;
		
	}
	
    private void writePropToFile(String content) {
    	BufferedWriter bw = null;
    	String pFile = this.walletBase + File.separator + ".walletpass";
        try {
            // The file is overwritten each time and then restricted to owner read and write.
            // setPosixFilePermissions throws on file systems without POSIX attributes, which lands
            // in the catch after the content is already written.
            bw = new BufferedWriter(new FileWriter(pFile));
            bw.write(content);
            bw.close();
            
            Set<PosixFilePermission> permissions = new HashSet<>();
            permissions.add(PosixFilePermission.OWNER_READ);
            permissions.add(PosixFilePermission.OWNER_WRITE);
            
            Files.setPosixFilePermissions(new File(pFile).toPath(), permissions);
        } catch (Exception ex) {
        	TFACLogger.logger.debug("Exception while writting property to " + pFile);
        	ex.printStackTrace();
        	if (bw != null) {
        		try { bw.close(); } catch (Exception e) { }
        	}
        }
    }
	
	public boolean addProperty(String key, String value){
		OracleSecretStore store = null;
		boolean status = true;
		try {
			if(null == wallet) {
				openWallet();
			}
			
			if(null == wallet) {
				TFACLogger.logger.debug("Failed to open wallet");
				return false;
			}
			
			store = wallet.getSecretStore();
			
			/* Deleting key if it already exists in the wallet */
			if(store.containsAlias(key)) {
				TFACLogger.logger.debug(key + " key already exists in the wallet. Deleting ...");
				store.deleteSecret(key);
			}

			/* Add key value to the wallet */
            store.setSecret(key, value.toCharArray());
            wallet.setSecretStore(store);
            wallet.save();
            TFACLogger.logger.debug(key + " details added/updated in the wallet");
		} catch(Exception e) {
			TFACLogger.logger.debug("Exception while adding property to wallet");
			e.printStackTrace();
			status = false;
		}
		return status;
	}
	
	public void openWallet() {
		try {
			// Once opened, later calls do nothing; a failed open is tried again.
			if(wallet == null) {
				wallet = new OracleWallet();
				
				walletPass = getPropertyValue("walletPass");
				// When .walletpass cannot be read, walletPass is null and this line throws; the
				// catch then sets wallet back to null.
				char[] wPass = walletPass.toCharArray();
				wallet.open(walletFile, wPass);
			}
		} catch (Exception ex) {
			TFACLogger.logger.debug("Exception while opening wallet");
			ex.printStackTrace();
			wallet = null;
		}
	}
	
	
	public String getProperty(String key) {
		String val = null;
		try {
			OracleSecretStore store = wallet.getSecretStore();
			
			if(store.containsAlias(key)) {
				char[] secChar = store.getSecret(key);
		 	    val = new String(secChar);
			} else {
				TFACLogger.logger.debug("Details not found for the key " + key + " in the wallet");
			}
			
		} catch (Exception ex) {
			TFACLogger.logger.debug("Exception while fetching value for " + key);
			ex.printStackTrace();
		} 
		return val;
	}

	
	public int removeProperty(String key) {
		// Returns 1 when the key was removed and saved, 0 when it was not present, and -1 when any
		// step threw, including when the wallet was never opened.
		int retVal = -1;
		
		try {
			OracleSecretStore store = wallet.getSecretStore();
			
			if(store.containsAlias(key)) {
				TFACLogger.logger.debug("Found value for " +  key + ". Removing the old value");
				store.deleteSecret(key);
				wallet.setSecretStore(store);
				wallet.save();
				retVal = 1;
			} else {
				TFACLogger.logger.debug("Property " +  key + " does not exist in the Wallet");
				retVal = 0;
			}
		} catch (Exception e) {
			TFACLogger.logger.debug("In removeProperty Exception");
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	private void removeWalletFile() {
		new File(walletFile).delete();
	}

}
