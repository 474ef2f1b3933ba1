package fennevio.apps.security.firewall.cache;

import static fennevio.apps.security.firewall.phone.ScreeningTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.db.objects.CachedBitmap;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.phone.ScreeningTest;
import fennevio.apps.security.firewall.ui.EntriesScreenTest;
import fennevio.apps.security.firewall.ui.LogScreensTest;
import fennevio.apps.security.firewall.ui.MainActivity;
import tiny.lib.sorm.Queries;

/** A contact's picture file is cached on first use and re-read once the file changes. */
@RunWith(RobolectricTestRunner.class)
public class PicturesCacheTest {

    /** A picture file as the gallery or camera leaves it. */
    private static void png(File file, int width, int height) throws Exception {
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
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

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        main.selectSection(MainActivity.MainSection.Entries);
        ListView list = poll(() -> {
            ListView l = EntriesScreenTest.fragment(main).getListView();
            return l.getChildCount() == 1 ? l : null;
        });
        ImageView shown = (ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.contactPictureFrame)).getChildAt(0);
        assertTrue(poll(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 20));
        assertTrue(poll(() -> row(2)).getLocalFile().exists());
    }
}
