package tiny.lib.core.text.normalize;

import android.support.annotation.NonNull;

import java.text.Normalizer;

/**
 * Normalizes names that stand for a sender, such as an alphanumeric SMS sender.
 */
public final class TextNormalizeRunnable {

	private TextNormalizeRunnable() {
	}

	/**
	 * Drops accents and other combining marks, collapses runs of white space to one space and
	 * trims: "  Bánk   news " gives "Bank news".
	 */
	@NonNull
	public static String normalizeName(@NonNull String name) {
		String decomposed = Normalizer.normalize(name, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{M}+", "").replaceAll("\\s+", " ").trim();
	}
}
