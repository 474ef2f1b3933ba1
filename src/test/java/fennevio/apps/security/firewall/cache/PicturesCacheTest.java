package fennevio.apps.security.firewall.cache;

import static fennevio.apps.security.firewall.phone.ScreeningTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import fennevio.apps.security.firewall.db.objects.CachedBitmap;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.phone.ScreeningTest;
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
        return Queries.findFirst(CachedBitmap.class, "picType = ?", "1");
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
}
