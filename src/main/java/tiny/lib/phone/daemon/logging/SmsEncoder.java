package tiny.lib.phone.daemon.logging;

/**
 * Encodes a marshalled CDMA SMS parcel into the DATA form SmsWrapper reads: 'h' and the bytes in
 * hex.
 */
public final class SmsEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private SmsEncoder() {
    }

    public static String encode(byte[] data) {
        final StringBuilder sb = new StringBuilder(data.length * 2 + 1).append('h');
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
