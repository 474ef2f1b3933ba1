package device.os;

import android.os.Parcel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native Parcel (libbinder's flat buffer behind android.os.Parcel), a
 * Robolectric shadow applied to every run (robolectric.properties): Robolectric's own ShadowParcel
 * keeps typed items and can't unmarshall a byte range, while rild and RILJ speak the device's flat
 * little-endian layout (int32 words, UTF-16 strings with a length word, a NUL and padding to 4
 * bytes), which the daemon cuts and joins by byte offset.
 */
@Implements(Parcel.class)
public class ByteParcel {

    private static final class Buf {
        byte[] data = new byte[64];
        int size;
        int pos;

        void ensure(int n) {
            if (pos + n > data.length) {
                data = Arrays.copyOf(data, Math.max(data.length * 2, pos + n));
            }
        }

        void put(byte[] b, int off, int len) {
            ensure(len);
            System.arraycopy(b, off, data, pos, len);
            pos += len;
            size = Math.max(size, pos);
        }

        void pad() {
            final int p = (4 - (pos & 3)) & 3;
            put(new byte[p], 0, p);
        }

        byte[] take(int len) {
            final int n = Math.max(0, Math.min(len, size - pos));
            final byte[] out = Arrays.copyOfRange(data, pos, pos + n);
            pos += n;
            return out;
        }
    }

    private static final Map<Long, Buf> buffers = new HashMap<>();
    private static long nextPtr = 1;

    private static synchronized Buf buf(long ptr) {
        Buf b = buffers.get(ptr);
        if (b == null) {
            b = new Buf();
            buffers.put(ptr, b);
        }
        return b;
    }

    @Implementation
    protected static synchronized long nativeCreate() {
        final long ptr = nextPtr++;
        buffers.put(ptr, new Buf());
        return ptr;
    }

    @Implementation
    protected static synchronized void nativeFreeBuffer(long ptr) {
        buffers.put(ptr, new Buf());
    }

    @Implementation
    protected static synchronized void nativeDestroy(long ptr) {
        buffers.remove(ptr);
    }

    @Implementation
    protected static int nativeDataSize(long ptr) {
        return buf(ptr).size;
    }

    @Implementation
    protected static int nativeDataAvail(long ptr) {
        final Buf b = buf(ptr);
        return Math.max(0, b.size - b.pos);
    }

    @Implementation
    protected static int nativeDataPosition(long ptr) {
        return buf(ptr).pos;
    }

    @Implementation
    protected static int nativeDataCapacity(long ptr) {
        return buf(ptr).data.length;
    }

    @Implementation
    protected static void nativeSetDataSize(long ptr, int size) {
        final Buf b = buf(ptr);
        b.pos = Math.min(b.pos, size);
        b.ensure(size - b.pos);
        b.size = size;
    }

    @Implementation
    protected static void nativeSetDataPosition(long ptr, int pos) {
        buf(ptr).pos = pos;
    }

    @Implementation
    protected static void nativeSetDataCapacity(long ptr, int capacity) {
        final Buf b = buf(ptr);
        if (capacity > b.data.length) {
            b.data = Arrays.copyOf(b.data, capacity);
        }
    }

    @Implementation
    protected static int nativeWriteInt(long ptr, int v) {
        buf(ptr).put(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)}, 0, 4);
        return 0;
    }

    @Implementation
    protected static int nativeReadInt(long ptr) {
        final byte[] b = buf(ptr).take(4);
        int v = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    @Implementation
    protected static int nativeWriteLong(long ptr, long v) {
        nativeWriteInt(ptr, (int) v);
        nativeWriteInt(ptr, (int) (v >>> 32));
        return 0;
    }

    @Implementation
    protected static long nativeReadLong(long ptr) {
        final long lo = nativeReadInt(ptr) & 0xFFFFFFFFL;
        return lo | ((long) nativeReadInt(ptr) << 32);
    }

    @Implementation
    protected static void nativeWriteString16(long ptr, String s) {
        writeString(ptr, s, StandardCharsets.UTF_16LE, 2);
    }

    @Implementation
    protected static String nativeReadString16(long ptr) {
        return readString(ptr, StandardCharsets.UTF_16LE, 2);
    }

    @Implementation
    protected static void nativeWriteString8(long ptr, String s) {
        writeString(ptr, s, StandardCharsets.UTF_8, 1);
    }

    @Implementation
    protected static String nativeReadString8(long ptr) {
        return readString(ptr, StandardCharsets.UTF_8, 1);
    }

    private static void writeString(long ptr, String s, java.nio.charset.Charset cs, int unit) {
        if (s == null) {
            nativeWriteInt(ptr, -1);
            return;
        }
        final byte[] bytes = s.getBytes(cs);
        nativeWriteInt(ptr, bytes.length / unit);
        final Buf b = buf(ptr);
        b.put(bytes, 0, bytes.length);
        b.put(new byte[unit], 0, unit);
        b.pad();
    }

    private static String readString(long ptr, java.nio.charset.Charset cs, int unit) {
        final int len = nativeReadInt(ptr);
        if (len < 0) {
            return null;
        }
        final Buf b = buf(ptr);
        final String s = new String(b.take(len * unit), cs);
        b.take(unit + ((4 - (((len + 1) * unit) & 3)) & 3));
        return s;
    }

    @Implementation
    protected static void nativeWriteByteArray(long ptr, byte[] bytes, int offset, int len) {
        if (bytes == null) {
            nativeWriteInt(ptr, -1);
            return;
        }
        nativeWriteInt(ptr, len);
        buf(ptr).put(bytes, offset, len);
        buf(ptr).pad();
    }

    @Implementation
    protected static byte[] nativeCreateByteArray(long ptr) {
        final int len = nativeReadInt(ptr);
        if (len < 0) {
            return null;
        }
        final Buf b = buf(ptr);
        final byte[] out = b.take(len);
        b.take((4 - (len & 3)) & 3);
        return out;
    }

    @Implementation
    protected static byte[] nativeMarshall(long ptr) {
        final Buf b = buf(ptr);
        return Arrays.copyOf(b.data, b.size);
    }

    @Implementation
    protected static void nativeUnmarshall(long ptr, byte[] data, int offset, int length) {
        final Buf b = new Buf();
        b.put(data, offset, length);
        synchronized (ByteParcel.class) {
            buffers.put(ptr, b);
        }
    }

    @Implementation
    protected static void nativeAppendFrom(long thisPtr, long otherPtr, int offset, int length) {
        final Buf other = buf(otherPtr);
        buf(thisPtr).put(other.data, offset, Math.min(length, other.size - offset));
    }
}
