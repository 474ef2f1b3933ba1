/*
 * Encodes lock pattern cells as one byte each, row times three plus column, so row 1 column 2
 * becomes 5.
 */
package tiny.lib.ui.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class PatternCodec {
	public static String patternToString(final List<LockPatternView.Cell> pattern) {
		if (pattern == null) return "";
		final int patternSize = pattern.size();
		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			res[i] = (byte) (cell.row * 3 + cell.column);
		}
		// Bytes are decoded with the platform default charset.
		return new String(res);
	}

	/**
	 * Returns the SHA-1 digest of the cell bytes, or the raw bytes if SHA-1 is unavailable; null
	 * for null.
	 */
	public static byte[] patternToHash(final List<LockPatternView.Cell> pattern) {
		if (pattern == null) return null;
		final int patternSize = pattern.size();
		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			res[i] = (byte) (cell.row * 3 + cell.column);
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return md.digest(res);
		}
		catch (NoSuchAlgorithmException ex) {
			return res;
		}
	}
}
