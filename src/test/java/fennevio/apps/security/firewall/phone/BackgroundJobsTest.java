package fennevio.apps.security.firewall.phone;

import static fennevio.apps.security.firewall.phone.ScreeningTest.poll;
import static fennevio.apps.security.firewall.phone.ScreeningTest.saveEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import fennevio.apps.security.firewall.DeviceHost;
import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.db.objects.PendingNotification;
import fennevio.apps.security.firewall.notifications.LightNotification;
import fennevio.apps.security.firewall.notifications.NotifyManager;
import fennevio.apps.security.firewall.notifications.StatusNotification;
import fennevio.apps.security.firewall.ui.MainActivity;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.utils.PhoneBookUtils.ContentUris2;

/** The app's background jobs, each started as the Android host starts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ScreeningTest.startDevice();
    }

    /** The services the host ran for this test end with it. */
    @After
    public void tearDown() {
        DeviceHost.stopServices();
    }

    private static LogEntry blockedSms(Entry entry) {
        LogEntry log = new LogEntry();
        log.contactId = entry.getId();
        log.entryType = EventType.Sms.code;
        log.side = EventSide.Incoming.code;
        log.body = "a blocked message";
        log.save();
        return log;
    }

    private int posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void bootStartsTheServiceThatWatchesTheMessageStores() throws Exception {
        Config.setWizardComplete(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_BOOT_COMPLETED", started.getAction());
        DeviceHost.runServices();
        assertTrue(poll(() -> !shadowOf(app.getContentResolver()).getContentObservers(ContentUris2.MmsSmsUris.baseUri).isEmpty()));
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContentUris2.SmsUris.contentUri).size());
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContentUris2.MmsUris.contentUri).size());
        // the service's root probe (the su stand-in grants it) ends before the next test starts
        assertTrue(poll(Config::isRootRequested));
    }

    @Test
    public void sentSmsMovesFromSendingToSentToDelivered() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Config.setSmsDeliveryReportsEnabled(true);
        Entry entry = saveEntry("Friend", "+15557654321", SecurityMode.Sweep, CallResponse.Ignore);

        assertTrue(SmsSender.sendSms(entry, "+15557654321", "see you at six"));
        LogEntry log = FirewallDb.getInstance().logEntries.findLatest(entry.getId(), EventType.Sms);
        assertEquals(0, log.status);
        assertEquals(EventSide.Outgoing.code, log.side);
        org.robolectric.shadows.ShadowSmsManager.TextMultipartParams params =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15557654321", params.getDestinationAddress());

        params.getSentIntents().get(0).send();
        DeviceHost.runServices();
        assertTrue(poll(() -> FirewallDb.getInstance().logEntries.getById(log._id).status == 1));
        params.getDeliveryIntents().get(0).send();
        DeviceHost.runServices();
        assertTrue(poll(() -> FirewallDb.getInstance().logEntries.getById(log._id).status == 2));

        // the same text again within the minute is a message of its own
        assertTrue(SmsSender.sendSms(entry, "+15557654321", "see you at six"));
        assertEquals(2, FirewallDb.getInstance().logEntries.queryLogsForEntry(entry.getId(), EventType.Sms).count());
        assertEquals(2, FirewallDb.getInstance().logEntries.getById(log._id).status);
    }

    @Test
    public void serviceOpensTheAppAndResetsTheSettings() throws Exception {
        Config.setSweepMode(true);
        app.startService(UpdateService.createActionIntent(UpdateService.ACTION_RESET));
        app.startService(UpdateService.createActionIntent(UpdateService.ACTION_OPEN_APPLICATION));
        DeviceHost.runServices();
        Intent opened = poll(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(poll(() -> !Config.isSweepMode()));
    }

    @Test
    public void notificationIsPostedPersistedAndDismissedByItsClick() throws Exception {
        Entry entry = saveEntry("Friend", "+15557654321", SecurityMode.Block, CallResponse.Ignore);
        StatusNotification n = new StatusNotification(entry.getId(), EventType.Sms.code, "Blocked", "a message",
                android.R.drawable.stat_notify_chat, 0);
        n.mEntryId = entry.getId();
        n.mLogEntryId = blockedSms(entry)._id;
        NotifyManager.postNotification(n);
        DeviceHost.runServices();
        assertTrue(poll(() -> posted() == 1));
        assertTrue(poll(() -> FirewallDb.getInstance().pendingNotifications.size() == 1));

        PendingIntent click = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent;
        Config.setNotifyClickAction(0);
        click.send();
        DeviceHost.runServices();
        DeviceHost.runServices();
        assertTrue(poll(() -> posted() == 0));
        assertTrue(poll(() -> FirewallDb.getInstance().pendingNotifications.size() == 0));
    }

    @Test
    public void everyBootRepostsPersistedNotifications() throws Exception {
        Entry entry = saveEntry("Friend", "+15557654321", SecurityMode.Block, CallResponse.Ignore);
        entry.getAction().getProperties().messagesStatusBarEnabled.set(true);
        entry.getAction().getStorage().save();
        LogEntry log = blockedSms(entry);
        PendingNotification pending = new PendingNotification();
        pending.logEntryId = log._id;
        pending.save();

        // each boot starts with an empty status bar and re-posts what is pending
        for (int boot = 0; boot < 2; boot++) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            app.startService(UpdateService.createActionIntent("ACTION_BOOT_COMPLETED"));
            // the service's re-post starts NotifyManager, whenever its thread gets there
            assertTrue(poll(() -> {
                DeviceHost.runServices();
                return posted() == 1;
            }));
            // and pending again for the next boot
            assertTrue(poll(() -> FirewallDb.getInstance().pendingNotifications.size() > 0));
        }
    }

    @Test
    public void ledNotificationIsPostedOnAChannelWithLights() throws Exception {
        Entry entry = saveEntry("Friend", "+15557654321", SecurityMode.Block, CallResponse.Ignore);
        LightNotification n = new LightNotification(entry.getId(), EventType.Sms.code, 0xff00ff00, 500, 2000);
        n.mEntryId = entry.getId();
        n.mLogEntryId = blockedSms(entry)._id;
        NotifyManager.postNotification(n);
        DeviceHost.runServices();
        assertTrue(poll(() -> posted() == 1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later light the LED from the notification's channel
        assertTrue(nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId()).shouldShowLights());
    }

    @Test
    public void mmsDownloadTakesThePhonesPreferredApn() throws Exception {
        android.content.ContentValues apn = new android.content.ContentValues();
        apn.put("type", "default,mms");
        apn.put("mmsc", "http://mms.carrier.test/mms");
        apn.put("mmsproxy", "10.0.0.172");
        apn.put("mmsport", "8080");
        apn.put("current", 1);
        app.getContentResolver().insert(android.net.Uri.parse("content://telephony/carriers"), apn);
        Config.setWizardComplete(true);
        Config.setMmsAutoDownload(true);
        tiny.lib.phone.mms.worker.ApnSettings.setCarrier(null, null, null, null);

        app.startService(UpdateService.createActionIntent("ACTION_CONFIG_CHANGED"));
        DeviceHost.runServices();
        assertTrue(poll(tiny.lib.phone.mms.worker.ApnSettings::isCarrierSane));
        tiny.lib.phone.mms.worker.ApnSettings settings = new tiny.lib.phone.mms.worker.ApnSettings(app, null);
        assertEquals("http://mms.carrier.test/mms", settings.getMmscUrl());
        assertEquals("10.0.0.172", settings.getProxyAddress());
        assertEquals(8080, settings.getProxyPort());
        assertTrue(poll(Config::isRootRequested));
    }

    @Test
    public void logsOlderThanTheirTimeToLiveAreDropped() throws Exception {
        Entry entry = saveEntry("Friend", "+15557654321", SecurityMode.Block, CallResponse.Ignore);
        LogEntry old = blockedSms(entry);
        old.dateTime = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        old.save();
        Config.setLogsTtl(3);

        // the next event logged runs the day's maintenance
        LogEntry recent = blockedSms(entry);
        recent.dateTime = System.currentTimeMillis();
        PhoneLogger.logEvent(entry, recent, true);
        assertTrue(poll(() -> FirewallDb.getInstance().logEntries.size() == 1));
        assertEquals(recent.body, FirewallDb.getInstance().logEntries.findLatest(entry.getId(), EventType.Sms).body);
    }

    @Test
    public void everyLogsTtlChoiceHasItsOwnCutoff() {
        // Forever, a day, a week, a month, three months, a year
        int[] days = {0, 1, 7, 30, 90, 365};
        String[] choices = app.getResources().getStringArray(fennevio.apps.security.firewall.R.array.logsTtls);
        assertEquals(days.length, choices.length);
        for (int i = 0; i < choices.length; i++) {
            Config.setLogsTtl(i);
            long expected = days[i] == 0 ? 0 : System.currentTimeMillis() - days[i] * 24L * 3600 * 1000;
            assertEquals(choices[i], expected, Config.getLogsCutoffTime(), 1000);
        }
    }

    @Test
    public void timedNotificationGoesWhenItsAlarmFires() throws Exception {
        Entry entry = saveEntry("Friend", "+15557654321", SecurityMode.Block, CallResponse.Ignore);
        StatusNotification n = new StatusNotification(entry.getId(), EventType.Sms.code, "Blocked", "a message",
                android.R.drawable.stat_notify_chat, 60000);
        n.mLogEntryId = blockedSms(entry)._id;
        NotifyManager.postNotification(n);
        DeviceHost.runServices();
        assertTrue(poll(() -> posted() == 1));
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = poll(() -> shadowOf(am).peekNextScheduledAlarm());
        assertEquals(android.app.AlarmManager.ELAPSED_REALTIME, alarm.type);

        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        alarm.operation.send();
        DeviceHost.runServices();
        assertTrue(poll(() -> posted() == 0));
    }

    @Test
    public void laterTimedNotificationGetsItsOwnAlarm() throws Exception {
        for (int i = 1; i <= 2; i++) {
            Entry entry = saveEntry("Friend " + i, "+1555765432" + i, SecurityMode.Block, CallResponse.Ignore);
            StatusNotification n = new StatusNotification(entry.getId(), EventType.Sms.code, "Blocked", "a message",
                    android.R.drawable.stat_notify_chat, i * 60000);
            n.mLogEntryId = blockedSms(entry)._id;
            NotifyManager.postNotification(n);
        }
        DeviceHost.runServices();
        assertTrue(poll(() -> posted() == 2));
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm first = poll(() -> shadowOf(am).peekNextScheduledAlarm());

        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        first.operation.send();
        DeviceHost.runServices();
        assertTrue(poll(() -> posted() == 1));
        // the second one's alarm is set a minute on
        assertTrue(poll(() -> shadowOf(am).peekNextScheduledAlarm().triggerAtTime >= first.triggerAtTime + 60000));
    }
}
