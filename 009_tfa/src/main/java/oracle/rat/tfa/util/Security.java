/*
 * Holds static checks for input strings and for the validity window of a certificate in a
 * KeyStore. Both certificate methods walk the aliases, take the first entry whose certificate type
 * is X.509, and return null if there is none or if reading fails.
 */
package oracle.rat.tfa.util;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Security {
	
	/**
	 * Matches any whole string that contains at least one of $ ` ; < > & or |. The (?s) flag lets
	 * . cross line breaks, so text on earlier lines does not hide the character.
	 */
	private static final String secPattern="(?s).*[$`;<>&|]+.*";

	Security() {
	}
	
    public static boolean hasInValidChars(String input) {
       return Pattern.matches(secPattern, input);
    }
    
    public static Instant getCertExpDate(KeyStore keyStore) {
    	Instant instant = null;
    	Date expDate = null;
    	try {
			Enumeration<String> enumeration = keyStore.aliases();
			while(enumeration.hasMoreElements()) {
				String alias = enumeration.nextElement();
				X509Certificate c = (X509Certificate)keyStore.getCertificate(alias);
				// Only the first X.509 certificate found is used and later aliases are ignored;
				// which one is first depends on the KeyStore's alias enumeration order.
				if (keyStore.getCertificate(alias).getType().equals("X.509")) {
					expDate = c.getNotAfter();
					break;
				}
			}
			if (expDate != null) {
				ZoneId zone = ZoneId.of(TimeZone.getDefault().getID());
				instant = ZonedDateTime.ofInstant(expDate.toInstant(), zone).toInstant();
			}
		} catch (Exception e) {
			TFACLogger.logger.error("Failed to get certficate expiry date");
			e.printStackTrace();
		}
    	TFACLogger.logger.debug("Certificate expiry date - " + instant);
    	return instant;
    }
    
    public static Instant getCertValidFrom(KeyStore keyStore) {
    	Instant instant = null;
    	Date expDate = null;
    	try {
			Enumeration<String> enumeration = keyStore.aliases();
			while(enumeration.hasMoreElements()) {
				String alias = enumeration.nextElement();
				X509Certificate c = (X509Certificate)keyStore.getCertificate(alias);
				if (keyStore.getCertificate(alias).getType().equals("X.509")) {
					expDate = c.getNotBefore();
					break;
				}
			}
			if (expDate != null) {
				ZoneId zone = ZoneId.of(TimeZone.getDefault().getID());
				instant = ZonedDateTime.ofInstant(expDate.toInstant(), zone).toInstant();
			}
		} catch (Exception e) {
			TFACLogger.logger.error("Failed to get certficate validity date");
			e.printStackTrace();
		}
    	TFACLogger.logger.debug("Certificate valid from " + instant);
    	return instant;
    }
    
}
