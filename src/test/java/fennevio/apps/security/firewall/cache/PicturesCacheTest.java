package fennevio.apps.security.firewall.cache;

import static fennevio.apps.security.firewall.phone.ScreeningTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.BitmapCache;
import fennevio.apps.security.firewall.db.objects.CachedBitmap;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.phone.ScreeningTest;
import fennevio.apps.security.firewall.ui.EntriesScreenTest;
import fennevio.apps.security.firewall.ui.LogScreensTest;
import fennevio.apps.security.firewall.ui.MainActivity;
import tiny.lib.sorm.Queries;

/**
 * A contact's picture file is cached on first use and re-read once the file changes; the contacts
 * list shows a picture file or a phone-book photo. Graphics as the start has them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesCacheTest {

    private static final int COLOUR = 0xFF3366CC;

    /** A picture file as the gallery or camera leaves it, all of COLOUR. */
    private static void png(File file, int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(COLOUR));
        g.fillRect(0, 0, width, height);
        javax.imageio.ImageIO.write(image, "png", file);
    }

    /** The entry's picture as the contacts list shows it, once it has COLOUR. */
    private static void shownInList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        main.selectSection(MainActivity.MainSection.Entries);
        ListView list = poll(() -> {
            ListView l = EntriesScreenTest.fragment(main).getListView();
            return l.getChildCount() == 1 ? l : null;
        });
        ImageView shown = (ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.contactPictureFrame)).getChildAt(0);
        poll(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0) == COLOUR);
    }

    private static CachedBitmap row() {
        return row(1);
    }

    private static CachedBitmap row(int type) {
        return Queries.findFirst(CachedBitmap.class, "picType = ?", Integer.toString(type));
    }

    @Test
    public void pictureIsCachedAndRefreshedWhenItsFileChanges() throws Exception {
        ScreeningTest.startDevice();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.png");
        png(picture, 20, 10);
        Entry entry = new Entry();
        entry.hasPicture = true;
        entry.pictureSource = Entry.PICTURE_FILE;
        entry.pictureUri = picture.getPath();

        assertEquals(20, entry.getPhoto().getThumbnail().getWidth());
        CachedBitmap cached = poll(PicturesCacheTest::row);
        assertTrue(cached.getLocalFile().exists());
        assertTrue(PicturesCache.getInstance().getBitmap(picture.getPath(), 1) != null);

        png(picture, 10, 30);
        assertTrue(picture.setLastModified(cached.getLocalFile().lastModified() + 60000));
        assertEquals(10, entry.getPhoto().getThumbnail().getWidth());
        assertTrue(poll(() -> row().lastModified == picture.lastModified()));
    }

    @Test
    public void contactsListShowsAndCachesAnEntrysPicture() throws Exception {
        ScreeningTest.startDevice();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.png");
        png(picture, 20, 10);
        Entry entry = LogScreensTest.entry("Alice", "5551001");
        entry.hasPicture = true;
        entry.pictureSource = Entry.PICTURE_FILE;
        entry.pictureUri = picture.getPath();
        entry.save();

        shownInList();
        assertTrue(poll(() -> row(2)).getLocalFile().exists());
    }

    @Test
    public void contactsListShowsAnEntrysPhoneBookPhoto() throws Exception {
        ScreeningTest.startDevice();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.png");
        png(picture, 20, 10);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues photo = new ContentValues();
        photo.put(Data.RAW_CONTACT_ID, raw);
        photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        photo.put(Photo.PHOTO, Files.readAllBytes(picture.toPath()));
        resolver.insert(Data.CONTENT_URI, photo);
        Entry entry = LogScreensTest.entry("Erin", "5551005");
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID}, null, null, null)) {
            c.moveToFirst();
            entry.picturePBId = c.getInt(0);
        }
        entry.hasPicture = true;
        entry.pictureSource = Entry.PICTURE_CONTACT;
        entry.save();

        shownInList();
        assertTrue(BitmapCache.getInstance().get(entry.getPhoto().getLookupKey()) != null);
    }
}
