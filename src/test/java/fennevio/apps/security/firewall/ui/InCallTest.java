package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static fennevio.apps.security.firewall.ui.Screens.*;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.ui.widget.PatternOverlayView;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.ui.widget.LockPatternView;

/** Job 12: a contact put in secure mode (with job 9's pattern dialog) rings; its pattern lets the call through, a wrong one does not. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {

    /** A stroke through the cells given as row * 3 + column. */
    static void draw(LockPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void rightPatternLetsTheCallThroughWrongDoesNot() throws Exception {
        Screens.freshDevice();
        Entry entry = LogScreensTest.entry("Dave", "5551004");
        // the contact is put in secure mode on its actions page, its pattern drawn twice
        EntrySetupActivity edit = Robolectric.buildActivity(EntrySetupActivity.class,
                EntrySetupActivity.newEditIntent(entry._id)).setup().get();
        idle(1000);
        View page = edit.getWindow().getDecorView();
        tap(page, R.id.prefEventsHandleMethod);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(SecurityMode.Secure.value);
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        LockPatternView define = (LockPatternView) dialogView().findViewById(R.id.lockView);
        draw(define, 0, 1, 2);
        draw(define, 0, 1, 2);
        byText(edit, edit.getString(R.string.done)).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(SecurityMode.Secure, entry.getAction().getProperties().handleMethod.get());

        // parcels a byte-level Parcel stand-in of another test left in the pool
        ReflectionHelpers.setStaticField(Parcel.class, "sOwnedPool", null);
        ReflectionHelpers.setStaticField(Parcel.class, "sOwnedPoolSize", 0);
        // the device plays its ringtones
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // the call rings: the entry's action hands it to the pattern screen
        PhoneEvent call = PhoneEvent.newEvent(EventType.Call, EventSide.Incoming, "5551004", System.currentTimeMillis());
        call.callAlive = true;
        entry.getAction().matches(entry, call);
        idle(100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InCallActivity screen = Robolectric.buildActivity(InCallActivity.class, started).setup().get();
        idle(100);
        Field overlay = InCallActivity.class.getDeclaredField("callScreen");
        overlay.setAccessible(true);
        LockPatternView lock = ((PatternOverlayView) overlay.get(screen)).getLockView();
        assertTrue(lock.getWidth() > 0);

        draw(lock, 0, 3, 6);
        idle(1000);
        assertFalse(InCallActivity.clearSelection());
        assertFalse(screen.isFinishing());
        assertTrue(call.alive);

        draw(lock, 0, 1, 2);
        idle(700);
        assertTrue(InCallActivity.clearSelection());
        // allowed: the call goes on ringing through the phone
        assertFalse(call.alive);
        assertTrue(screen.isFinishing());
    }
}
