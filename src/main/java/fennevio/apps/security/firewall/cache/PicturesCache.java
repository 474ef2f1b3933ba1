/*
 * Keeps PNG copies of pictures on disk, one per source path and picture type, each recorded as a
 * CachedBitmap row, plus an in-memory LRU of decoded bitmaps for type 2. getBitmap finds the row
 * by the MD5 of the path and the type, removes rows whose source is gone, and returns null when no
 * fresh copy exists. Callers then decode the source themselves and pass the result to putBitmap,
 * which runs through ExExecutor.post and writes or rewrites both the PNG and its row. All callers
 * share one static MD5 digest, so md5Hex is synchronized.
 */
package fennevio.apps.security.firewall.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;

import fennevio.apps.security.firewall.db.objects.CachedBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.BitmapLoader;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.sorm.DatabaseManager;
import tiny.lib.sorm.Queries;

public final class PicturesCache {
    /**
     * Created once when the class loads; createDigest swallows the exception and leaves this null
     * when MD5 is unavailable.
     */
    private static MessageDigest digest = createDigest();

    private PicturesCache() {
    }

    /**
     * Lazy holder idiom: the single instance is built the first time InstanceHolder is touched,
     * and the JVM does this once even under concurrent calls.
     */
    public static PicturesCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * In-memory cache of decoded bitmaps, keyed by picture uri.
     */
    private BitmapLruCache bitmapCache = new BitmapLruCache();

    /**
     * Returns null whenever no fresh copy exists: the source is missing, there is no row, or the
     * row is outdated. For type 2 the decoded bitmap is also kept in bitmapCache, so repeated
     * calls skip the disk decode. Other types are decoded from the PNG on every call.
     */
    public final Bitmap getBitmap(String filename, int bitmapType) {
        CachedBitmap cb = findCachedBitmap(filename, bitmapType);
        // A source that is gone makes its cached PNG and row stale, so both are removed; the row
        // is deleted only when the PNG still exists.
        if(!new File(filename).exists()) {
            if(cb != null && cb.getLocalFile().exists()) {
                cb.getLocalFile().delete();
                cb.delete();
            }
            return null;
        }
        
        if (cb != null) {
            // An outdated row stays in place: putBitmap finds it and rewrites the same local file
            // when the source's lastModified is newer.
            if(cb.isOutdated()) return null;
            if (bitmapType == 2) {
                Bitmap bitmap = bitmapCache.get(filename);
                if (bitmap == null) {
                    bitmap = decodeBitmap(cb);
                    if (bitmap != null) {
                        if (filename != null) {
                            bitmapCache.put(filename, bitmap);
                        }
                    }
                }
                return bitmap;
            }
            return decodeBitmap(cb);
        }
        return null;
    }

    /**
     * A new row gets the path's MD5, the source's lastModified and a random local name. An
     * existing row is rewritten only when the source changed after the recorded time; otherwise
     * the task returns without writing. If the output file cannot be opened, nothing is written or
     * saved.
     */
    public final void putBitmap(final Bitmap bitmapToStore, final String filename, final int bitmapType) {
        ExExecutor.post(new Runnable() {
            @Override
            public final void run() {
                CachedBitmap cachedBitmap = findCachedBitmap(filename, bitmapType);
                boolean doNew = false;

                if (cachedBitmap == null) {
                    doNew = true;
                    cachedBitmap = new CachedBitmap();
                    cachedBitmap.uriHash = md5Hex(filename);
                    cachedBitmap.pictureUri = filename;
                    cachedBitmap.lastModified = new File(filename).lastModified();
                    // Draws random names until no file of that name exists, so a new row does not
                    // reuse an existing PNG.
                    do {
                        cachedBitmap.localName = UUID.randomUUID().toString();
                    } while (getCacheFile(cachedBitmap.localName).exists());

                    cachedBitmap.picType = bitmapType;
                } else if (new File(filename).lastModified() > cachedBitmap.lastModified) {
                    // The source is newer than the cached copy: the copy is rewritten below.
                } else {
                    return;
                }

                OutputStream stream = openOutputStream(cachedBitmap);
                if (stream != null) {
                    bitmapToStore.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    if (doNew) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            TinyLog.errorWithThrowable("PicturesCache.put(): Error", e);
                        }
                        // The row is saved only after the PNG is written and closed, so
                        // findCachedBitmap cannot return this new row while its file is still
                        // being filled.
                        cachedBitmap.save();
                    } else {
                        // Records the source time this rewrite matches, so a later putBitmap with
                        // an unchanged source returns early.
                        cachedBitmap.lastModified = new File(filename).lastModified();
                        cachedBitmap.save();
                        try {
                            stream.close();
                        } catch (IOException e) {
                            TinyLog.errorWithThrowable("PicturesCache.put(): Error", e);
                        }
                        // Evicts the old decoded bitmap so the next type 2 getBitmap decodes the
                        // rewritten PNG.
                        if (bitmapType == 2) {
                            bitmapCache.remove(filename);
                        }
                    }
                }
            }
        });
    }
    

    /**
     * Decode errors are logged and turned into null, which getBitmap hands back to its caller.
     */
    private static Bitmap decodeBitmap(CachedBitmap cachedBitmap) {
        try {
            return BitmapLoader.decodeFile(getCacheFile(cachedBitmap.localName).getAbsolutePath());
        } catch (Exception e) {
            TinyLog.errorWithThrowable("PicturesCache.getBitmap(): Error", e);
            return null;
        }
    }

    private static OutputStream openOutputStream(CachedBitmap cachedBitmap) {
        File file = getCacheFile(cachedBitmap.localName);

        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            TinyLog.errorWithThrowable("PicturesCache.getBitmapOutStream(): Error", e);
            return null;
        }
    }

    /**
     * Searches CachedBitmap for given filename and bitmap type
     *
     * @return null if not found
     */
    private static CachedBitmap findCachedBitmap(final String filename, final int bitmapType) {
        if (StringUtils.isEmpty(filename)) return null;

        String hashC = md5Hex(filename);
        @SuppressWarnings("unchecked")
        List<CachedBitmap> list = Queries.findAll(CachedBitmap.class, DatabaseManager.getReadableSession(), null, CachedBitmap._uriHash + " = ? AND " + CachedBitmap._picType + " = ?", new String[]{hashC, Integer.toString(bitmapType)});

        // Rows are first narrowed by hash and type; comparing the stored pictureUri then keeps
        // only the row for this exact path if two paths share a hash.
        if (list.size() > 0) {
            for (CachedBitmap cb : list) {
                if (filename.equals(cb.pictureUri)) {
                    return cb;
                }
            }
        }

        return null;
    }

    /**
     * BigInteger(1, …) reads the 16 digest bytes as a positive number. A digest whose first byte
     * is 0x0f prints as only 31 hex digits, and %032x pads it back to 32 with a leading zero. The
     * bytes come from getBytes() in the platform default charset.
     */
    public static synchronized String md5Hex(final String data) {
        if (digest == null) return "";
        return String.format("%032x", new BigInteger(1, digest.digest(data.getBytes())));
    }

    private static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds <cache dir>/cache/contacts/pictures/a/b/c/<localName> from the first three characters
     * of localName and creates the folders if needed, so localName must have at least three
     * characters. Example: a name starting "3f2" lands in pictures/3/f/2/. The external cache dir
     * is used when present, otherwise the internal one.
     */
    public static File getCacheFile(String localName) {
        File dir;
        String dirPath;

        // Unmounted storage, or no external cache dir (null), falls back to the internal cache dir.
        final File externalCacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? AppResources.context.getExternalCacheDir() : null;
        dirPath = (externalCacheDir != null ? externalCacheDir : AppResources.context.getCacheDir()).getAbsolutePath();

        dirPath += "/cache/contacts/pictures/" + localName.substring(0, 1) + "/" + localName.substring(1, 2) + "/" + localName.substring(2, 3);

        dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dirPath, localName);
    }

    static final class InstanceHolder {
        private static final PicturesCache instance = new PicturesCache();

        private InstanceHolder() {
        }
    }

    /**
     * Entries are sized in bytes, so the 10 × 1024 × 1024 = 10,485,760 budget measures bitmap
     * memory, not entry count. getByteCount exists from API 12; older devices use rowBytes ×
     * height, which gives 400 × 100 = 40,000 bytes for a 100 × 100 ARGB_8888 bitmap.
     */
    @TargetApi(12)
    static final class BitmapLruCache extends LruCache<String, Bitmap> {
        @Override
        public final int sizeOf(String key, Bitmap value) {
            if (Build.VERSION.SDK_INT >= 12) {
                return value.getByteCount();
            } else {
                return value.getRowBytes() * value.getHeight();
            }
        }

        BitmapLruCache() {
            super(10 * 1024 * 1024);
        }
    }
}
