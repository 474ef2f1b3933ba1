/*
 * Static helpers that query the contacts, call log, SMS and MMS content providers through
 * AppResources.context and hand back raw cursors, which the caller then owns and must close.
 * Nearly every query runs inside a try block that logs the exception and returns null, so callers
 * check for null rather than catch. queryPhones, queryContacts, getPrimaryPhoneCursor and
 * getRawContactsCursor move the cursor to its first row before returning; the others leave it
 * before the first row. searchPhonesCursor builds filtered phone queries that createContactSource
 * plugs into a filterable list, and nested classes turn a profile row into a Contact whose photo
 * loads lazily from a URI.
 */
package tiny.lib.phone.utils;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.BitmapLoader;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.ResourceIds;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.ContactPhoto;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.contacts.phonebook.ContactBase;
import tiny.lib.phone.contacts.phonebook.PhoneBookContact;
import tiny.lib.sorm.QueryBuilder;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.IndexedCursorSource;
import tiny.lib.sorm.cursor.Queries;

public final class PhoneBookUtils
{
    public static final class DisplaySize
    {
        /**
         * Read once from the display metrics when DisplaySize is first touched, so
         * AppResources.context must be set by then, and these dimensions are kept for the life of
         * the process even if the display later changes.
         */
        private static final Point screenSize = new Point(AppResources.context.getResources().getDisplayMetrics().widthPixels,
                AppResources.context.getResources().getDisplayMetrics().heightPixels);

        private DisplaySize()
        {
        }

        public static Point getScreenSize()
        {
            return screenSize;
        }
    }

    public static final class ContentUris2
    {

        public static final class CanonicalAddressUris implements CanonicalAddressColumns
        {
            /**
             * Plural and singular forms of the canonical address URI; getSmsDraftsCursor tries the
             * plural one first and falls back to the singular one if that query throws.
             */
            private static Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");
            private static Uri canonicalAddressUri = Uri.parse("content://mms-sms/canonical-address");
        }

        public static final class MmsSmsUris implements BaseColumns
        {
            public static final Uri    baseUri           = Uri.parse("content://mms-sms/");
            public static final Uri    conversationsUri  = Uri.parse("content://mms-sms/conversations");
            public static final Uri    byPhoneUri        = Uri.parse("content://mms-sms/messages/byphone");
            public static final Uri    undeliveredUri    = Uri.parse("content://mms-sms/undelivered");
            public static final Uri    draftUri          = Uri.parse("content://mms-sms/draft");
            public static final Uri    lockedUri         = Uri.parse("content://mms-sms/locked");
            public static final Uri    searchUri         = Uri.parse("content://mms-sms/search");
        }

        public static final class MmsUris implements MmsColumns
        {
            /**
             * Splits an address of the form name <address>: group 1 is the name, either a quoted
             * string kept with its quotes or unquoted text free of quotes and angle brackets, and
             * group 2 is the text between the brackets; for "Home" <5550100>, group 1 is "Home"
             * with quotes and group 2 is 5550100.
             */
            public static final Pattern addressPattern          = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
            /**
             * Matches text wrapped in double quotes with optional outer whitespace; group 1 is the
             * inner text, so "Home" yields Home.
             */
            public static final Pattern quotedStringPattern     = Pattern.compile("\\s*\"([^\"]*)\"\\s*");

            public static final Uri     contentUri              = Uri.parse("content://mms");
            public static final Uri     reportRequestUri        = Uri.withAppendedPath(contentUri, "report-request");
            public static final Uri     reportStatusUri         = Uri.withAppendedPath(contentUri, "report-status");
        }

        public static final class SmsUris implements BaseColumns
        {
            public static final Uri contentUri = Uri.parse("content://sms");
        }

        public interface CanonicalAddressColumns extends BaseColumns
        {
        }

        public interface MmsColumns extends BaseColumns
        {
        }
    }

    /**
     * Contact that carries only a display name and a photo; the number accessors return fixed
     * values: a null primary number, an empty list and iterator, and -1 as the count.
     */
    static final class PhoneContact implements Contact
    {
        /**
         * Returns null when the cursor is already closed; otherwise reads the current row, so the
         * caller must have positioned the cursor first. A missing column makes
         * getColumnIndexOrThrow throw IllegalArgumentException.
         */
        static PhoneContact fromCursor(Cursor cursor)
        {
            if (cursor.isClosed())
                return null;
            PhoneContact r = new PhoneContact();
            r.displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            r.photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            // Prefers the thumbnail URI and falls back to the full photo URI only when the
            // thumbnail one is empty.
            if (StringUtils.isEmpty(r.photoUri))
            {
                r.photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            }
            // With neither URI present the photo gets Uri.EMPTY, so the photo object is not built
            // with a null URI.
            r.photo = new UriContactPhoto(r.photoUri != null ? Uri.parse(r.photoUri) : Uri.EMPTY);
            return r;
        }

        private String        displayName;

        private String        photoUri;
        private UriContactPhoto photo;

        @Override
        public String getDisplayName()
        {
            return displayName;
        }

        @Override
        public PhoneNumberEntry getPrimaryNumber()
        {
            return null;
        }

        @Override
        public List<PhoneNumberEntry> getNumbers()
        {
            return Collections.emptyList();
        }

        @Override
        public int getNumberCount()
        {
            return -1;
        }

        @Override
        public ContactPhoto getPhoto()
        {
            return photo;
        }

        @Override
        public Iterator<PhoneNumberEntry> iterator()
        {
            return Collections.<PhoneNumberEntry> emptyList().iterator();
        }
    }

    /**
     * Photo backed by a single content URI; the image is decoded from that URI on every
     * getThumbnail or getFullImage call, and only the yes/no answer behind isDefault is cached.
     */
    static final class UriContactPhoto implements ContactPhoto
    {
        /**
         * Null until hasPhoto first probes the URI, then fixed at true or false for the life of
         * this object, so a photo added later is not noticed.
         */
        private Boolean photoAvailable;
        private Uri     uri;

        public UriContactPhoto(Uri uri)
        {
            this.uri = uri;
        }

        /**
         * Returns null when the stream can't be opened or decoding throws; the finally block
         * closes the stream on every path that opened it.
         */
        private Bitmap loadBitmap(Uri uri)
        {
            InputStream s = null;
            try
            {
                s = openPhotoStream(uri);
                if (s == null)
                    return null;
                Bitmap r = BitmapLoader.decodeStream(s);
                return r;
            }
            catch (Exception e)
            {
                return null;
            }
            finally
            {
                // A failure to close is ignored.
                if (s != null)
                {
                    try
                    {
                        s.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        /**
         * Probes by opening and at once closing the photo stream; a stream that opens counts as a
         * photo even if it would not decode.
         */
        private boolean hasPhoto(Uri uri)
        {
            if (photoAvailable != null)
                return photoAvailable;

            InputStream s = openPhotoStream(uri);

            if (s != null)
            {
                try
                {
                    s.close();
                }
                catch (Exception e)
                {
                }
                photoAvailable = true;
                return true;
            }
            else
            {
                photoAvailable = false;
                return false;
            }
        }

        /**
         * After use the stream must be closed.
         */
        private InputStream openPhotoStream(Uri uri)
        {
            try
            {
                // Any exception from the resolver, such as a missing file or a URI no provider
                // handles, turns into null, so null here means no readable photo.
                return uri != null ? AppResources.context.getContentResolver().openAssetFileDescriptor(this.uri, "r").createInputStream() : null;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        @Override
        public boolean isDefault()
        {
            // The first call opens the stream once; later calls reuse the cached answer.
            return !hasPhoto(uri);
        }

        @Override
        public String getLookupKey()
        {
            return uri.toString();
        }

        @Override
        public Bitmap getThumbnail()
        {
            return loadBitmap(uri);
        }

        @Override
        public Bitmap getFullImage()
        {
            // Decodes the same URI as getThumbnail, so both return the same image.
            Uri photoUri = uri;
            int x = DisplaySize.getScreenSize().x;
            int y = DisplaySize.getScreenSize().y;
            return loadBitmap(photoUri);
        }
    }

    /**
     * Reads the device owner's profile, which exists from API level 14. Only the first row is
     * used, and PhoneContact copies its values before the finally block closes the cursor, so the
     * result stays usable. A null cursor, an empty profile or a missing column all end in a null
     * return.
     */
    @TargetApi(14)
    public static Contact getSelfContact()
    {
        Cursor c = null;
        try
        {
            // @formatter:off
            final String colName[] = { ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME };
            c = AppResources.context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,null, null, null, null);
            // @formatter:on
            if (c.moveToFirst())
            {
                return PhoneContact.fromCursor(c);
            }
        }
        catch (Exception e)
        {
            TinyLog.warn("getSelfContact(): failed to get contact");
        }
        finally
        {
            if (c != null && !c.isClosed())
                c.close();
        }

        return null;
    }

    /**
     * Queries only the _ID column of the given URI and returns the cursor unmoved, or null when
     * the query throws.
     */
    @Nullable
    public static Cursor getContactIdCursor(Uri uri)
    {
        Cursor cursor = null;
        try
        {
            final String colNames[] = { ContactsContract.CommonDataKinds.Phone._ID };
            cursor = AppResources.context.getContentResolver().query(// @formatter:off
                uri,
                colNames,
                null,
                null,
                null);// @formatter:on
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("getPhonesCursor()", e);
        }
        return cursor;
    }

    /**
     * Deletes through the contacts lookup URI with the contact's lookupKey appended; returns true
     * when the provider reports at least one deleted row, false for zero rows or any exception.
     */
    public static boolean deleteContact(PhoneBookContact contact)
    {
        try
        {
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact.lookupKey);
            int deleted = AppResources.context.getContentResolver().delete(uri, null, null);
            return deleted != 0;
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.deleteContact()", e);
        }

        return false;
    }

    /**
     * Selects canonical address rows whose _id equals contactId, for example args ["17"] for
     * contactId 17. A failure on the first URI is swallowed silently and the second URI is tried;
     * only a failure of that second query is logged and yields null.
     */
    public static Cursor getSmsDraftsCursor(int contactId)
    {
        try
        {
            return AppResources.context.getContentResolver().query(ContentUris2.CanonicalAddressUris.canonicalAddressesUri, null, "_id = ?",
                new String[] { Integer.toString(contactId) }, null);
        }
        catch (Exception e)
        {
        }

        try
        {
            return AppResources.context.getContentResolver().query(ContentUris2.CanonicalAddressUris.canonicalAddressUri, null, "_id = ?",
                new String[] { Integer.toString(contactId) }, null);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getSmsDraftsCursor()", e);
            return null;
        }
    }

    /**
     * Selects MMS rows whose _id equals contactId, with the argument array built by
     * StringUtils.toStrings.
     */
    public static Cursor getMmsLogCursor(int contactId)
    {
        try
        {
            return AppResources.context.getContentResolver().query(ContentUris2.MmsUris.contentUri, null, "_id= ?", StringUtils.toStrings(contactId), null);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getMmsLogCursor()", e);
            return null;
        }
    }

    public static Cursor getMmsPartsCursor(int messageId)
    {
        try
        {
            return AppResources.context.getContentResolver().query(Uri.withAppendedPath(ContentUris2.MmsUris.contentUri, "part"), null, "mid = ?", new String[] { Integer.toString(messageId) }, null);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getMmsPartsCursor()", e);
            return null;
        }
    }

    /**
     * Sorting by is_primary descending puts the primary number first, and moveToFirst leaves the
     * cursor on it. A contact with no numbers still yields a non-null, empty cursor, so callers
     * must check the position or row count.
     */
    public static Cursor getPrimaryPhoneCursor(int contactId)
    {
        Cursor cursor = null;
        try
        {
            cursor = queryPhones("is_primary desc", "contact_id = ?", new String[] { Integer.toString(contactId) });
            if (cursor != null)
                cursor.moveToFirst();
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("getPhonesCursor()", e);
        }
        return cursor;
    }

    /**
     * Builds a selection limited to phone rows and hands it to queryPhones. A null or empty name
     * or number adds no clause, so with both empty every phone row matches.
     */
    @Nullable
    public static Cursor searchPhonesCursor(@Nullable String contactName, @Nullable String contactNumber, boolean or)
    {
        Cursor cursor = null;
        try
        {
            QueryBuilder b = new QueryBuilder();
            b.equalTo("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            // Any of three spellings matches: as typed, upper-cased in the default locale, and
            // with each word's first letter capitalized; for "red rose" the patterns are %red
            // rose%, %RED ROSE% and %Red Rose%.
            if (!StringUtils.isEmpty(contactName))
            {
                b.and().beginGroup().
                    like(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "%" + contactName + "%").
                    or().like(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "%" + contactName.toUpperCase(Locale.getDefault()) + "%").
                    or().like(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "%" + org.apache.commons.lang3.text.WordUtils.capitalize(contactName) + "%").
                    endGroup();
            }

            // The number clause joins the earlier clauses with OR when or is true, otherwise with
            // AND; lower-casing leaves digits unchanged and only affects letters.
            if (!StringUtils.isEmpty(contactNumber))
            {
                if (or)
                    b.or();
                else
                    b.and();

                b.like(ContactsContract.CommonDataKinds.Phone.NUMBER, "%" + contactNumber.toLowerCase(Locale.getDefault()) + "%");
            }

            QueryBuilder.QueryResult r = b.build();
            cursor = queryPhones(null, r.selection, r.selectionArgs);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("getPhonesCursor()", e);
        }
        return cursor;
    }

    /**
     * Creates a filterable contact collection for the given display mode.
     */
    public static ClosableCollection<Contact> createContactSource(final ContactBase.DisplayMode mode)
    {
        // The list starts from the full phone cursor and runs a new query for each filter
        // constraint; objects are built by PhoneBookContact with the captured display mode.
        return Queries.<Contact> createFilterableList(new IndexedCursorSource<Contact>()
        {
            @Override
            public Cursor newCursor()
            {
                return getAllPhonesCursor();
            }

            @Override
            public Cursor queryCursor(String constraint)
            {
                // All requires both name and number to contain the constraint, Any accepts either,
                // Name checks only the name, and Number or any other mode checks only the number;
                // for Any with "12", a row matches if its name or number contains 12.
                switch (mode)
                {
                    case All:
                        return searchPhonesCursor(constraint, constraint, false);
                    case Any:
                        return searchPhonesCursor(constraint, constraint, true);
                    case Name:
                        return searchPhonesCursor(constraint, null, false);
                    case Number:
                        return searchPhonesCursor(null, constraint, false);
                    default:
                        return searchPhonesCursor(null, constraint, false);
                }
            }

            @Override
            public int idOf(Contact obj)
            {
                return ((ContactBase) obj).id;
            }

            @Override
            public Contact getById(int id)
            {
                return PhoneBookContact.fromId(id, mode);
            }

            @Override
            public Contact newInstance(Cursor cursor)
            {
                return PhoneBookContact.fromCursor(cursor, mode);
            }

            @Override
            public String getKeyColumn()
            {
                // Names the _ID column, which is the first column of the queryPhones projection
                // behind both cursors.
                return "_id";
            }
        });
    }

    public static Cursor getThreadsCursor(int threadId)
    {
        try
        {
            // The URI carries simple=true and the selection keeps the thread whose _id equals
            // threadId; the cursor comes back unmoved, or null on failure.
            return AppResources.context.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"), null, // @formatter:off
                BaseColumns._ID + " = ?",
                new String[] { Integer.toString(threadId) },// @formatter:on
                null);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getThreadsCursor()", e);
            return null;
        }
    }

    /**
     * Returns every raw contact whose contact_id equals contactId, with all columns, moved to its
     * first row, or null when the query throws.
     */
    public static Cursor getRawContactsCursor(int contactId)
    {
        Cursor cursor = null;
        try
        {
            cursor = AppResources.context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                null,
                ContactsContract.RawContacts.CONTACT_ID + " = ?",
                StringUtils.toStrings(contactId),
                null);
            if (cursor != null)
                cursor.moveToFirst();
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("getPhonesCursor()", e);
        }
        return cursor;
    }

    /**
     * A null uri falls back to the contacts table; all columns are returned and the cursor is
     * moved to its first row whether or not one exists.
     */
    public static Cursor queryContacts(@Nullable Uri uri, @Nullable String selection, String... selectionArgs)
    {
        Cursor cursor = null;
        try
        {
            cursor = AppResources.context.getContentResolver().query(// @formatter:off
                uri == null ? ContactsContract.Contacts.CONTENT_URI : uri,
                null,
                selection,
                selectionArgs,
                null);// @formatter:on
            if (cursor != null)
                cursor.moveToFirst();
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("getPhonesCursor()", e);
        }
        return cursor;
    }

    /**
     * Shared phone query behind the search, primary and full-list helpers; its fixed eight-column
     * projection gives every phone cursor the same layout for PhoneBookContact.fromCursor.
     */
    public static Cursor queryPhones(@Nullable String sortOrder, @Nullable String selection, String... selectionArgs)
    {
        Cursor cursor = null;
        try
        {
            final String colNames[] = {
                BaseColumns._ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

            // A null or empty selection becomes an empty string, which selects every phone row; a
            // non-empty one passes through unchanged.
            if (StringUtils.isEmpty(selection))
                selection = "";
            else
                selection += "";

            // With no sort order, rows are sorted by name and, within one name, primary numbers
            // first: "display_name, is_primary desc".
            if (StringUtils.isEmpty(sortOrder))
                sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " desc";

            cursor = AppResources.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, colNames, selection, selectionArgs, sortOrder);
            if (cursor != null)
                cursor.moveToFirst();

        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("getPhonesCursor()", e);
        }
        return cursor;
    }

    /**
     * Passes sort, selection and arguments straight through with all columns; null sort and
     * selection give the whole call log in provider order.
     */
    public static Cursor getCallLogCursor(String sortOrder, String selection, String... selectionArgs)
    {
        try
        {
            return AppResources.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, sortOrder);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getCallLogCursor()", e);
            return null;
        }
    }

    /**
     * Returns every MMS row with all columns in provider order, or null if the query throws.
     */
    public static Cursor getMmsAllCursor()
    {
        try
        {
            return AppResources.context.getContentResolver().query(ContentUris2.MmsUris.contentUri, null, null, null, null);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getMmsLogCursor()", e);
            return null;
        }
    }

    /**
     * Every phone row in queryPhones' default name-then-primary order, already on its first row;
     * this is the unfiltered source for createContactSource.
     */
    @Nullable
    public static Cursor getAllPhonesCursor()
    {
        Cursor cursor = null;
        try
        {
            cursor = queryPhones(null, null);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("getPhonesCursor()", e);
        }
        return cursor;
    }

    /**
     * Every SMS row in the provider's default order, unmoved, or null on failure.
     */
    public static Cursor getSmsLogCursor()
    {
        try
        {
            return AppResources.context.getContentResolver().query(ContentUris2.SmsUris.contentUri, null, null, null, null);
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getSmsLogCursor()", e);
            return null;
        }
    }

    /**
     * Orders by the date column: "date asc" oldest first, "date desc" newest first.
     */
    public static Cursor getSortedSmsLogCursor(boolean asc)
    {
        try
        {
            if (asc)
            {
                return AppResources.context.getContentResolver().query(ContentUris2.SmsUris.contentUri, null, null, null, "date asc");
            }
            else
            {
                return AppResources.context.getContentResolver().query(ContentUris2.SmsUris.contentUri, null, null, null, "date desc");
            }
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getSmsLogCursor()", e);
            return null;
        }
    }

    /**
     * Selects SMS rows whose _id equals id, sorted by date.
     */
    public static Cursor getSmsLogById(int id)
    {
        try
        {
            return AppResources.context.getContentResolver().query(ContentUris2.SmsUris.contentUri, null, "_id = ?", new String[] { Integer.toString(id) }, "date");
        }
        catch (Exception e)
        {
            TinyLog.errorWithThrowable("PhoneBookUtils.getSmsLogCursor()", e);
            return null;
        }
    }

    /**
     * Default photos built on first request and reused; both getters are synchronized on the
     * class, so concurrent first calls decode only once.
     */
    private static Bitmap defaultPhotoLarge;
    private static Bitmap defaultPhotoSmall;

    public static synchronized Bitmap getDefaultContactPhoto()
    {
        // A recycled bitmap can't be drawn, so the cache is rebuilt instead of returned.
        if (defaultPhotoLarge != null && !defaultPhotoLarge.isRecycled())
            return defaultPhotoLarge;

        // The large photo is scaled to the screen's width and height in pixels, read again on each
        // rebuild.
        int w = AppResources.context.getResources().getDisplayMetrics().widthPixels;
        int h = AppResources.context.getResources().getDisplayMetrics().heightPixels;

        // @formatter:off
        Bitmap bm = BitmapLoader.decodeResourceScaled(// 
            AppResources.context.getResources(),
             ResourceIds.DrawableIds.ic_contact_picture_180_holo_light,
            w, h);// @formatter:on

        defaultPhotoLarge = bm;
        return bm;
    }

    public static synchronized Bitmap getDefaultContactPhotoSmall()
    {
        // Once set, this bitmap is returned on every later call; unlike getDefaultContactPhoto
        // there is no recycled check, and the resource is decoded without scaling.
        if (defaultPhotoSmall != null)
            return defaultPhotoSmall;

        int w = AppResources.context.getResources().getDisplayMetrics().widthPixels;
        int h = AppResources.context.getResources().getDisplayMetrics().heightPixels;

        // @formatter:off
        Bitmap bm = BitmapLoader.decodeResource(// 
            AppResources.context.getResources(),
             ResourceIds.DrawableIds.ic_contact_picture_holo_light);// @formatter:on

        defaultPhotoSmall = bm;
        return bm;
    }
}
