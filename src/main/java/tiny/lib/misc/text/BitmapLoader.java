/*
 * Decodes bitmaps from files, resources and streams with options asking for purgeable,
 * input-shareable, immutable bitmaps. The scaled file and resource variants first decode only the
 * bounds, then choose a power-of-two inSampleSize with calcSampleSize and decode again with fresh
 * options. The scaled stream variant decodes fully and then resizes with createScaledBitmap.
 */
package tiny.lib.misc.text;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;

import java.io.InputStream;

public final class BitmapLoader {

    /**
     * Shared by decodeFile, decodeResource, decodeStream and decodeStreamScaled; it is set up once
     * in the static block and not changed afterward.
     */
    private static BitmapFactory.Options decodeOptions;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inInputShareable = true;
        decodeOptions.inPurgeable = true;
        // inMutable exists only from Honeycomb on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decodeOptions.inMutable = false;
        }
    }

    public static Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath, decodeOptions);
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId, decodeOptions);
    }

    public static Bitmap decodeStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream, null, decodeOptions);
    }

    /**
     * Compute the largest power of two sample size for a given image.
     */
    private static int calcSampleSize(int createWidth, int createHeight, int minDimension) {
        // minDimension is a divisor and must be nonzero. Example: 4000x3000 with 500 gives scale
        // 7000 / 2 / 500 = 7; the loop stops at roundScale 3 (8 > 7), which steps back to 2, so
        // the result is 4.
        int scale = (createWidth + createHeight) / 2 / minDimension;
        int roundScale = 0;

        while ((int)Math.pow(2, roundScale) <= scale) {
            roundScale++;
        }

        // roundScale ends one past the largest power of two not above scale, so it steps back.
        // When scale is 0 the loop never runs and the sample size is 1.
        if (roundScale > 0) {
            roundScale--;
        }

        return (int) Math.pow(2, roundScale);
    }

    /**
     * Decodes a file subsampled by a power of two so that its average
     * dimension approaches the larger of renderWidth and renderHeight.
     */
    @Nullable
    public static Bitmap decodeFileScaled(String filePath, int renderWidth, int renderHeight) {
        BitmapFactory.Options getSizeOpts = new BitmapFactory.Options();
        getSizeOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
        // returned. A non-positive size means no image could be read, and null is returned.
        BitmapFactory.decodeFile(filePath, getSizeOpts);
        if (getSizeOpts.outWidth > 0 && getSizeOpts.outHeight > 0) {
            int sampleSize = calcSampleSize(getSizeOpts.outWidth, getSizeOpts.outHeight, Math.max(renderHeight, renderWidth));
            // Fresh options are built because inSampleSize differs per call, and decodeOptions
            // stays unchanged.
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inInputShareable = true;
            decodeOpts.inPurgeable = true;
            decodeOpts.inSampleSize = sampleSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                decodeOpts.inMutable = false;
            }
            return BitmapFactory.decodeFile(filePath, decodeOpts);
        } else {
            return null;
        }
    }

    @Nullable
    public static Bitmap decodeResourceScaled(Resources res, int resId, int renderWidth, int renderHeight) {
        BitmapFactory.Options getSizeOpts = new BitmapFactory.Options();
        getSizeOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, getSizeOpts);
        if (getSizeOpts.outWidth > 0 && getSizeOpts.outHeight > 0) {
            int sampleSize = calcSampleSize(getSizeOpts.outWidth, getSizeOpts.outHeight, Math.max(renderHeight, renderWidth));
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inInputShareable = true;
            decodeOpts.inPurgeable = true;
            decodeOpts.inSampleSize = sampleSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                decodeOpts.inMutable = false;
            }
            return BitmapFactory.decodeResource(res, resId, decodeOpts);
        } else {
            return null;
        }
    }

    /**
     * Decodes a stream and, if it exceeds maxWidth or maxHeight, scales it so that
     * its more overshooting side fits the larger of the two.
     */
    public static Bitmap decodeStreamScaled(InputStream stream, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }
        int maxDimension = Math.max(maxWidth, maxHeight);
        Point bounds = new Point(maxDimension, maxDimension);
        Point size = new Point(bitmap.getWidth(), bitmap.getHeight());
        float scale;
        // The bounds use the larger limit on both sides, so an image over only the smaller limit
        // may still fit. For example, 500x300 against 400x600 gives scale 1 and an unchanged size.
        if (bounds.x >= size.x && bounds.y >= size.y) {
            scale = 1.0f;
        } else if (size.x - bounds.x >= size.y - bounds.y) {
            scale = (float) bounds.x / size.x;
        } else {
            scale = (float) bounds.y / size.y;
        }
        Point scaledSize = new Point(Math.round(size.x * scale), Math.round(scale * size.y));
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize.x, scaledSize.y, true);
        // createScaledBitmap may return the same bitmap when the size is unchanged, so the source
        // is recycled only if a new one was made.
        if (bitmap != scaledBitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

}
