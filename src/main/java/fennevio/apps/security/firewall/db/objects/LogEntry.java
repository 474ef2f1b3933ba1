/*
 * Persists one call, SMS or MMS event in the log_entries table and exposes it through the
 * LogEntry2 and PhoneNumberEntry views, turning the stored int codes into EventSide and EventType
 * on each call. The static MMS listener links MMS callbacks back to the row whose mmsNotifyUri
 * matches. It updates mmsState and, once the MMS is downloaded with auto-download on, hands the
 * row to the owning contact's action. Number comparison uses the raw number, while a normalized
 * form is computed lazily and cached in a field that is not a column.
 */
package fennevio.apps.security.firewall.db.objects;

import android.net.Uri;
import android.os.Bundle;

import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.mms.worker.ApnSettings;
import tiny.lib.phone.mms.worker.IMmsListener;
import tiny.lib.phone.utils.phoneroot.RootCommands;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Index;
import tiny.lib.sorm.annotation.IndexColumn;
import tiny.lib.sorm.annotation.Indexes;
import tiny.lib.sorm.annotation.Table;

/**
 * Besides the single-column indexes, composite ones cover contactId+entryType(+dateTime) and
 * entryType+dateTime, which are the combinations LogEntryDao filters on.
 */
@Table(name = "log_entries")
@Indexes(indexes = {
		@Index(name = "log_entry_contact_id", columns = {@IndexColumn(name = "contactId")}),
		@Index(name = "log_entry_entry_type", columns = {@IndexColumn(name = "entryType")}),
		@Index(name = "log_entry_date_time", columns = {@IndexColumn(name = "dateTime")}),
		@Index(name = "log_entry_status", columns = {@IndexColumn(name = "status")}),
		@Index(name = "log_entry_contact_type_date", columns = {@IndexColumn(name = "contactId"), @IndexColumn(name = "entryType"), @IndexColumn(name = "dateTime")}),
		@Index(name = "log_entry_contact_type", columns = {@IndexColumn(name = "contactId"), @IndexColumn(name = "entryType")}),
		@Index(name = "log_entry_type_date", columns = {@IndexColumn(name = "entryType"), @IndexColumn(name = "dateTime")}),
		@Index(name = "log_entry_mms_state", columns = {@IndexColumn(name = "mmsState")})
})
public class LogEntry extends PersistentDbObject implements LogEntry2, PhoneNumberEntry
{

	// Call Side
	public static final int SIDE_INCOMING = 0;
	public static final int SIDE_OUTGOING = 1;
	public static final int SIDE_MISSED   = 2;

	// Entry Type
	public static final int TYPE_CALL = 0;
	public static final int TYPE_SMS  = 1;
	public static final int TYPE_MMS  = 2;

	// SMS/MMS Status
	public static final int STATUS_SENDING   = 0;
	public static final int STATUS_SENT      = 1;
	public static final int STATUS_DELIVERED = 2;
	public static final int STATUS_FAILED    = 3;

	// Column names used by query code; LogEntryDao filters on _contactId, _entryType, _side,
	// _mmsState, _mmsNotifyUri and _dateTime.
	public static final String _contactId     = "contactId";
	public static final String _entryType     = "entryType";
	public static final String _side          = "side";
	public static final String _dateTime      = "dateTime";
	public static final String _status        = "status";
	public static       String _mmsUri        = "mmsUri";
	public static final String _mmsNotifyUri  = "mmsNotifyUri";
	public static final String _mmsState      = "mmsState";
	public static final String _readed        = "readed";
	private static final String TAG           = "LogEntry";
	@Column
	public              String body;
	@Column
	public              String mmsNotifyUri;
	@Column
	public              String mmsUri;
	@Column
	public              String rawNumber;
	// Not a column: it is filled on the first getNumberFormatted call and is not reset if
	// rawNumber is changed afterwards.
	private             String numberFormatted;
	@Column
	public              int    contactId;
	@Column
	public              int    entryType;
	@Column
	public              int    side;
	// New rows start at STATUS_SENDING (0); the SMS/MMS status constants are also reused for
	// mmsState.
	@Column
	public              int    status   = STATUS_SENDING;
	@Column
	public              long   dateTime;
	// Read by isStale, where 0 means not set.
	@Column
	public              long   dateReceived;
	@Column
	public              int    mmsState = STATUS_SENDING;
	@Column
	public              int    slot;
	@Column
	public              boolean readed;
	@Column
	public              long   duration;
	// 0 means the MMS never expires; see isMmsExpired.
	@Column
	public              long   mmsExpireTime;
	@Column
	private             String groupKey;
	// A single shared listener. Each callback looks up the row by notification URI, and a callback
	// with no matching row changes nothing.
	public static final IMmsListener MMS_LISTENER = new IMmsListener()
		{

			@Override
			public void onMmsNotificationStatusChanged(Uri mmsNotificationUri, int status)
			{
				TinyLog.debugWithArgs(IMmsListener.class.getSimpleName(), "onMmsNotificationStatusChanged(%s,%s)", NumberUtils.maskText(mmsNotificationUri.toString()),
						status);
				LogEntry draft = FirewallDb.getInstance().draftTable.findByMmsUri(mmsNotificationUri);
				if (draft != null && mmsNotificationUri != null)
				{
					TinyLog.debugWithArgs(IMmsListener.class.getSimpleName(), "found entry id '%s' for mms notification: '%s'", draft, NumberUtils.maskText(mmsNotificationUri.toString()));
					// Once a row is STATUS_DELIVERED, later status callbacks can't move it back;
					// any other state is replaced by the reported status.
					draft.mmsState = (draft.mmsState == STATUS_DELIVERED) ? STATUS_DELIVERED : status;
					draft.save();
				}
			}

			@Override
			public void onMmsDownloaded(Uri mmsNotificationUri, Uri mmsUri)
			{
				TinyLog.debugWithArgs(IMmsListener.class.getSimpleName(), "onMmsDownloaded(%s,%s)", NumberUtils.maskText(mmsNotificationUri.toString()),
						NumberUtils.maskText("" + mmsUri));
				LogEntry draft = FirewallDb.getInstance().draftTable.findByMmsUri(mmsNotificationUri);
				// A null mmsUri leaves the row untouched.
				if (draft != null && mmsUri != null)
				{
					TinyLog.debugWithArgs(IMmsListener.class.getSimpleName(), "found entry id '%s' for mms '%s', notification: '%s'", draft, NumberUtils.maskText(mmsNotificationUri
																									 .toString()),
							NumberUtils.maskText("" + mmsUri));
					draft.mmsUri = mmsUri.toString();
					draft.mmsState = STATUS_SENDING;

					// A non-empty URI string marks the MMS delivered, and an empty one leaves it
					// at STATUS_SENDING.
					draft.mmsState = (StringUtils.isNotEmpty(draft.mmsUri)) ? STATUS_DELIVERED : STATUS_SENDING;

					draft.save();

					// Pass the downloaded MMS to the contact's action
					if (Config.isMmsAutoDownload() && StringUtils.isNotEmpty(draft.mmsUri))
					{
						// The owning entry's action gets a new incoming MMS event stamped with the
						// current time, with this row passed along as its log entry.
						draft.getContactEntry().getAction()
								.handle(draft.getContactEntry(), PhoneEvent.newEvent(EventType.Mms, EventSide.Incoming, draft.getNumber(), System.currentTimeMillis()), draft);
					}
				}
			}
		};

	// Two entries count as duplicates only if both are non-null calls of the same entryType, on
	// compatible sides, and NumberUtils.compareNumbers matches their raw numbers. Incoming and
	// missed are treated as the same side, so an incoming call and a missed call from one number
	// match, while outgoing matches only outgoing. Time and duration are not compared.
	public static boolean isDuplicate(final LogEntry logEntry1, final LogEntry logEntry2)
	{
		if ((logEntry1 != null) && (logEntry2 != null))
		{
			/* Only Calls can be duplicates ... */
			if (logEntry1.getType() == EventType.Call && logEntry1.entryType == logEntry2.entryType)
			{
				boolean sameSide = false;

				// Any side not listed leaves sameSide false, so the entry is never a duplicate.
				switch (logEntry1.getSide())
				{

					case Outgoing:
						sameSide = EventSide.Outgoing == logEntry2.getSide();
						break;

					case Incoming:
					case Missed:
						sameSide = EventSide.Incoming == logEntry2.getSide() || EventSide.Missed == logEntry2.getSide();
						break;
				}

				if (sameSide)
				{
					return logEntry1.isEqual(logEntry2);
				}
			}
		}

		return false;
	}

	/**
	 * Tells the log observers that the log changed.
	 */
	public static void notifyChanged()
	{
		FirewallDb.getInstance().logEntries.notifyObservers();
	}

	/**
	 * Copies the current APN settings into {@link ApnSettings} for MMS downloading.
	 */
	public static void toContentValues()
	{
		// Failures from the APN provider are logged and swallowed, so callers never see an
		// exception; a null bundle leaves ApnSettings as it was.
		try
		{
			final Bundle data = RootCommands.ApnProvider.provider.currentSettings();
			if (data != null)
			{
				TinyLog.debugWithArgs(TAG, "fillApnSettings(%s,%s,%s,%s)", data.getString("type"), data.getString("mmsc"), data.getString("mmsproxy"), data.getString("mmsport"));
				ApnSettings
						.setCarrier(data.getString("type"), data.getString("mmsc"), data.getString("mmsproxy"), data.getString("mmsport"));
			}
			else
			{
				TinyLog.warnWithArg(TAG, "fillApnSettings(): null settings received!");
			}
		}
		catch (final Exception e)
		{
			TinyLog.warnWithArgsAndThrowable(TAG, "fillApnSettings()", e);
		}
	}

	@Override
	public Contact getContact()
	{
		return getContactEntry();
	}

	public final boolean isStale()
	{
		// Stale when dateReceived is unset (0), lies in the future, or is more than 60000 ms (one
		// minute) old. For example, a row received at t and checked at t+61000 is stale, while one
		// checked at t+59000 is not.
		return dateReceived == 0 || dateReceived > System.currentTimeMillis() || System.currentTimeMillis() - dateReceived > 60000;
	}

	public final boolean isMmsExpired()
	{
		// An expiry of 0 never expires; otherwise the MMS expires only strictly after
		// mmsExpireTime.
		return !(mmsExpireTime == 0) && System.currentTimeMillis() > mmsExpireTime;
	}

	@Override
	public final void onBeforeSave()
	{
		super.onBeforeSave();
	}

	@Override
	public final void onAfterSave()
	{
		super.onAfterSave();
	}

	@Override
	public long getDateTime()
	{
		return dateTime;
	}

	@Override
	public String getBody()
	{
		return body;
	}

	@Override
	public long getDuration()
	{
		return duration;
	}

	@Override
	public EventSide getSide()
	{
		// side and entryType hold int codes that are converted on each call; isDuplicate relies on
		// these conversions.
		return EventSide.fromCode(side);
	}

	@Override
	public EventType getType()
	{
		return EventType.fromCode(entryType);
	}

	@Override
	public int getSlotNumber()
	{
		return slot;
	}

    public final Entry getContactEntry()
	{
        // Looks up the owning Entry by contactId on every call rather than caching it; the MMS
        // listener and PendingNotificationPoster dereference the result directly.
        return FirewallDb.getInstance().entries.getById(contactId);
	}

	@Override
	public boolean isEqual(final PhoneNumberEntry entry)
	{
		// Compares raw numbers, not the normalized form from getNumberFormatted; a null argument
		// is never equal.
		return entry != null && NumberUtils.compareNumbers(getNumberRawFormatted(), entry.getNumberRawFormatted());
	}

	@Override
	public boolean isEqual(String number)
	{
		return number != null && NumberUtils.compareNumbers(getNumberRawFormatted(), number);
	}

	@Override
	public int getId()
	{
		return _id;
	}

	@Override
	public String getNumber()
	{
		return rawNumber;
	}

	@Override
	public String getNumberFormatted()
	{
		// Normalization runs only on the first call; later calls return the cached value.
		if (numberFormatted == null)
		{
			numberFormatted = ContactUtils.normalizeNumber(rawNumber);
		}

		return numberFormatted;
	}

	@Override
	public String getNumberRawFormatted()
	{
		// Returns rawNumber unchanged, exactly as getNumber does.
		return rawNumber;
	}

	@Override
	public String getLabel()
	{
		// Log entries report no label and always count as primary.
		return null;
	}

	@Override
	public boolean isPrimary()
	{
		return true;
	}
}
