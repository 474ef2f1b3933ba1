package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * Reader that reads chunking 'String' objects.
 * The reader works very similar to {@link java.io.StringReader} except that this reader works over sequence of String objects
 */

public final class IteratorReader extends Reader
{
    /** Objects to read */
    @Nullable
    private Iterator<String> iterator;

    /** Current object */
    @Nullable
    private String current;

    /** Current object's length */
    private int length;

    /** Current read offset */
    private int offset;

    /**
     * Constructor
     * @param iterator Objects to read
     */
    public IteratorReader(Iterator<String> iterator)
    {
        this.iterator = iterator;
    }

    @Override
    public final void close()
    {
        // After close, checkOpen makes every read throw IOException, and nextChunk returns false.
        iterator = null;
    }

    /**
     * Verify if reader is closed
     * @throws IOException If the reader is closed
     */
    private void checkOpen() throws IOException
    {
        if (iterator == null) {
            throw new IOException("IteratorReader is closed");
        }
    }

    /**
     * Load next chunk
     * @return 'true' if next chunk is loaded
     */
    private boolean nextChunk()
    {
        if (iterator == null) {
            return false;
        }
        offset = 0;
        if (iterator.hasNext()) {
            current = iterator.next();
            // A null element becomes an empty chunk, which the read loops skip over.
            length = (current != null) ? current.length() : 0;
            return true;
        } else {
            current = null;
            length = 0;
            return false;
        }
    }

    @Override
    public final int read() throws IOException
    {
        synchronized (lock) {
            checkOpen();
            // Skips empty chunks. -1 is returned only when the iterator is exhausted.
            while (offset >= length) {
                if (!nextChunk()) {
                    return -1;
                }
            }
            return current.charAt(offset++);
        }
    }

    @Override
    public final int read(@NonNull char[] buf, int off, int len) throws IOException
    {
        synchronized (lock) {
            checkOpen();
            int l = buf.length;
            // (off | len) < 0 catches either value being negative in one test. l - off < len
            // avoids the overflow that off + len could hit.
            if (((off | len) < 0) || (off > l) || ((l - off) < len)) {
                String msg = String.format("Array out of bound: %d, %d, %d", l, off, len);
                throw new IndexOutOfBoundsException(msg);
            } else if (len == 0) {
                return 0;
            }
            while (offset >= length) {
                if (!nextChunk()) {
                    return -1;
                }
            }
            // A single call never crosses a chunk boundary. With chunks "ab" and "cde", read(buf,
            // 0, 4) returns 2, and the next call returns 3.
            int end = offset + len;
            if (end > length) {
                end = length;
            }
            current.getChars(offset, end, buf, off);
            len = end - offset;
            offset = end;
            return len;
        }
    }

    @Override
    public final boolean markSupported()
    {
        return false;
    }

    @Override
    public final boolean ready() throws IOException
    {
        synchronized (lock) {
            checkOpen();
            // Reports true whenever the reader is open, even when no chunks remain.
            return true;
        }
    }
}
