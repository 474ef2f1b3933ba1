// Stand-in for an obfuscated text-utilities class (org.apache.a.a.a.a_2) of a library not served under these names:
// the one method the phone-book search calls.
package org.apache.a.a.a;

public final class a_2 {

    /** The text with the first letter of each whitespace-separated word in upper case; null stays null. */
    public static String a(String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            result.append(wordStart ? Character.toTitleCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
