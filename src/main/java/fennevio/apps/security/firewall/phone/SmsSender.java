package fennevio.apps.security.firewall.phone;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.widget.Toast;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.AutoReply;
import fennevio.apps.security.firewall.db.objects.AutoReplyDao;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;

import java.util.ArrayList;

import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.contacts.NumberUtils;

/**
 * Used to send sms to phone number
 * 
 */
public final class SmsSender {

	public static final class SmsSenderHolder
	{
		public static final SmsSender instance = new SmsSender();

		private SmsSenderHolder()
		{
			
		}
		
	}

    /**
     * Sends at most one auto reply per number within the configured interval. Returns false for an
     * empty message, an interval that has not passed, or a send exception.
     */
    public static boolean sendAutoReply(Entry entry, String number, String message)
    {
        if (StringUtils.isEmpty(message)) {
            return false;
        }

	    AutoReplyDao table = FirewallDb.getInstance().autoReplies;
        String normalizedNumber = NumberUtils.normalize(number);
        AutoReply replyInfo = table.createQuery()
                .where("number = ?", new String[]{ NumberUtils.normalize(normalizedNumber) })
                .first();
        if (replyInfo == null)
        {
            // The first reply to a number gets a new record and is always attempted.
            replyInfo = new AutoReply(number);
        }
        else
        {
            // auto reply interval timeout
            if (Math.abs(System.currentTimeMillis() - replyInfo.time) >= Config.getAutoRepliesIntervalMs())
            {
                // try to send reply
            }
            else
            {
                replyInfo = null;
            }
        }

        // cannot send it
        if (replyInfo == null)
        {
            return false;
        }

        // create log entry
        LogEntry newLogEntry = new LogEntry();
        newLogEntry.side = EventSide.Outgoing.code;
        newLogEntry.entryType = EventType.Sms.code;
        newLogEntry.body = message;
        newLogEntry.rawNumber = number;
        newLogEntry.contactId = entry._id;
        newLogEntry.dateTime = System.currentTimeMillis();

        // Logged with isUserTriggered false, so an outgoing SMS with the same time and contact is
        // rejected as a duplicate.
        LogEntry built = newLogEntry;
        newLogEntry = (LogEntry)PhoneLogger.LoggerHolder.getInstance().logEvent(entry, newLogEntry, false);
        // A rejected duplicate gives null: that reply is not sent.
        if (newLogEntry == null)
        {
            return false;
        }
        // For the same text within a minute the logger hands back its earlier entry: this reply is
        // saved as an entry of its own.
        if (newLogEntry.dateTime != built.dateTime)
        {
            built.readed = true;
            built.save();
            newLogEntry = built;
        }
        // Status 0 is only set in memory here; it is saved after the send result is known.
        newLogEntry.status = 0;

	    PendingIntent sentIntent = UpdateService.createSentIntent(newLogEntry);

        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        sentIntents.add(sentIntent);

        try
        {
	        int result = table.sendAutoReply(replyInfo, message, sentIntents);

            // Result 0 saves status 0 and result 2 saves status 3. Any other result returns true
            // without saving the status.
            switch (result)
            {
                case 0:
                    break;

                // sending auto reply failed
                case 2:
                    newLogEntry.status = 3;
                    break;

                default:
                    return true;
            }

            newLogEntry.save();
        }
        catch (Exception e)
        {
            // An exception marks the entry with status 3 and saves it before returning false.
            newLogEntry.status = 3;
            newLogEntry.save();

            return false;
        }
        return true;
    }

	/**
	 * Used to send sms to phone number
	 * @param entry Firewall entry for which log was started
	 * @param number Destination number
	 * @param message Sms content
	 * @return TRUE if message was added to sending queue 
	 */
    public static boolean sendSms(final Entry entry, String number, String message) {
        // add to log..
        LogEntry newLogEntry = new LogEntry();
        newLogEntry.side = EventSide.Outgoing.code;
        newLogEntry.entryType = EventType.Sms.code;
        newLogEntry.body = message;
        newLogEntry.rawNumber = number;
        newLogEntry.contactId = entry._id;

        newLogEntry.dateTime = System.currentTimeMillis();

        // The entry is logged and saved before sending because the sent and delivered intents are
        // built from it.
        LogEntry built = newLogEntry;
        newLogEntry = (LogEntry)PhoneLogger.LoggerHolder.getInstance().logEvent(entry, newLogEntry, false);
        // A rejected duplicate gives null: that message is not sent twice.
        if (newLogEntry == null)
        {
            return false;
        }
        // For the same text within a minute the logger hands back its earlier entry: this message
        // gets an entry of its own.
        if (newLogEntry.dateTime != built.dateTime)
        {
            built.readed = true;
            newLogEntry = built;
        }
        newLogEntry.status = 0;
        newLogEntry.save();

        SmsManager sms = SmsManager.getDefault();

        // The message is always sent as multipart, even when it fits in one part.
        final ArrayList<String> pieces = sms.divideMessage(message);

	    PendingIntent sentIntent = UpdateService.createSentIntent(newLogEntry);
	    PendingIntent deliverIntent = UpdateService.createDeliveredIntent(newLogEntry);

        ArrayList<PendingIntent> deliveredIntents = null;

        final ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        sentIntents.add(sentIntent);

        // Delivery reports are requested only when enabled; a null list asks for none.
        if (Config.isSmsDeliveryReportsEnabled())
        {
            deliveredIntents = new ArrayList<>();
            deliveredIntents.add(deliverIntent);
        }

        try
        {
            sms.sendMultipartTextMessage(number, null, pieces,
                    sentIntents, deliveredIntents);
        }
        catch (Exception e)
        {
            // On failure the entry is saved with status 3 and the user sees a toast.
            newLogEntry.status = 3;
            newLogEntry.save();
            Toast.makeText(AppResources.context, R.string.msgErrorSendingSms, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
