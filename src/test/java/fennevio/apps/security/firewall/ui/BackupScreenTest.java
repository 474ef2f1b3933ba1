package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static fennevio.apps.security.firewall.ui.Screens.*;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;

/** Job 15: an encrypted backup to local storage from the backup page, then a restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest {

    static void pick(View root, int pref, int index) {
        tap(root, pref);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        idle(100);
    }

    /** Types into the password dialog on top and presses OK. */
    static void typePassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static View findEditText(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean hasText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void backupThenRestoreWithItsPassword() throws Exception {
        Screens.freshDevice();
        Entry alice = LogScreensTest.entry("Alice", "5551001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idle(500);
        main.selectSection(MainActivity.MainSection.Backup);
        idle(1000);
        View root = main.getWindow().getDecorView();

        // to the device's storage, with a password typed twice
        pick(root, R.id.backupList, 0);
        typePassword("secret");
        typePassword("secret");
        idleUntil(() -> main.getString(R.string.msgBackupCompleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.msgBackupCompleted), ShadowToast.getTextOfLatestToast());

        FirewallDb.getInstance().entries.remove(alice);
        // a wrong password restores nothing
        pick(root, R.id.restoreList, 0);
        typePassword("wrong");
        idleUntil(() -> hasText(dialogView(), main.getString(R.string.errorRestoreHashMismatch)));
        assertTrue(hasText(dialogView(), main.getString(R.string.errorRestoreHashMismatch)));
        assertEquals(0, FirewallDb.getInstance().entries.size());

        pick(root, R.id.restoreList, 0);
        typePassword("secret");
        idleUntil(() -> main.getString(R.string.msgRestoreCompleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.msgRestoreCompleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Alice", FirewallDb.getInstance().entries.getById(alice._id).getDisplayName());
    }
}
