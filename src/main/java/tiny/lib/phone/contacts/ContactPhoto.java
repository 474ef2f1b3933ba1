/*
 * Access to a contact's photo: a default flag, thumbnail and full bitmaps, and a lookup key.
 */
package tiny.lib.phone.contacts;

import android.graphics.Bitmap;

public interface ContactPhoto {

    boolean isDefault();

    Bitmap getThumbnail();

    Bitmap getFullImage();

    String getLookupKey();
}
