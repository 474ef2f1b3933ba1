/*
 * Converts between byte arrays and standard Base64 text with '=' padding and no line breaks. A
 * static table maps each char code below 256 to its 6-bit value, or to -1. Encoding turns each 3
 * bytes into 4 alphabet characters and pads the tail. Decoding skips characters outside the table,
 * checks that the rest come in groups of four, and rebuilds 24 bits per group.
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

public final class Base64 {

    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final int[] decodeTable = new int[256];

    static {
        Arrays.fill(decodeTable, -1);
        for (int i = 0, size = alphabet.length; i < size; i++) {
            decodeTable[alphabet[i]] = i;
        }
        // '=' decodes as 0, so padding counts as a valid character and adds only zero bits; decode
        // subtracts the padded bytes from its length separately.
        decodeTable['='] = 0;
    }

    private static @NonNull char[] encodeToChars(@Nullable byte[] source) {
        int src = (source != null) ? source.length : 0;
        if (src == 0) {
            return new char[0];
        }

        int dst = (src / 3) * 3;
        int output0 = 0;
        // There are four output characters per started group of three bytes; for 5 bytes, ((5 - 1)
        // / 3 + 1) << 2 = 8, because the shift binds looser than +.
        int outputPlus = (src - 1) / 3 + 1 << 2;

        char[] output = new char[output0 + outputPlus];
        for (int i = 0, index = 0; i < dst; ) {
            int b0 = source[i++] & 0xff;
            int b1 = source[i++] & 0xff;
            int b2 = source[i++] & 0xff;
            int b3 = b0 << 16 | b1 << 8 | b2;

            output[index++] = alphabet[b3 >>> 18 & 0x3f];
            output[index++] = alphabet[b3 >>> 12 & 0x3f];
            output[index++] = alphabet[b3 >>> 6 & 0x3f];
            output[index++] = alphabet[b3 & 0x3f];
        }

        // Pad and encode last bits if source isn't even multiple of 3.
        int i = 0;
        // The tail packs leftover bits from bit 10 down, so the same shifts pick out sextets. One
        // byte b gives b >> 2, then its low two bits followed by four zeros, then two '='. Two
        // bytes give three characters and one '='.
        switch (src - dst) {
            case 1:
                i = ((source[dst] & 0xff) << 10);
                output[output0 + outputPlus - 4] = alphabet[i >> 12];
                output[output0 + outputPlus - 3] = alphabet[i >>> 6 & 0x3f];
                output[output0 + outputPlus - 2] = '=';
                output[output0 + outputPlus - 1] = '=';
                break;
            case 2:
                i = ((source[dst] & 0xff) << 10) | ((source[src - 1] & 0xff) << 2);
                output[output0 + outputPlus - 4] = alphabet[i >> 12];
                output[output0 + outputPlus - 3] = alphabet[i >>> 6 & 0x3f];
                output[output0 + outputPlus - 2] = alphabet[i & 0x3f];
                output[output0 + outputPlus - 1] = '=';
                break;
        }
        return output;
    }

    /**
     * Encode given data as a base64 string.
     * <p/>
     * Does not insert newlines. Empty input produces an empty output.
     */
    public static final @NonNull String encode(final byte[] input) {
        return new String(encodeToChars(input));
    }

    private static int sextetOf(char c) {
        return (c < decodeTable.length) ? decodeTable[c] : -1;
    }

    public static final @Nullable byte[] decode(final @Nullable String content) {
        int inLength = (content != null) ? content.length() : 0;
        if (inLength == 0) {
            return new byte[0];
        }

        // Characters such as spaces or line breaks are counted here and skipped later, so only the
        // remaining length must be a multiple of four; otherwise null is returned.
        int invalid = 0;
        for (int i = 0; i < inLength; i++) {
            if (sextetOf(content.charAt(i)) < 0) {
                invalid++;
            }
        }

        int validLength = inLength - invalid;
        if ((validLength % 4) != 0) {
            return null;
        }

        int padding = 0;
        // Walks back from the end past characters whose sextet is 0 or less, counting only '='.
        // For example, "TWE=" gives padding 1 and length 4 * 6 / 8 - 1 = 2 bytes.
        for (int i = inLength; i > 1 && sextetOf(content.charAt(--i)) <= 0; ) {
            if (content.charAt(i) == '=') {
                padding++;
            }
        }

        int length = ((validLength * 6) >> 3) - padding;
        byte[] result = new byte[length];
        int inCt = 0, outCt = 0;

        while (outCt < length) {
            int bs = 0;
            for (int j = 0; j < 4; j++) {
                int sextet = sextetOf(content.charAt(inCt++));
                if (sextet >= 0) {
                    bs |= (sextet << (18 - j * 6));
                } else {
                    // A skipped character fills no slot, so j steps back and the next character
                    // fills the same 6-bit position.
                    j--;
                }
            }

            result[outCt++] = (byte) (bs >> 16);
            if (outCt >= length) {
                break;
            }

            result[outCt++] = (byte) (bs >> 8);
            if (outCt >= length) {
                break;
            }

            result[outCt++] = (byte) bs;
        }

        return result;
    }
}
