package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tiny.lib.log.TinyLog;

/**
 * Input stream to unpack zipped resources
 */

public abstract class UnpackingInputStream extends InputStream
{
    /** Current position */
    private int position = 0;

    /* Unpacked data size */
    protected int dataSize;

    /* Data block size */
    protected int blockSize;

    /**
     * Return suggested temp file name
     * @param dir Dir
     * @return Temp file name
     */
    @Nullable
    public static File getTempFile(File dir) {
        File res;
        // Retries with a fresh nanoTime name until it names no existing file. The fallbacks below
        // run only if building or checking that name throws.
        for(;;) {
            try {
                String name = Long.toString(System.nanoTime());
                res = new File(dir, name);
                if (!res.exists()) {
                    return res;
                }
                continue;
            } catch (Exception e) {
                // ignore
            }
            try {
                res = File.createTempFile("lib", ".so", dir);
                return res;
            } catch (Exception e) {
                // ignore
            }
            // The last fallback returns a fixed name even if that file already exists.
            try {
                res = new File(dir, "libnative_tmp.so");
                return res;
            } catch (Exception e) {
                // ignore
            }
            TinyLog.wtf("Assertion wtf");
            return null;
        }
    }

    /**
     * Return unpacked data size
     * @return Data size
     */
    public int getDataSize() {
        return dataSize;
    }

    /**
     * Unpack the first zip entry of this stream to the specified file
     * @param file File
     * @return 'true' if the file unpacked successfully
     */
    public boolean unpackTo(@NonNull File file) {
        OutputStream zipStream = null;
        ZipInputStream zin = null;
        boolean res = false;
        try {
            // Restarting at byte 0 lets a later call unpack again from the start of the data.
            position = 0;
            zin = new ZipInputStream(this);
            zipStream = new FileOutputStream(file);
            // Only the first entry is written, and a stream with no entries counts as a failure.
            ZipEntry ze = zin.getNextEntry();
            if (ze == null) {
                throw new Exception("Zip stream error");
            }
            // blockSize also sizes the copy buffer. It must be positive, because a zero-length
            // read returns 0 and ends the copy at once, leaving an empty file.
            byte[] buffer = new byte[blockSize];
            for(;;) {
                int rl = zin.read(buffer);
                // -1 marks the end of the entry. 0 is also taken as the end.
                if (rl <= 0) {
                    break;
                }
                zipStream.write(buffer, 0, rl);
            }
            if (file == null || !file.exists()) {
                throw new Exception("File not found");
            }
            res = true;
        } catch (Exception e) {
            TinyLog.errorWithThrowable("Error unpacking ib stream", e);
        } finally {
            try {
                close();
            } catch (Exception e) {
                TinyLog.errorWithThrowable("Error unpacking ib stream", e);
            }
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (Exception e) {
                    TinyLog.errorWithThrowable("Error unpacking ib stream", e);
                }
            }
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception e) {
                    TinyLog.errorWithThrowable("Error unpacking ib stream", e);
                }
            }
        }
        return res;
    }

    /**
     * Read data block
     * @param blockIdx Block index
     * @param buffer Buffer
     * @param pos Position to read
     * @param len Read len
     * @param bufferPos Buffer position
     * @return Bytes read
     */
    protected abstract int readBlock(int blockIdx, byte[] buffer, int pos, int len, int bufferPos);

    /**
     * Read blocks
     * @param buffer Buffer
     * @param pos Initial position
     * @param len Read len
     * @param bufferPos Buffer position
     * @return Bytes read
     */
    private int readBlocks(byte[] buffer, int pos, int len, int bufferPos) {
        // Splits the absolute position into a block and an offset. With blockSize 4096 and pos
        // 5000, that is block 1, offset 904.
        int blockIdx = pos / blockSize;
        int modPos = pos - blockIdx * blockSize;
        int readSoFar = 0;
        while(readSoFar < len) {
            int readAvbl = blockSize - modPos;
            int itemsLeft = len - readSoFar;
            // Takes the smaller of the rest of this block and the bytes still wanted. In that
            // example the first call asks for up to 3192 bytes, and later blocks start at offset
            // 0.
            int readSize = readAvbl > itemsLeft ? itemsLeft : blockSize - modPos;
            int read = readBlock(blockIdx, buffer, modPos, readSize, readSoFar + bufferPos);
            // A 0 from readBlock stops early, so the caller may get fewer bytes than it asked for.
            if (read == 0) {
                break;
            }
            readSoFar += read;
            blockIdx++;
            modPos = 0;
        }
        return readSoFar;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public void mark(int readlimit) {
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() {
        // Only the single-byte read checks dataSize. Bulk reads end only when readBlock returns 0.
        if ((position + 1) > dataSize) {
            return -1;
        }
        byte[] buffer = new byte[1];
        readBlocks(buffer, position++, 1, 0);
        // Masking maps the byte to 0..255, so a 0xFF byte is not mistaken for end of stream (-1).
        return buffer[0] & 0xFF;
    }

    @Override
    public int read(@NonNull byte[] buffer) {
        int read = readBlocks(buffer, position, buffer.length, 0);
        if (read == 0 && buffer.length > 0) {
            return -1;
        }
        position += read;
        return read;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) {
        int read = readBlocks(buffer, position, length, offset);
        if (read == 0 && length > 0) {
            return -1;
        }
        position += read;
        return read;
    }

    @Override
    public void reset() throws IOException {
        throw new IOException("Unsupported operation");
    }

    @Override
    public long skip(long n) {
        // Moves the position no further than dataSize and reports the bytes actually skipped.
        long skipped = Math.max(0, Math.min(n, (long) dataSize - position));
        position += (int) skipped;
        return skipped;
    }
}
