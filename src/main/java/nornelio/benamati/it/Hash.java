/*
 * Computes the MD5 digest of a text's UTF-8 bytes and writes it out as hex digits.
 */
package nornelio.benamati.it;

import java.security.MessageDigest;

public class Hash {

	/**
	 * The MD5 digest of the UTF-8 bytes of text, as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Each byte is masked to 0..255 and padded to two digits, so 16 bytes always give 32
			// characters; 0x0a prints as 0a.
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are on every device.
			throw new IllegalStateException(e);
		}
	}
}
