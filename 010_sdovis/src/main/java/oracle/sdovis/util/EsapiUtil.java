package oracle.sdovis.util;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.mapviewer.share.util.LogFactory;

import org.owasp.esapi.ESAPI;

/**
 * Abstracts Owasp Enterprise Security API calls
 */
public class EsapiUtil {
	private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

	private static final Pattern SOFT_HYPHEN = Pattern.compile("%AD", Pattern.CASE_INSENSITIVE);

	/**
	 * Return the canonical form of the input, meaning the simplest single form of
	 * any possible encodings. E.g. %65 is the canonical form of %2565.
	 * 
	 * @param input the string to be cannonicalize
	 * @param strict if a multi-pass detection should be performed
	 * @return the canonical form with any %AD sequences kept as is, or null if the input is null
	 */
	public static String canonicalize(String input, boolean strict) {
		// Null passes straight through as null, so callers need no null check of their own.
		if (input == null)
			return null;

		// %AD sequences in the input are kept as is; the text around them is canonicalized
		if (input.toUpperCase().indexOf("%AD") > -1) {
			return canonicalizeAroundSoftHyphen(input, strict);
		}

		// In strict mode ESAPI throws instead of decoding when it finds multiple or mixed
		// encodings. Otherwise it decodes them fully.
		String val = ESAPI.encoder().canonicalize(input, strict);

		return val;

	}

	private static String canonicalizeAroundSoftHyphen(String input, boolean strict) {
		Matcher m = SOFT_HYPHEN.matcher(input);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		while (m.find()) {
			sb.append(ESAPI.encoder().canonicalize(input.substring(start, m.start()), strict));
			sb.append(m.group());
			start = m.end();
		}
		sb.append(ESAPI.encoder().canonicalize(input.substring(start), strict));
		return sb.toString();
	}

}
