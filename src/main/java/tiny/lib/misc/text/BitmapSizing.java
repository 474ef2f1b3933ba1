package tiny.lib.misc.text;

public final class BitmapSizing {

    /**
     * Grows a count of ints so that its size in bytes fills a power-of-two
     * block less 12 bytes of overhead.
     */
    public static int roundToPowerOfTwo(final int value) {
        // The int count is turned into bytes, grown to the smallest (2^i - 12) that holds it, then
        // turned back into ints. For example, 5 ints (20 bytes) stays 5, and 6 ints (24 bytes)
        // grows to 52 bytes, so 13 ints.
        int excess = value * 4;
        for (int i = 4; i < Integer.SIZE; ++i) {
            final int bound = (1 << i) - 12;
            if (excess <= bound) {
                excess = bound;
                break;
            }
        }
        return excess / 4;
    }
}
