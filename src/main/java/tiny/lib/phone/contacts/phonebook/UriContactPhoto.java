package tiny.lib.phone.contacts.phonebook;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import java.io.InputStream;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.BitmapLoader;
import tiny.lib.phone.contacts.ContactPhoto;
import tiny.lib.phone.utils.PhoneBookUtils;

/**
 * The photo of a contact, addressed by the contact's URI. A contact id of 0 leaves the URI null,
 * so no photo can be opened.
 */
public class UriContactPhoto implements ContactPhoto {

    private Uri photoUri;

    /**
     * Caches whether the contact has a photo.
     */
    private Boolean photoExists;

    public UriContactPhoto(int aContactId) {
	if (aContactId != 0) {
	    photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, aContactId);
	}
    }

    @Override
    public boolean equals(Object o) {
	if (o instanceof UriContactPhoto) {
	    // Two instances without a URI are equal, and one with a URI never equals one without.
	    // Otherwise the URI strings are compared, which matches hashCode.
	    if (photoUri != null || ((UriContactPhoto) o).photoUri != null) {
		if (photoUri != null && ((UriContactPhoto) o).photoUri != null) {
		    return photoUri.toString().equals(((UriContactPhoto) o).photoUri.toString());
		}
	    } else {
		return true;
	    }
	} else {
	    return super.equals(o);
	}
	return false;
    }

    @Override
    public int hashCode() {
	// A null URI hashes like the empty string, consistent with equals treating two null URIs as
	// equal.
	if (photoUri == null) {
	    return "".hashCode();
	} else {
	    return photoUri.toString().hashCode();
	}
    }

    /**
     * Tries to decode the photo of the passed photoUri.
     * 
     * @param photoUri
     *            the uri of the contact
     * @param ideal
     *            whether to try to open the full size image
     * @return the Bitmap of the photo or null if an error occurred or the uri has no photo
     */
    protected static Bitmap decodeBitmap(Uri photoUri, int minWidth, int minHeight, boolean ideal) {
	InputStream is = null;
	try {
	    is = openPhotoStream(photoUri, ideal);
	    if (is == null) {
		return null;
	    }

	    Bitmap result;
	    // Full-size requests, and platforms from ICS MR1 on, decode the stream as-is. Older
	    // platforms decode scaled to the minimum size.
	    if (ideal) {
		result = BitmapLoader.decodeStream(is);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		result = BitmapLoader.decodeStream(is);
	    } else {
		result = BitmapLoader.decodeStreamScaled(is, minWidth, minHeight);
	    }
	    return result;
	} catch (Exception e) {
	    // Any failure during opening or decoding returns null.
	    return null;
	} finally {
	    // A failed close is ignored.
	    if (is != null) {
		try {
		    is.close();
		} catch (Exception e) {
		}
	    }
	}
    }

    /**
     * Checks if the uri contains a photo stream.
     */
    protected final boolean checkPhotoExists(Uri aPhotoUri) {
	// The result is cached after the first check, so a photo added later is not noticed by this
	// instance.
	if (photoExists != null) {
	    return photoExists;
	}

	InputStream is = openPhotoStream(aPhotoUri, false);
	if (is != null) {
	    try {
		is.close();
	    } catch (Exception e) {
	    }
	    photoExists = true;
	    return true;
	}
	photoExists = false;
	return false;
    }

    /**
     * Returns an InputStream of the photo of the contact with the given uri. If the contact doesn't have a photo, the
     * method returns null.
     * 
     * @param aPhotoUri
     *            the uri of the contact
     * @param aIdeal
     *            whether to try to open the full size image
     * @return an InputStream of the photo
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static InputStream openPhotoStream(Uri aPhotoUri, boolean aIdeal) {
	try {
	    if (aPhotoUri != null) {
		// The overload taking the high-resolution flag exists only from ICS MR1 on. Older
		// platforms open the thumbnail, and aIdeal has no effect there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    return ContactsContract.Contacts.openContactPhotoInputStream(AppResources.context.getContentResolver(), aPhotoUri, aIdeal);
		} else {
		    return ContactsContract.Contacts.openContactPhotoInputStream(AppResources.context.getContentResolver(), aPhotoUri);
		}
	    }
	} catch (Exception e) {
	}
	return null;
    }

    @Override
    public boolean isDefault() {
	return !checkPhotoExists(photoUri);
    }

    @Override
    public Bitmap getThumbnail() {
	// 50x50 is used only by the scaled decode, which runs on platforms before ICS MR1.
	return decodeBitmap(photoUri, 50, 50, false);
    }

    @Override
    public Bitmap getFullImage() {
	// The display size is passed, but with ideal set the scaled decode is never used.
	return decodeBitmap(photoUri, PhoneBookUtils.DisplaySize.getScreenSize().x, PhoneBookUtils.DisplaySize.getScreenSize().y, true);
    }

    @Override
    public String getLookupKey() {
	return photoUri.toString();
    }

}
