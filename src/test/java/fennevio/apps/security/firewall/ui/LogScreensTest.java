package fennevio.apps.security.firewall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import device.network.Mmsc;
import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.DraftDao;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.phone.PhoneLogger;
import fennevio.apps.security.firewall.ui.fragments.ConversationFragment;
import fennevio.apps.security.firewall.ui.fragments.GlobalConversationFragment;
import fennevio.apps.security.firewall.ui.fragments.GroupConversationFragment;
import fennevio.apps.security.firewall.ui.fragments.MetaLogsFragment;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.daemon.service.PhoneDaemonTest;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.mms.MmsWapPushTest;
import tiny.lib.phone.mms.ui.MessageItem;
import tiny.lib.phone.mms.worker.ApnSettings;
import tiny.lib.phone.mms.worker.MmsManager;
import tiny.lib.phone.sms.MultipartSms;
import tiny.lib.phone.sms.SmsWrapper;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.ui.widget.ActionBarItemView;
import tiny.lib.ui.widget.ActionBarView;

/** Jobs 4-7, 10, 11, 35: the log screens over entries and logs written the way the core writes them. */
@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {

    private Entry alice, bob;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        Screens.freshDevice();
        // the rows cached by id belong to an earlier test's database
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("tiny.lib.sorm.cursor.EntityCache"), "instancesByClass")).clear();
        alice = entry("Alice", "+15550001");
        bob = entry("Bob", "+15550002");
        log(alice, EventType.Sms, EventSide.Incoming, "hello there", 90000);
        log(alice, EventType.Call, EventSide.Missed, null, 60000);
        log(bob, EventType.Sms, EventSide.Incoming, "lunch today?", 30000);
    }

    /** Screens opened by a test are closed after it, as the user leaves them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened)
            if (!controller.get().isDestroyed()) {
                controller.get().finish();
                controller.pause().stop().destroy();
            }
        idle();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    public static Entry entry(String name, String... numbers) {
        Entry entry = new Entry();
        entry.numberName = name;
        for (String number : numbers) {
            EntryNumber n = new EntryNumber();
            n.number = number;
            entry.addNumber(n);
        }
        entry.save();
        return entry;
    }

    static LogEntry log(Entry entry, EventType type, EventSide side, String body, long ago) {
        return log(entry, entry.getPrimaryNumber().getNumber(), type, side, body, ago);
    }

    static LogEntry log(Entry entry, String number, EventType type, EventSide side, String body, long ago) {
        LogEntry log = new LogEntry();
        log.rawNumber = number;
        log.entryType = type.code;
        log.side = side.code;
        log.body = body;
        log.dateTime = System.currentTimeMillis() - ago;
        return (LogEntry) PhoneLogger.logEvent(entry, log, true);
    }

    /** Runs the main looper while background work (executors, filters) posts back to it. */
    static void idle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    /** The bar's button for a menu item, clicked as the user taps it. */
    static void tap(ActionBarView bar, int itemId) {
        assertTrue(bar.getActionView(itemId).performClick());
    }

    /** The texts of every row the list's adapter shows. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            for (TextView t : views(adapter.getView(i, null, list), TextView.class, new ArrayList<TextView>()))
                if (t.getVisibility() == View.VISIBLE) sb.append(t.getText()).append('|');
            sb.append('\n');
        }
        return sb.toString();
    }

    static String clipboard(android.content.Context context) {
        return ((android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    static Fragment logsPage(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MetaLogsFragment) return f.getChildFragmentManager().findFragmentById(R.id.mainView);
        return null;
    }

    @Test
    public void timelineSearchesOpensAndDeletes() {
        // a call next to the missed one from the same number folds into its row
        log(alice, EventType.Call, EventSide.Incoming, null, 50000);
        Config.setGlobalLogsMode(1);
        MainActivity main = open(MainActivity.class, MainActivity.createIntent()).get();
        GlobalConversationFragment page = (GlobalConversationFragment) logsPage(main);
        ListView list = page.getListView();
        String shown = rows(list);
        assertEquals(shown, 3, list.getAdapter().getCount());
        assertTrue(shown, shown.indexOf("lunch today?") < shown.indexOf("hello there"));
        List<ActionBarView> bars = views(page.getView(), ActionBarView.class, new ArrayList<ActionBarView>());
        // one bar: the selection bar shows only in multi-select
        View selectionBar = (View) bars.get(1).getParent();
        assertEquals(View.GONE, selectionBar.getVisibility());

        // search narrows the timeline to the matching message
        tap(bars.get(0), R.id.menu_search);
        idle();
        TextView filter = (TextView) page.getView().findViewById(R.id.findNameEdit);
        filter.setText("lunch");
        idle();
        shown = rows(list);
        assertEquals(shown, 1, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("Bob"));
        assertTrue(page.onBackPressed());
        idle();
        assertEquals(3, list.getAdapter().getCount());

        // a tap opens that contact's conversation
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());

        // new message opens compose; a click listener set on its menu item hears the tap too
        final List<MenuItem> heard = new ArrayList<MenuItem>();
        bars.get(0).getMenu().findItem(R.id.menu_new_message).setOnMenuItemClickListener(item -> {
            heard.add(item);
            return false;
        });
        tap(bars.get(0), R.id.menu_new_message);
        assertEquals(ComposeMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, heard.size());

        // long press selects, copy puts the message on the clipboard
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertEquals(View.VISIBLE, selectionBar.getVisibility());
        tap(bars.get(1), R.id.menu_copy);
        assertEquals("lunch today?", clipboard(main));
        assertEquals(GlobalConversationFragment.SelectionMode.Normal, page.getMode());
        idle();
        assertEquals(View.GONE, selectionBar.getVisibility());

        // long press selects, delete removes the selected row from the log
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        tap(bars.get(1), R.id.menu_delete);
        idle();
        assertEquals(3, FirewallDb.getInstance().logEntries.size());
        assertEquals(null, FirewallDb.getInstance().logEntries.getLatestLogForEntry(bob.getId()));
        assertEquals(2, list.getAdapter().getCount());

        // and from the search list
        tap(bars.get(0), R.id.menu_search);
        idle();
        filter.setText("hello");
        idle();
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        tap(bars.get(1), R.id.menu_delete);
        idle();
        assertEquals(null, FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId(), EventType.Sms));
        assertEquals(2, FirewallDb.getInstance().logEntries.size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void swipingATimelineRowLeftCallsItsNumberBack() {
        Config.setGlobalLogsMode(1);
        MainActivity main = open(MainActivity.class, MainActivity.createIntent()).get();
        ListView list = ((GlobalConversationFragment) logsPage(main)).getListView();
        // the top row is Bob's message, its swipe panel hidden; the finger goes down on it and slides far to the left
        View panel = (View) list.getChildAt(0).findViewById(R.id.swipeTextPanel).getParent();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        int[] at = new int[2];
        list.getChildAt(0).getLocationOnScreen(at);
        float y = at[1] + list.getChildAt(0).getHeight() / 2f, x = at[0] + list.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * x / 5, y, 0));
        assertEquals(View.VISIBLE, panel.getVisibility());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x / 5, y, 0));
        idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+15550002", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void aShortSwipeNearARowsLeftEdgeCallsNoOne() {
        Config.setGlobalLogsMode(1);
        MainActivity main = open(MainActivity.class, MainActivity.createIntent()).get();
        ListView list = ((GlobalConversationFragment) logsPage(main)).getListView();
        shadowOf(main).clearNextStartedActivities();
        // the finger goes down a fifth of the way into Bob's row and slides left by 15% of the row's width
        int[] at = new int[2];
        list.getChildAt(0).getLocationOnScreen(at);
        float y = at[1] + list.getChildAt(0).getHeight() / 2f, x = at[0] + list.getWidth() / 5f, d = list.getWidth() * 0.15f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - d / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - d, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - d, y, 0));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void groupedConversationsDeleteAContactsLogs() {
        MainActivity main = open(MainActivity.class, MainActivity.createIntent()).get();
        GroupConversationFragment page = (GroupConversationFragment) logsPage(main);
        ListView list = page.getListView();
        String shown = rows(list);
        assertEquals(shown, 2, list.getAdapter().getCount());
        assertTrue(shown, shown.startsWith("Bob|lunch today?|"));
        assertTrue(shown, shown.contains("Alice|Missed call from"));
        List<ActionBarView> bars = views(page.getView(), ActionBarView.class, new ArrayList<ActionBarView>());

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());

        // Bob's message and Alice's call picked, then Bob's put back: a missed call has no text to copy
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(0);
        assertEquals(View.GONE, bars.get(1).getActionView(R.id.menu_copy).getVisibility());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        tap(bars.get(1), R.id.menu_delete);
        idle();
        assertEquals(null, FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId()));
        assertEquals(1, FirewallDb.getInstance().logEntries.size());
        assertEquals(1, list.getAdapter().getCount());

        tap(bars.get(0), R.id.menu_switch_log_ui);
        idle();
        assertTrue(logsPage(main) instanceof GlobalConversationFragment);
        // the grouped page, its view gone, no longer hears of log changes
        Object observers = ((Map<?, ?>) ReflectionHelpers.getStaticField(PersistentDbObject.class, "OBSERVERS")).get(LogEntry.class);
        assertFalse(((Set<?>) ReflectionHelpers.getField(observers, "observers")).contains(page));
    }

    @Test
    public void groupedConversationsShowAnSmsScreenedWhileOpen() throws Exception {
        ListView list = ((GroupConversationFragment) logsPage(open(MainActivity.class, MainActivity.createIntent()).get())).getListView();
        // screening logs on its worker thread
        Thread screening = new Thread(() -> log(alice, EventType.Sms, EventSide.Incoming, "are you there?", 0));
        screening.start();
        screening.join();
        idle();
        assertTrue(rows(list), rows(list).startsWith("Alice|are you there?|"));
    }

    /** SMS granted, and the phone's one SIM subscription for SmsManager's default instance. */
    static void smsDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
    }

    /** The conversation's tab pages in pager order: All, Calls, SMS. */
    static List<ConversationFragment> tabs(FragmentActivity activity) {
        List<ConversationFragment> tabs = new ArrayList<ConversationFragment>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ConversationFragment) tabs.add((ConversationFragment) f);
        Collections.sort(tabs, new Comparator<ConversationFragment>() {
            @Override
            public int compare(ConversationFragment a, ConversationFragment b) {
                return a.getArguments().getInt("EXTRA_EVENT_TYPE") - b.getArguments().getInt("EXTRA_EVENT_TYPE");
            }
        });
        return tabs;
    }

    @Test
    public void conversationTabsSendSmsKeepDraftCopyAndDelete() {
        smsDevice();
        ActivityController<ConversationActivity> controller = open(ConversationActivity.class,
                ConversationActivity.createIntentWithNumber(alice.getId(), EventType.Sms, "+15550001"));
        ConversationActivity activity = controller.get();
        List<ConversationFragment> tabs = tabs(activity);
        assertEquals(3, tabs.size());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, tabs.get(0).getListView().getAdapter().getCount());
        assertTrue(rows(tabs.get(1).getListView()).contains("+15550001"));
        ListView sms = tabs.get(2).getListView();
        assertEquals(1, sms.getAdapter().getCount());
        assertTrue(rows(sms).contains("hello there"));
        assertTrue(FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId()).readed);

        // send: the message goes to the radio and into the log
        View page = tabs.get(2).getView();
        TextView text = (TextView) page.findViewById(R.id.smsText);
        text.setText("see you at 5");
        assertTrue(page.findViewById(R.id.btnSend).performClick());
        idle();
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15550001", sent.getDestinationAddress());
        assertEquals("see you at 5", sent.getParts().get(0));
        assertEquals("see you at 5", FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId(), EventType.Sms).body);
        assertEquals(2, sms.getAdapter().getCount());

        // call: the contact's one number is dialled
        tap(views(activity.getWindow().getDecorView(), ActionBarView.class, new ArrayList<ActionBarView>()).get(0), R.id.menu_call);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+15550001", call.getData().getSchemeSpecificPart());

        // draft: kept for this contact when the screen goes away, back in the box when it opens again
        text.setText("half written");
        activity.finish();
        controller.pause().stop().destroy();
        assertEquals("half written", DraftDao.loadById(alice.getId()).getBody());
        assertEquals(null, DraftDao.loadById(bob.getId()));
        activity = open(ConversationActivity.class,
                ConversationActivity.createIntentWithNumber(alice.getId(), EventType.Sms, "+15550001")).get();
        tabs = tabs(activity);
        assertEquals("half written", ((TextView) tabs.get(2).getView().findViewById(R.id.smsText)).getText().toString());

        // copy and delete a message through multi-select
        sms = tabs.get(2).getListView();
        List<ActionBarView> bars = views(activity.getWindow().getDecorView(), ActionBarView.class, new ArrayList<ActionBarView>());
        sms.getOnItemLongClickListener().onItemLongClick(sms, null, 0, 0);
        tap(bars.get(1), R.id.menu_copy);
        assertEquals("hello there", clipboard(activity));
        sms.getOnItemLongClickListener().onItemLongClick(sms, null, 0, 0);
        tap(bars.get(1), R.id.menu_delete);
        idle();
        assertEquals("see you at 5", FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId(), EventType.Sms).body);
        assertEquals(2, FirewallDb.getInstance().logEntries.getLogsForEntry(alice.getId(), null).size());
        assertEquals(1, sms.getAdapter().getCount());
    }

    @Test
    public void conversationDownloadsAnMmsFromTheMmsc() throws Exception {
        Mmsc mmsc = new Mmsc();
        try {
            ApnSettings.setCarrier("mms", mmsc.url(), null, null);
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_MMS, 0, true, NetworkInfo.State.CONNECTED));
            // with auto-download off the user downloads; Alice's MMS is screened while her conversation is open
            Config.setMmsAutoDownload(false);
            MainActivity main = open(MainActivity.class, MainActivity.createIntent()).get();
            ListView sms = tabs(open(ConversationActivity.class,
                    ConversationActivity.createIntentWithNumber(alice.getId(), EventType.Sms, "+15550001")).get()).get(2).getListView();
            PhoneEvent event = PhoneEvent.newEvent(EventType.Mms, EventSide.Incoming, "+15550001", System.currentTimeMillis());
            event.source = MultipartSms.create(SmsWrapper.create(true, false, false, 0, "b" + PhoneDaemonTest.hex(PhoneDaemonTest.wapPushPdu(
                    "+15550001", MmsWapPushTest.notificationInd(mmsc.hold("m1", MmsWapPushTest.retrieveConf()))))));
            // the core screens it on its worker; the worker waits for MmsManager's first instance (its lock is
            // held here) after the row is logged, and the open list shows the row meanwhile
            Thread worker = new Thread(() -> alice.getAction().matches(alice, event));
            ReflectionHelpers.setStaticField(MmsManager.class, "mInst", null);
            synchronized (MmsManager.class) {
                worker.start();
                while (worker.isAlive() && !Arrays.toString(worker.getStackTrace()).contains("MmsManager.get")) Thread.sleep(5);
                for (int i = 0; i < 200 && sms.getAdapter().getCount() < 2; i++) idle();
                assertEquals(2, rows(sms).split("\n").length);
            }
            worker.join();
            idle();
            // not downloaded yet, it is Alice's last event in the grouped conversations
            assertTrue(rows(((GroupConversationFragment) logsPage(main)).getListView()).contains("Incoming MMS"));

            View download = null;
            for (TextView t : views(sms, TextView.class, new ArrayList<TextView>()))
                if (t.getId() == R.id.mmsDownloadButton && t.getVisibility() == View.VISIBLE) download = t;
            assertTrue(download.performClick());
            for (int i = 0; i < 200 && FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId(), EventType.Mms).mmsUri == null; i++)
                idle();
            String downloaded = FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId(), EventType.Mms).mmsUri;
            assertEquals("hello :-)", MessageItem.create(RuntimeEnvironment.getApplication(), Uri.parse(downloaded)).body);
            // the conversation opened again shows the downloaded MMS's text in its row
            ListView again = tabs(open(ConversationActivity.class,
                    ConversationActivity.createIntentWithNumber(alice.getId(), EventType.Sms, "+15550001")).get()).get(2).getListView();
            String shown = "";
            for (TextView t : views(again, TextView.class, new ArrayList<TextView>())) shown += t.getText() + "|";
            assertTrue(shown, shown.contains("|hello :-)|"));
        } finally {
            mmsc.close();
        }
    }

    @Test
    public void composeToAProtectedNumber() {
        smsDevice();
        ComposeMessageActivity activity = open(ComposeMessageActivity.class, ComposeMessageActivity.createIntent()).get();
        Spinner picker = (Spinner) activity.findViewById(R.id.contactSelect);
        assertEquals(2, picker.getAdapter().getCount());
        // the number of the latest logged event comes first, its SMS thread below
        assertEquals("+15550002", ((PhoneNumberEntry) picker.getSelectedItem()).getNumber());
        assertTrue(rows(tabs(activity).get(0).getListView()).contains("lunch today?"));

        int alicePos = ((PhoneNumberEntry) picker.getAdapter().getItem(0)).getNumber().equals("+15550001") ? 0 : 1;
        picker.setSelection(alicePos);
        idle();
        ConversationFragment thread = tabs(activity).get(0);
        assertTrue(rows(thread.getListView()).contains("hello there"));
        ((TextView) thread.getView().findViewById(R.id.smsText)).setText("on my way");
        assertTrue(thread.getView().findViewById(R.id.btnSend).performClick());
        idle();
        assertEquals("+15550001", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("on my way", FirewallDb.getInstance().logEntries.getLatestLogForEntry(alice.getId(), EventType.Sms).body);
    }

    /** The device-log picker, opened as the entries list opens it for a result, answers with the tapped row. */
    private Intent pick(String number) {
        SystemLogsActivity activity = open(SystemLogsActivity.class, SystemLogsActivity.createIntent()).get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (number.equals(((LogEntry2) list.getAdapter().getItem(i)).getNumberRawFormatted())) shadowOf(list).performItemClick(i);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void deviceLogPickerReturnsContactOrNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+15550300");
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 1000);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DURATION, 10);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "+15550400");
        sms.put(Telephony.Sms.BODY, "hi");
        sms.put(Telephony.Sms.DATE, System.currentTimeMillis() - 2000);
        sms.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        resolver.insert(Telephony.Sms.CONTENT_URI, sms);
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "+15550300");
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        Cursor c = resolver.query(Phone.CONTENT_URI, new String[] {Phone.CONTACT_ID}, null, null, null);
        assertTrue(c.moveToFirst());
        int contactId = c.getInt(0);
        c.close();

        assertEquals(contactId, pick("+15550300").getIntExtra("contact_id", -1));
        assertEquals("+15550400", pick("+15550400").getStringExtra("number"));
    }

    private Intent quickCard(int viewId) {
        QuickContactActivity card = open(QuickContactActivity.class, QuickContactActivity.createIntent(alice.getId())).get();
        assertEquals("Alice", ((TextView) card.findViewById(R.id.contactName)).getText().toString());
        assertEquals("+15550001", ((TextView) card.findViewById(R.id.numberText)).getText().toString());
        assertTrue(card.findViewById(viewId).performClick());
        assertTrue(card.isFinishing());
        return shadowOf(card).getNextStartedActivity();
    }

    @Test
    public void quickContactCallsMessagesAndEdits() {
        Intent call = quickCard(R.id.numberBadge);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+15550001", call.getData().getSchemeSpecificPart());
        Intent message = quickCard(R.id.smsButton);
        assertEquals(ConversationActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("+15550001", message.getStringExtra("EXTRA_PREFERRED_NUMBER"));
        assertEquals(EntrySetupActivity.class.getName(), quickCard(R.id.contactShowButton).getComponent().getClassName());
    }

    @Test
    public void replyGoesToTheNumberThatWroteAndAFailedMessageReturnsToTheBox() {
        smsDevice();
        Entry carol = entry("Carol", "+15550011", "+15550012");
        LogEntry wrote = log(carol, "+15550012", EventType.Sms, EventSide.Incoming, "where are you", 60000);
        LogEntry failed = log(carol, EventType.Sms, EventSide.Failed, "call me", 30000);
        assertEquals(LogEntry.STATUS_FAILED, failed.status);
        // opened from the timeline's row: no preferred number
        ConversationActivity activity = open(ConversationActivity.class, ConversationActivity.createIntent(wrote)).get();
        ConversationFragment sms = tabs(activity).get(2);
        ListView list = sms.getListView();
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        idle();
        TextView text = (TextView) sms.getView().findViewById(R.id.smsText);
        assertEquals("call me", text.getText().toString());
        assertEquals("where are you", FirewallDb.getInstance().logEntries.getLatestLogForEntry(carol.getId()).body);

        assertTrue(sms.getView().findViewById(R.id.btnSend).performClick());
        idle();
        assertEquals("+15550012", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

        // call with two numbers: the pop-up lists them, the picked one is dialled
        ActionBarView top = views(activity.getWindow().getDecorView(), ActionBarView.class, new ArrayList<ActionBarView>()).get(0);
        tap(top, R.id.menu_call);
        android.view.SubMenu numbers = top.getMenu().findItem(R.id.menu_call).getSubMenu();
        assertEquals(2, numbers.size());
        ((ActionBarItemView) top.getActionView(R.id.menu_call)).onClick(numbers.getItem(1));
        assertEquals("+15550012", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
    }
}
