/*
 * Persists a firewall entry in the entries table, together with its phone numbers. The numbers are
 * stored as EntryNumber rows in a separate table, keyed by entryId. While the entry is new, added
 * numbers wait in an in-memory list. onCreate, onLoad and onAfterSave bind a DbTable filtered by
 * the entry's _id, and onAfterSave inserts any waiting numbers into it. The ContactEntry accessors
 * choose between the list and the table by isNew(). EntryPicture resolves the entry's image from a
 * file path or from a phonebook contact, and caches decoded file bitmaps.
 */
package fennevio.apps.security.firewall.db.objects;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.support.annotation.WorkerThread;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.action.model.ActionHandler;
import fennevio.apps.security.firewall.cache.PicturesCache;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.contacts.ContactEntry;
import fennevio.apps.security.firewall.db.FirewallDb;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.misc.text.BitmapLoader;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.contacts.ContactPhoto;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.contacts.phonebook.UriContactPhoto;
import tiny.lib.sorm.DatabaseWrapper;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Index;
import tiny.lib.sorm.annotation.IndexColumn;
import tiny.lib.sorm.annotation.Indexes;
import tiny.lib.sorm.annotation.Table;
import tiny.lib.sorm.cursor.DbTable;

/**
 * Indexes the linkedPBId and numberName columns, named through the constants below.
 */
@Table(name = "entries")
@Indexes(
        indexes = {
                @Index(name = "entry_linked_contact", columns = @IndexColumn(name = Entry._linkedPBId)),
                @Index(name = "entry_number_name", columns = @IndexColumn(name = Entry._numberName))
        }
)
public class Entry extends PersistentDbObject implements ContactEntry {
    private static final String TAG = "Entry";
    // Column-name constants. The index annotations above use _linkedPBId and _numberName, so
    // renaming a field means changing its constant too.
    public static final String _incomingActionListId = "incomingActionListId", _linkedPBId = "linkedPBId",
            _numberName = "numberName", _outgoingActionListId = "outgoingActionListId";

    // The column carries a unique constraint across all entries. Values pass through
    // NumberUtils.TextMasker on their way to and from the column.
    @Column(unique = true, converter = NumberUtils.TextMasker.class) public String numberName;
    @Column public String pbAccountType, pbAccountName;

    @Column public int linkedPBId;

    @Column public String pictureUri;
    @Column public int picturePBId;
    @Column public boolean hasPicture = false;
    @Column public int pictureSource;
    // Values for pictureSource. PICTURE_FILE means pictureUri is a file path; PICTURE_CONTACT
    // means the image comes from the phonebook contact picturePBId.
    public static final int PICTURE_FILE = 0, PICTURE_CONTACT = 1;

    // Both colors default to the same resource color read through AppResources.context, so that
    // context must be set before any Entry is constructed.
    @Column public int color1 = AppResources.context.getResources().getColor(R.color.clActionBarLight),
                    color2 = AppResources.context.getResources().getColor(R.color.clActionBarLight);
    @Column public boolean inSweepMode;
    @Column public boolean contactDeletedFromPB;

    // Returns false for a null event. Otherwise it matches the event's raw number against the
    // stored numbers, which queries the table, so it must run on a worker thread.
    @WorkerThread
    public final boolean containsContact(final PhoneEvent phoneEvent) {
        return phoneEvent != null && hasNumber(phoneEvent.numberRaw);
    }

    @WorkerThread
    public final boolean hasNumber(final String number) {
        // Stops at the first stored number whose normalized form compares equal through
        // EntryNumber.isEqual. The numbers table must already be bound, that is, the entry has
        // been loaded, created or saved.
        return numbers.findFirstMatch(new FunctionalTypes.Predicate<EntryNumber>() {
            @Override
            public boolean test(EntryNumber value) {
                return value.isEqual(number);
            }
        }) != null;
    }

    public final ActionHandler getAction() {
        // Looks up the action for this entry in the shared database and creates one when none
        // exists. toContentValues and getConfig return this same handler.
        return FirewallDb.getInstance().actions.findOrCreateAction(this);
    }

    public final ActionHandler toContentValues() {
        return getAction();
    }

    public final ActionHandler getConfig() {
        return getAction();
    }

    @Override
    public final boolean deleteFrom(DatabaseWrapper db, String path) {
        // Empties the bound number table before the entry row itself is deleted.
        numbers.clear();
        return super.deleteFrom(db, path);
    }

    @Override
    public final void onAfterSave() {
        super.onAfterSave();

        // Locked so that binding the table and draining the waiting numbers happen once, even if
        // two saves finish together; a second pass finds the list already empty.
        synchronized (this) {
            if (numbers == null) {
                // A saved new entry lists its numbers through the helpers, as a loaded one does.
                initHelpers();
                // Binds the table to rows whose entryId equals the _id this entry holds after the
                // save.
                numbers = new DbTable<>(EntryNumber.class, "entryId = ?", Integer.toString(_id));
            }

            // store the numbers collected before the entry was saved
            if (runtimeNumbers != null && runtimeNumbers.size() > 0) {
                // Copies the list and clears it first, then inserts. Each waiting number is
                // wrapped again with the current _id, which replaces the entryId given when
                // addNumber ran. Example: two numbers added before the first save become two
                // inserted rows with entryId = _id.
                PhoneNumberEntry numbers[] = runtimeNumbers.toArray(
                        new PhoneNumberEntry[runtimeNumbers.size()]);
                runtimeNumbers.clear();

                for (PhoneNumberEntry number : numbers) {
                    DbTable.insert(new EntryNumber(number, _id));
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        initHelpers();
        numbers = new DbTable<>(EntryNumber.class, "entryId = ?", Integer.toString(_id));
    }

    @Override
    public final void onBeforeSave() {
        super.onBeforeSave();

        // An existing entry whose table was never bound gets one before saving. A new entry keeps
        // using runtimeNumbers until onAfterSave.
        if (!isNew() && numbers == null) {
            numbers = new DbTable<>(EntryNumber.class, "entryId = ?", Integer.toString(_id));
        }
    }

    @Override
    public final void onLoad() {
        super.onLoad();

        // The null guard means a repeated load keeps the existing helpers and table.
        if (numbers == null) {
            initHelpers();
            numbers = new DbTable<>(EntryNumber.class, "entryId = ?", Integer.toString(_id));
        }
    }

    private void initHelpers() {
        // numberIterable reads the numbers field on every call. mEntryPicture passes picturePBId
        // to its base class once, at construction.
        mEntryPicture = new EntryPicture();
        numberIterable = new NumberList();
    }

    // just a table of numbers (if the current entry is stored)
    // or a temporary numbers table (while entry creation)
    public final Collection<EntryNumber> getEntryNumbers() {
        if (isNew()) {
            // Unchecked cast. A new entry hands out the waiting list itself, so adding to the
            // result queues numbers for onAfterSave.
            return (Collection<EntryNumber>) runtimeNumbers;
        } else return numbers;
    }

    public DbTable<EntryNumber> numbers;

    // Holds numbers added before the entry has an id; onAfterSave empties it once they are
    // inserted.
    private List<? extends PhoneNumberEntry> runtimeNumbers = new ArrayList<>();

    private NumberList numberIterable;

    @Override public String getDisplayName() {
        return numberName;
    }

    @SuppressWarnings("unchecked")
    @Override public List<PhoneNumberEntry> getNumbers() {
        // A new entry exposes the waiting list directly. A saved entry returns a NumberList view
        // over the table; it supports size, get and clear, and as an AbstractList without add or
        // set it throws UnsupportedOperationException for those.
        if (isNew()) return (List<PhoneNumberEntry>) runtimeNumbers;
        else return numberIterable;
    }

    private EntryPicture mEntryPicture;

    @Override public ContactPhoto getPhoto() {
        // Built on first use when initHelpers has not run yet.
        return mEntryPicture != null ? mEntryPicture :
                (mEntryPicture = new EntryPicture());
    }

    @Override public PhoneNumberEntry getPrimaryNumber() {
        // Returns the first primary number. If none is primary it returns the first row, and it
        // returns null only when the table is empty. Example: rows [A, B primary] give B, rows [A,
        // C] give A, and no rows give null.
        boolean isAlone = true;
        for (EntryNumber number : numbers) {
            if (number.isPrimary()) return number;
            isAlone = false;
        }

        return isAlone ? null : numbers.getAt(0);
    }

    @Override public int getId() {
        return _id;
    }

    public final int getEntryId() {
        return getId();
    }

    public final String getName() {
        return getDisplayName();
    }

    public final List<PhoneNumberEntry> getNumberEntries() {
        return getNumbers();
    }

    public final List<PhoneNumberEntry> getPhoneNumbers() {
        return getNumbers();
    }

    public final List<PhoneNumberEntry> getPhones() {
        return getNumbers();
    }

    public final Collection<EntryNumber> getNumberList() {
        return getEntryNumbers();
    }

    public final int getNumberCount() {
        return getNumbers().size();
    }

    public final boolean addPhoneNumber(PhoneNumberEntry number) {
        return addNumber(number);
    }

    public final void prepareForSave() {
        onBeforeSave();
    }

    public final boolean addNumber(PhoneNumberEntry number) {
        // The EntryNumber is built with the current _id. While the entry is new it goes into the
        // waiting list, and onAfterSave rebuilds it with the saved _id.
        return getEntryNumbers().add(new EntryNumber(number, _id));
    }

    public final boolean removeNumber(PhoneNumberEntry number) {
        // Only EntryNumber instances can be removed; any other PhoneNumberEntry returns false
        // without touching the collection.
        return number instanceof EntryNumber && getEntryNumbers().remove(number);
    }

    @Override
    public Iterator<PhoneNumberEntry> iterator() {
        return new NumberIterator();
    }

    final class NumberIterator implements Iterator {
        /**
         * Takes the table's iterator when the iterator is created, so it walks stored rows only
         * and never the waiting list.
         */
        private Iterator<EntryNumber> numbersIterator = numbers.iterator();

        private NumberIterator() {}

        @Override
        public final boolean hasNext() {
            return numbersIterator.hasNext();
        }

        @Override
        public final void remove() {
            numbersIterator.remove();
        }

        @Override
        public final Object next() {
            return numbersIterator.next();
        }
    }

    // Read view over the bound table, returned by getNumbers() for saved entries; it reads the
    // numbers field on every call.
    final class NumberList extends AbstractList {

        private NumberList() {}

        @Override
        public final int size() {
            return numbers.size();
        }

        @Override
        public final void clear() {
            numbers.clear();
        }

        @Override
        public final Object get(int index) {
            return numbers.getAt(index);
        }
    }

    public final class EntryPicture extends UriContactPhoto {

        private EntryPicture() {
            // Hands the current contact id to the base class. Later changes to picturePBId still
            // reach getLookupKey, isDefault and the decoders, because they read the field
            // directly.
            super(picturePBId);
        }

        @Override
        public final String getLookupKey() {
            // A file source gives the path itself, a contact source gives a Contacts content URI
            // ending in picturePBId, and no picture gives null.
            return hasPicture ?
                    (pictureSource == PICTURE_FILE ? pictureUri :
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                    picturePBId).toString())
                    : null;
        }

        @Override
        public final boolean isDefault() {
            // Default unless a picture is set and its file is readable or its contact photo
            // exists.
            if (!hasPicture) return true;
            if (pictureSource == PICTURE_FILE) {
                File file = new File(pictureUri);
                // A file picture counts as default when the file is missing or unreadable.
                return !(file.exists() && file.canRead());
            }
            return !super.checkPhotoExists(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                            picturePBId));
        }

        @Override
        public final Bitmap getThumbnail() {
            // Returns null when no picture is set or decoding fails; exceptions are logged, not
            // thrown.
            Bitmap b = null;
            try {
                if (hasPicture) {
                    if (pictureSource == PICTURE_FILE) {
                        // The second argument, 1 here and 2 in getFullImage, keeps the two decoded
                        // sizes of one path apart in the cache.
                        b = PicturesCache.getInstance().getBitmap(pictureUri, 1);

                        if (b == null) {
                            b = BitmapLoader.decodeFileScaled(pictureUri, 100, 100);
                            if (b != null) PicturesCache.getInstance().putBitmap(b, pictureUri, 1);
                        }

                    } else {
                        // Contact pictures are not cached here. They are decoded at half of
                        // Config.getResources().x and .y, the same size getFullImage uses.
                        b = decodeBitmap(ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI, picturePBId),
                                Config.getResources().x / 2, Config.getResources().y / 2, true);
                    }
                }

            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable(TAG, "getSmallThumbnail()", e);
            }

            return b;
        }

        @Override
        public final Bitmap getFullImage() {
            Bitmap b = null;
            try {
                if (hasPicture) {
                    if (pictureSource == PICTURE_FILE) {
                        b = PicturesCache.getInstance().getBitmap(pictureUri, 2);

                        if (b == null) {
                            // Decoded at half of Config.getResources().x and .y, then cached under
                            // 2.
                            b = BitmapLoader.decodeFileScaled(
                                    pictureUri, Config.getResources().x / 2, Config.getResources().y / 2);
                            if (b != null) PicturesCache.getInstance().putBitmap(b, pictureUri, 2);
                        }

                    } else {
                        b = decodeBitmap(ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI, picturePBId),
                                Config.getResources().x / 2, Config.getResources().y / 2, true);
                    }
                }

            } catch (Exception e) {
                TinyLog.errorWithMessageAndThrowable(TAG, "getLargeThumbnail()", e);
            }

            return b;
        }
    }
}
