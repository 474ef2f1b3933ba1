/*
 * Acts on a phone event that a stored entry applies to: it picks what happens to an incoming call,
 * text or multimedia message, logs the event and posts notifications built from the action's
 * stored preferences. For calls, the mode (sweep, block, secure or allow) sets the CallAction and
 * decides whether the event is logged as missed. Blocked calls may also get an SMS auto-reply.
 * Each numbered event branch ends by scheduling a delayed sweep of the entry. Notifications come
 * from four static builders fed by storage.properties, and each one is tagged with the entry id
 * and the log entry id before it is posted to NotifyManager.
 */
package fennevio.apps.security.firewall.notifications2;

import android.net.Uri;

import fennevio.apps.security.firewall.action.model.ActionHandler;
import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Action;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.notifications.EventNotification;
import fennevio.apps.security.firewall.notifications.LightNotification;
import fennevio.apps.security.firewall.notifications.NotifyManager;
import fennevio.apps.security.firewall.notifications.SoundNotification;
import fennevio.apps.security.firewall.notifications.StatusNotification;
import fennevio.apps.security.firewall.notifications.VibrationNotification;
import fennevio.apps.security.firewall.phone.PhoneLogger;
import fennevio.apps.security.firewall.phone.SmsSender;
import fennevio.apps.security.firewall.phone.Sweeper;
import fennevio.apps.security.firewall.ui.InCallActivity;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.call.CallAction;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.mms.pdu.NotificationInd;
import tiny.lib.phone.mms.pdu.PduPersister;
import tiny.lib.phone.mms.util.exceptions.MmsException;
import tiny.lib.phone.mms.worker.MmsManager;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.ui.preference.meta.core.MetaPreference;

/**
 * Reads all of its settings through storage.properties at the moment of each event, so a
 * preference change takes effect on the next event without rebuilding the handler.
 */
public final class EntryAction extends ActionHandler
{
    public EntryAction(final Action action, final ActionStorage storage)
    {
        super(action, storage);
    }

    /**
     * Builds a SoundNotification from the ringtone preference. The value is read once here, so
     * changing the preference later does not alter a notification already built.
     */
    public static SoundNotification buildCallNotification(final int entryId, final int callType,
            final MetaPreference.Value<String> uriCall)
    {
        return new SoundNotification(entryId, uriCall.get(), callType);
    }

    public static StatusNotification buildSoundNotification(final int entryId, final int callType,
            MetaPreference.Value<String> pTitle, MetaPreference.Value<String> pText,
            MetaPreference.Value<String> iconName, final MetaPreference.Value<Boolean> iconEnable,
            final MetaPreference.Value<Long> iconTime)
    {
        // The icon name is resolved to a resource id at build time. The timeout is iconTime only
        // when iconEnable is true and 0 otherwise: enabled with 30000 gives 30000, and disabled
        // gives 0 whatever iconTime holds.
        return new StatusNotification(entryId, callType, pTitle.get(), pText.get(), ResourceUtils.getResourceIdByName(AppResources.context,
                iconName.get()), iconEnable.get().booleanValue() ? iconTime.get().longValue() : 0);
    }

    @Override
    public final boolean matches(final Entry entry, final PhoneEvent event) {
        TinyLog.debug("Action.execute(): entry: %s, event: %s", entry, event);

        if (event.type == EventType.Call)
        {
            if (event.side == EventSide.Incoming)
            {
                // -------------------- SWEEP MODE --------------------
                final boolean sweep = storage.properties.handleMethod.get() == SecurityMode.Sweep || (entry.inSweepMode || Config.isSweepMode());
                // Sweep mode, from the entry or from the config, takes precedence over the handle
                // method. A ringing call is allowed, and nothing is logged or notified here.
                if (entry.inSweepMode || Config.isSweepMode())
                {
                    if (event.callAlive)
                        event.updateAction(CallAction.Allow);
                }
                // -------------------- BLOCK MODE --------------------
                else
                {
                    if (storage.properties.handleMethod.get() == SecurityMode.Block)
                    {
                        // Block mode acts only while the call is still ringing. If the call has
                        // already ended, this path neither logs it nor posts notifications.
                        if (event.callAlive)
                        {
                            // Call is still ringing Action on that
                            final CallResponse callResponse = storage.properties.blockMethod.get();
                            // Starts as Ignore, so any CallResponse other than HangUp ends up as
                            // Ignore.
                            CallAction ca = CallAction.Ignore;

                            switch (callResponse)
                            {
                                case Ignore:
                                    ca = CallAction.Ignore;
                                    break;
                                case HangUp:
                                    ca = CallAction.Hangup;
                                    break;
                            }
                            event.updateAction(ca);
                            // The side must be changed to Missed before logEvent, so the log
                            // records a missed call rather than an incoming one.
                            event.side = EventSide.Missed;
                            // A logger session is begun right before each logEvent call on every
                            // logging path.
                            PhoneLogger.Session.begin();
                            final LogEntry2 le = PhoneLogger.logEvent(entry, event, false);

                            // withSound is true here, so a blocked ringing call can get all four
                            // notification kinds.
                            postCallNotifications(entry, event, le, true);
                            // An auto-reply needs three things: a number that NumberUtils accepts
                            // as a phone number, auto-reply turned on, and non-empty reply text.
                            // If any one is missing, nothing is sent.
                            if (NumberUtils.isPhoneNumber(event.getNumber()))
                            {
                                if (storage.properties.smsReplyEnabled.get().booleanValue())
                                {
                                    final String message = storage.properties.smsReplyText.get();
                                    if (StringUtils.isNotEmpty(message))
                                    {
                                        final SmsSender sender = SmsSender.SmsSenderHolder.instance;
                                        // The entry is passed along with the number and the text,
                                        // so the reply is tied to the entry that matched.
                                        SmsSender.sendAutoReply(entry, event.getNumber(), message);
                                    }
                                }
                            }
                        }
                    }
                    // -------------------- SECURE MODE --------------------
                    else if (storage.properties.handleMethod.get() == SecurityMode.Secure)
                    {
                        // While the call rings, Secure mode ignores it and hands it to
                        // InCallActivity. The outcome is settled only once the call is no longer
                        // alive.
                        if (event.callAlive)
                        {
                            event.updateAction(CallAction.Ignore);
                            InCallActivity.startCall(AppResources.context, entry, event);
                        }
                        else
                        {
                            // After the call ends, it is logged as missed and notified only when
                            // clearSelection returns false. That notice has no sound and no
                            // vibration, since withSound is false. finishCall runs in both cases.
                            if (!InCallActivity.clearSelection())
                            {
                                event.side = EventSide.Missed;
                                PhoneLogger.Session.begin();
                                final LogEntry2 le = PhoneLogger.logEvent(entry, event, false);

                                postCallNotifications(entry, event, le, false);
                            }
                            InCallActivity.finishCall();
                        }
                    }
                    // -------------------- ALLOW MODE --------------------
                    else
                    {
                        // Allow mode only lets a ringing call through. It does not log or notify.
                        if (event.callAlive)
                            event.updateAction(CallAction.Allow);
                    }
                }
                // Runs after every incoming-call mode with a 2000 ms delay. The sweep value is
                // passed for both of the first two flags, and the callback only writes a debug
                // line.
                Sweeper.getInstance().sweepEntry(2000L, entry, sweep, sweep, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TinyLog.debug("Sweep of %s complete", entry);
                    }
                });
            }
            else if ((event.side == EventSide.Outgoing || event.side == EventSide.Active) && !event.callAlive
                    && !event.callAlive && !event.primary)
            {
                // Outgoing or active calls are swept only once they are no longer alive and the
                // event is not primary, with all flags false.
                Sweeper.getInstance().sweepEntry(2000L, entry, false, false, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TinyLog.debug("Sweep of %s complete", entry);
                    }
                });
            }
        }
        else if (event.type == EventType.Sms)
        {
            if (event.side == EventSide.Incoming)
            {
                // An incoming text is ignored, then logged in a new logger session. handle then
                // posts the message notifications using the new log entry's id.
                event.notifyAllowance(CallAction.Ignore);
                PhoneLogger.Session.begin();
                LogEntry2 le = PhoneLogger.logEvent(entry, event, false);

                handle(entry, event, le);
                Sweeper.getInstance().sweepEntry(2000L, entry, false, false, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TinyLog.debug("Sweep of %s complete", entry);
                    }
                });
            }
            else if (event.side == EventSide.Outgoing)
            {
                Sweeper.getInstance().sweepEntry(2000L, entry, false, false, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TinyLog.debug("Sweep of %s complete", entry);
                    }
                });
                // An outgoing text is allowed only after its sweep has been scheduled.
                event.notifyAllowance(CallAction.Allow);
            }
        }
        else if (event.type == EventType.Mms)
        {
            if (event.side == EventSide.Incoming)
            {
                PhoneLogger.Session.begin();
                // The cast requires logEvent to return a LogEntry for MMS, since mmsExpireTime
                // and mmsNotifyUri exist only on that type. Any other result throws
                // ClassCastException.
                final LogEntry le = (LogEntry) PhoneLogger.logEvent(entry, event, false);

                event.notifyAllowance(CallAction.Ignore);
                // Message notifications are posted here only when MMS auto-download is turned off.
                if (!Config.isMmsAutoDownload())
                    handle(entry, event, le);

                // Observers of the log table are told about the new log entry before the WAP push
                // is parsed.
                FirewallDb.getInstance().logEntries.notifyObservers();

                Sweeper.getInstance().sweepEntry(2000L, entry, false, false, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TinyLog.debug("Sweep of %s complete", entry);
                    }
                });
                // The listener is registered before the push is parsed, so it is in place for the
                // message that parsing starts.
                MmsManager.get().addListener(LogEntry.MMS_LISTENER);
                final Uri mmUri = MmsManager.get().parseWapPush(event.source.wapPush);
                try
                {
                    final PduPersister persister = PduPersister.getPduPersister(AppResources.context);
                    // The expiry from the loaded notification is multiplied by 1000, turning
                    // seconds into milliseconds: an expiry of 3600 is stored as 3600000.
                    final NotificationInd notificationInd = (NotificationInd) persister.load(mmUri);

                    if (notificationInd != null)
                        le.mmsExpireTime = notificationInd.getExpiry() * 1000L;
                }
                catch (MmsException e)
                {
                    // A load failure is only logged, and the method goes on to the URI step.
                    TinyLog.errorWithMessageAndThrowable("EntryAction", "handleIncomingMms()", e);
                }
                // The log entry is saved only when a URI was parsed. With a null URI, an expiry
                // set above is not saved here.
                if (mmUri != null)
                {
                    le.mmsNotifyUri = mmUri.toString();
                    le.save();
                }
            }
            else if (event.side == EventSide.Outgoing)
            {
                Sweeper.getInstance().sweepEntry(2000L, entry, false, false, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TinyLog.debug("Sweep of %s complete", entry);
                    }
                });
                event.notifyAllowance(CallAction.Allow);
            }
        }
        return false;
    }

    /**
     * Posts the notifications configured for a blocked message.
     */
    @Override
    public final void handle(final Entry entry, final PhoneEvent event, final LogEntry2 le)
    {
        if (storage.properties.messagesEnabled.get().booleanValue())
        {
            if (storage.properties.messagesStatusBarEnabled.get().booleanValue())
            {
                final EventNotification n = buildSoundNotification(entry.getId(), event.type.code,
                        storage.properties.messagesStatusBarTitle, storage.properties.messagesStatusBarText,
                        storage.properties.messagesStatusBarIcon, storage.properties.messagesStatusBarTimeOutEnabled,
                        storage.properties.messagesStatusBarTimeOutValue);
                // Tagging the notification with the log entry id and the entry id ties it to the
                // stored event it reports.
                n.mLogEntryId = le.getId();
                n.mEntryId = entry._id;
                NotifyManager.postNotification(n);
            }
            if (storage.properties.messagesLedEnabled.get().booleanValue())
            {
                final EventNotification n = buildIntNotification(entry.getId(), event.type.code,
                        storage.properties.messagesLedColor, storage.properties.messagesLedBlinkLength,
                        storage.properties.messagesLedPauseLength);
                n.mLogEntryId = le.getId();
                n.mEntryId = entry._id;
                NotifyManager.postNotification(n);
            }
            if (storage.properties.messagesSoundEnabled.get().booleanValue())
            {
                final EventNotification n = buildCallNotification(entry.getId(), event.type.code,
                        storage.properties.messagesSoundRingtone);
                n.mLogEntryId = le.getId();
                n.mEntryId = entry._id;
                NotifyManager.postNotification(n);
            }
            if (storage.properties.messagesVibrationEnabled.get().booleanValue())
            {
                final EventNotification n = buildSmsNotification(entry.getId(), event.type.code,
                        storage.properties.messagesVibrationPattern);
                n.mLogEntryId = le.getId();
                n.mEntryId = entry._id;
                NotifyManager.postNotification(n);
            }
        }
    }

    /**
     * Posts the notifications configured for a blocked call: the status-bar and light ones, and the
     * sound and vibration ones only when withSound is set.
     */
    private void postCallNotifications(final Entry entry, final PhoneEvent event, final LogEntry2 le,
            final boolean withSound)
    {
        // Mirrors handle but reads the calls preferences, and the callsEnabled switch turns off
        // all four kinds at once.
        if (storage.properties.callsEnabled.get().booleanValue())
        {
            if (storage.properties.callsStatusBarEnabled.get().booleanValue())
            {
                final EventNotification n = buildSoundNotification(entry.getId(), event.type.code,
                        storage.properties.callsStatusBarTitle, storage.properties.callsStatusBarText,
                        storage.properties.callsStatusBarIcon, storage.properties.callsStatusBarTimeOutEnabled,
                        storage.properties.callsStatusBarTimeOutValue);
                n.mEntryId = entry._id;
                n.mLogEntryId = le.getId();
                NotifyManager.postNotification(n);
            }
            if (storage.properties.callsLedEnabled.get().booleanValue())
            {
                final EventNotification n = buildIntNotification(entry.getId(), event.type.code,
                        storage.properties.callsLedColor, storage.properties.callsLedBlinkLength,
                        storage.properties.callsLedPauseLength);
                n.mLogEntryId = le.getId();
                n.mEntryId = entry._id;
                NotifyManager.postNotification(n);
            }
            // Sound and vibration need both withSound and their own flag, so the ended-call path
            // in Secure mode posts at most the status-bar and light notifications.
            if (withSound && storage.properties.callsSoundEnabled.get().booleanValue())
            {
                final EventNotification n = buildCallNotification(entry.getId(), event.type.code,
                        storage.properties.callsSoundRingtone);
                n.mLogEntryId = le.getId();
                n.mEntryId = entry._id;
                NotifyManager.postNotification(n);
            }
            if (withSound && storage.properties.callsVibrationEnabled.get().booleanValue())
            {
                final EventNotification n = buildSmsNotification(entry.getId(), event.type.code,
                        storage.properties.callsVibrationPattern);
                n.mLogEntryId = le.getId();
                n.mEntryId = entry._id;
                NotifyManager.postNotification(n);
            }
        }
    }

    private static LightNotification buildIntNotification(final int entryId, final int callType,
            final MetaPreference.Value<Integer> prColor, final MetaPreference.Value<Integer> prOn,
            final MetaPreference.Value<Integer> prOff)
    {
        // Builds a LightNotification from the color, blink length and pause length preferences,
        // read once in that order.
        return new LightNotification(entryId, callType, prColor.get().intValue(), prOn.get().intValue(), prOff.get().intValue());
    }

    private static VibrationNotification buildSmsNotification(final int entryId, final int callType,
            final MetaPreference.Value<String> vibCall)
    {
        // Builds a VibrationNotification whose pattern is the stored string, passed through as it
        // stands.
        return new VibrationNotification(entryId, vibCall.get(), callType);
    }
}
