package fennevio.apps.security.firewall.db.objects;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.sorm.cursor.DbTable;

public final class AutoReplyDao extends DbTable<AutoReply>
{

	public AutoReplyDao()
	{
		super(AutoReply.class);
	}

	/**
	 * Send the specified reply text to the specified {@link fennevio.apps.security.firewall.db.objects.AutoReply}.
	 * Requires "android.permission.SEND_SMS"
	 *
	 * @param autoReply Auto-reply
	 * @param text Reply text to send
	 * @param sentPendingIntents SENT pending intents
	 *
	 * @return Zero if successful
	 */
	public static int sendAutoReply(final AutoReply autoReply, final String text, final ArrayList<PendingIntent> sentPendingIntents)
	{
		// Return codes: 0 means sent, 1 means no auto-reply was given, 2 means sending threw.
		if (autoReply == null)
		{
			return 1;
		}
		else
		{
			final SmsManager smsManager = SmsManager.getDefault();

			try
			{
				// Long text is split into SMS-sized parts and sent as one multipart message,
				// without delivery intents.
				final ArrayList<String> parts = smsManager.divideMessage(text);
				smsManager.sendMultipartTextMessage(autoReply.number, null, parts, sentPendingIntents, null);
				// The reply time is recorded only when the send call returns without throwing.
				autoReply.time = System.currentTimeMillis();
				autoReply.save();
				return 0;
			}
			catch (final Exception e)
			{
				TinyLog.warnWithArgsAndThrowable("AutoReplies", "send(%s)", e, autoReply);
			}
		}

		return 2;
	}
}
