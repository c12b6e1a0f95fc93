/*
 * Draws a fixed number of characters, each chosen independently and uniformly from 62 letters and
 * digits by a SecureRandom, and can be reused for many strings.
 */
package oracle.rat.tfa.util;

import java.security.SecureRandom;

/** Random strings of letters and digits. */
public class RandomString {

	private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private final SecureRandom random = new SecureRandom();
	private final int length;

	public RandomString(int length) {
		this.length = length;
	}

	public String nextString() {
		// A length of zero gives an empty string, while a negative length makes this StringBuilder
		// constructor throw.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
		}
		return sb.toString();
	}
}
