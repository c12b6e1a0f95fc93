package oracle.sdovis.util;

import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;

import org.owasp.esapi.ESAPI;

/**
 * Abstracts Owasp Enterprise Security API calls
 */
public class EsapiUtil {
	private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

	/**
	 * Return the canonical form of the input, meaning the simplest single form of
	 * any possible encodings. E.g. %65 is the canonical form of %2565.
	 * 
	 * @param input the string to be cannonicalize
	 * @param strict if a multi-pass detection should be performed
	 * @return the canonical form, or the input unchanged if it is null or contains %AD
	 */
	public static String canonicalize(String input, boolean strict) {
		// Null passes straight through as null, so callers need no null check of their own.
		if (input == null)
			return null;

		// input containing %AD is returned as is, without canonicalization
		if (input.toUpperCase().indexOf("%AD") > -1) {
			return input;
		}

		// In strict mode ESAPI throws instead of decoding when it finds multiple or mixed
		// encodings. Otherwise it decodes them fully.
		String val = ESAPI.encoder().canonicalize(input, strict);

		return val;

	}

}
