package fennevio.apps.security.firewall.ui;

import static fennevio.apps.security.firewall.ui.LogScreensTest.entry;
import static fennevio.apps.security.firewall.ui.LogScreensTest.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static fennevio.apps.security.firewall.ui.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import fennevio.apps.security.firewall.ui.fragments.EntriesFragment;

/** Job 8: the protected-contacts list. */
@RunWith(RobolectricTestRunner.class)
public class EntriesScreenTest {

    public static EntriesFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EntriesFragment) return (EntriesFragment) f;
        }
        return null;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Entry) list.getAdapter().getItem(i)).getDisplayName());
        }
        return names;
    }

    /** The row's swipe panel shows while the finger slides (hidden before the swipe). */
    static void swipeLeft(ListView list, int position) {
        View row = list.getChildAt(position), panel = (View) row.findViewById(R.id.swipeTextPanel).getParent();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + row.getWidth() * 0.9f, y = at[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 8 * x / 10, y, 0));
    }

    /** Whether the progress task's worker (in DialogUtils) waits to enter lock's monitor. */
    static boolean workerBlockedOn(Object lock) {
        for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            if (t.getThreadState() == Thread.State.BLOCKED && t.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock)
                    && Arrays.toString(t.getStackTrace()).contains("DialogUtils")) return true;
        }
        return false;
    }

    @Test
    public void listAddEditSweepDeleteMerge() throws Exception {
        Screens.freshDevice();
        Entry alice = entry("Alice", "5551001"), bob = entry("Bob", "5551002"), carol = entry("Carol", "5551003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        idle(500);
        main.selectSection(MainActivity.MainSection.Entries);
        final EntriesFragment page = fragment(main);
        final ListView list = page.getListView();
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names(list));

        // the search narrows the list by name
        page.onClick(new RoboMenuItem(R.id.menu_search));
        EditText search = (EditText) main.findViewById(R.id.findNameEdit);
        search.setText("car");
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Carol"), names(list));
        page.onBackPressed();
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());

        // a tap edits the entry
        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(bob._id, edit.getIntExtra("EXTRA_ENTRY_ID", 0));
        // added by hand, or from the device logs
        page.onClick(new RoboMenuItem(R.id.menu_add_number));
        assertEquals(EntrySetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page.onClick(new RoboMenuItem(R.id.menu_add_from_logs));
        ShadowActivity.IntentForResult logs = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SystemLogsActivity.class.getName(), logs.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(logs.intent, Activity.RESULT_OK, new Intent().putExtra("number", "5552000"));
        assertEquals("5552000", shadowOf(main).getNextStartedActivity().getStringExtra("number"));

        // long press starts multi-select; two selected merge into the first
        page.onItemLongClick(list, null, 0, 0);
        shadowOf(list).performItemClick(1);
        page.onClick(new RoboMenuItem(R.id.menu_link));
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Alice", "Carol"), names(list));
        assertEquals(2, FirewallDb.getInstance().entries.getById(alice._id).getNumbers().size());

        // a swipe to the left puts the contact in sweep mode, once the dialog is understood
        idle(500);
        swipeLeft(list, 0);
        idle(1000);
        byText(dialogView(), main.getString(R.string.understand)).performClick();
        idle(100);
        assertTrue(FirewallDb.getInstance().entries.getById(alice._id).inSweepMode);

        // deleted after its logs are exported back to the phone
        LogEntry sms = new LogEntry();
        sms.contactId = carol._id;
        sms.rawNumber = "5551003";
        sms.entryType = EventType.Sms.code;
        sms.body = "see you";
        sms.dateTime = 1000L;
        sms.save();
        log(carol, EventType.Call, EventSide.Incoming, null, 60000);
        shadowOf(main.getApplication()).grantPermissions("android.permission.SEND_SMS", "android.permission.READ_SMS",
                "android.permission.WRITE_SMS", "android.permission.WRITE_CONTACTS", "android.permission.WRITE_CALL_LOG",
                "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS");
        page.onItemLongClick(list, null, 1, 1);
        page.onClick(new RoboMenuItem(R.id.menu_delete));
        // A loader still reading the database would wait on the clock held below, with the database locked.
        idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("loadInBackground"))));
        // The task's worker posts onAbort, then posts again before runTask; each post reads the
        // clock, then enters the main queue. Kept out of the queue, then out of the clock, the
        // worker posts onAbort alone, and the UI thread runs it (leaving multi-select) first.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            for (int i = 0; !workerBlockedOn(queue); i++) { assertTrue(i < 1000); Thread.sleep(5); }
            synchronized (ShadowPausedSystemClock.class) {
                for (int i = 0; !workerBlockedOn(ShadowPausedSystemClock.class); i++) { assertTrue(i < 1000); queue.wait(5); }
                idle(0);
            }
        }
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(null, FirewallDb.getInstance().entries.getById(carol._id));
        assertEquals(0, FirewallDb.getInstance().draftTable.forContact(carol._id, null).size());
        try (Cursor inbox = main.getContentResolver().query(Uri.parse("content://sms"), null, "body = ?", new String[]{"see you"}, null)) {
            assertEquals(1, inbox.getCount());
        }
        try (Cursor calls = main.getContentResolver().query(Uri.parse("content://call_log/calls"), null, "number = ?", new String[]{"5551003"}, null)) {
            assertEquals(1, calls.getCount());
        }
    }

    @Test
    public void aSwipeBelowTheRowsAfterATapSwipesNoRow() throws Exception {
        Screens.freshDevice();
        entry("Alice", "5551001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent()).setup().get();
        idle(500);
        main.selectSection(MainActivity.MainSection.Entries);
        final ListView list = fragment(main).getListView();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        idle(500);
        View row = list.getChildAt(0), panel = (View) row.findViewById(R.id.swipeTextPanel).getParent();
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + row.getWidth() * 0.9f, y = at[1] + row.getHeight() / 2f, below = y + row.getHeight() * 2;
        long t = android.os.SystemClock.uptimeMillis();
        // a tap on the row, then a slide to the left from the empty list below it swipes no row
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 300, MotionEvent.ACTION_DOWN, x, below, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 300 + i * 20, MotionEvent.ACTION_MOVE, x - i * x / 10, below, 0));
        }
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}
