/*
 * Defines a typed settings bundle for event handling and for call and message notifications,
 * stored through the ActionStorage handed to the PropertySet base. Each field is a Property with a
 * default value and a PropertyInfo annotation that supplies a storage key and a view id. The
 * constructor walks this class's declared fields by reflection, copies each annotation's key and
 * id onto its property, and registers the property in the inherited properties map under that key.
 * The two enum-valued properties override wrap and unwrap to convert between the enum and its
 * integer value. Some defaults read AppResources.context or RingtoneManager, so they are evaluated
 * each time an instance is built.
 */
package fennevio.apps.security.firewall.notifications2;

import android.graphics.Color;
import android.media.RingtoneManager;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.action.model.CallResponse;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.db.objects.ActionStorage;

import java.lang.reflect.Field;

import tiny.lib.misc.text.Stopwatch;
import tiny.lib.ui.preference.meta.props.PropertyInfo;
import tiny.lib.ui.preference.meta.props.PropertySet;

public final class NotificationPreferences extends PropertySet
{
	/**
	 * Holds the same ActionStorage object that is passed to the base constructor.
	 */
	public ActionStorage actionStorage;

	/**
	 * Works exactly as a String property and adds nothing beyond the base constructor, but gives
	 * the status bar icon fields their own type.
	 */
	public final class IconPreference extends PropertySet.Property<String>
	{
		public IconPreference(String $Value)
		{
			super($Value);
		}
	}

	// EVENTS

	@PropertyInfo (key = "eventsPatternSoundEnabled", id = R.id.prefEventsPatternSound)
	public final PropertySet.Property<Boolean> patternSoundEnabled = new PropertySet.Property<Boolean>(true);

	/**
	 * The default is the device's default ringtone URI, turned into a string when the instance is
	 * built. The call and message sounds use the notification URI instead.
	 */
	@PropertyInfo (key = "eventsPatternSoundRingtone", id = R.id.prefEventsPatternSoundRingtone)
	public final PropertySet.Property<String> patternSoundRingtone = new PropertySet.Property<String>(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());

	/**
	 * An empty string is the default, so the pattern starts unset.
	 */
	@PropertyInfo (key = "eventsPatternValue", id = R.id.prefEventsPatternValue)
	public final PropertySet.Property<String> patternValue = new PropertySet.Property<String>("");

	@PropertyInfo (key = "eventsPatternVibrationEnabled", id = R.id.prefEventsPatternVibration)
	public final PropertySet.Property<Boolean> patternVibrationEnabled = new PropertySet.Property<Boolean>(true);

	@PropertyInfo (key = "eventsPatternVibrationPattern", id = R.id.prefEventsPatternVibrationPattern)
	public final PropertySet.Property<String> patternVibrationPattern = new PropertySet.Property<String>("");

	@PropertyInfo (key = "eventsSmsReplyEnabled", id = R.id.prefEventsSmsReply)
	public final PropertySet.Property<Boolean> smsReplyEnabled = new PropertySet.Property<Boolean>(false);

	@PropertyInfo (key = "eventsSmsReplyText", id = R.id.prefEventsSmsReplyText)
	public final PropertySet.Property<String> smsReplyText = new PropertySet.Property<String>("");

	// NOTIFY CALLS

	@PropertyInfo (key = "notifyCallsEnabled", id = R.id.prefNotifyCalls)
	public final PropertySet.Property<Boolean> callsEnabled = new PropertySet.Property<Boolean>(true);

	/**
	 * Blink length and pause length both default to 1000, and the message LED uses the same
	 * values.
	 */
	@PropertyInfo (key = "notifyCallsLedBlinkLen", id = R.id.prefNotifyCallsLedBlinkLen)
	public final PropertySet.Property<Integer> callsLedBlinkLength = new PropertySet.Property<Integer>(1000);

	/**
	 * Color.WHITE is the ARGB int 0xFFFFFFFF, which is -1 as a signed int.
	 */
	@PropertyInfo (key = "notifyCallsLedColor", id = R.id.prefNotifyCallsLedColor)
	public final PropertySet.Property<Integer> callsLedColor = new PropertySet.Property<Integer>(Color.WHITE);

	@PropertyInfo (key = "notifyCallsLedEnabled", id = R.id.prefNotifyCallsLed)
	public final PropertySet.Property<Boolean> callsLedEnabled = new PropertySet.Property<Boolean>(true);

	@PropertyInfo (key = "notifyCallsLedPauseLen", id = R.id.prefNotifyCallsLedPauseLen)
	public final PropertySet.Property<Integer> callsLedPauseLength = new PropertySet.Property<Integer>(1000);

	@PropertyInfo (key = "notifyCallsSoundEnabled", id = R.id.prefNotifyCallsSound)
	public final PropertySet.Property<Boolean> callsSoundEnabled = new PropertySet.Property<Boolean>(true);

	@PropertyInfo (key = "notifyCallsSoundRingtone", id = R.id.prefNotifyCallsSoundRingtone)
	public final PropertySet.Property<String> callsSoundRingtone = new PropertySet.Property<String>(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

	@PropertyInfo (key = "notifyCallsStatusBarEnabled", id = R.id.prefNotifyCallsStatusBar)
	public final PropertySet.Property<Boolean> callsStatusBarEnabled = new PropertySet.Property<Boolean>(true);

	/**
	 * The default is the literal text of a drawable name, kept as a string and not as a resolved
	 * resource id.
	 */
	@PropertyInfo (key = "notifyCallsStatusBarIcon", id = R.id.prefNotifyCallsStatusBarIcon)
	public final IconPreference callsStatusBarIcon = new IconPreference("R.drawable.stat_notify_marketplace_update");

	/**
	 * Reads a string resource at construction, so AppResources.context must already be set or
	 * building the instance fails.
	 */
	@PropertyInfo (key = "notifyCallsStatusBarText", id = R.id.prefNotifyCallsStatusBarText)
	public final PropertySet.Property<String> callsStatusBarText = new PropertySet.Property<String>(tiny.lib.misc.app2.AppResources.context.getString(R.string.defCallsStatusBarText));

	@PropertyInfo (key = "notifyCallsStatusBarTimeOutEnabled", id = R.id.prefNotifyCallsStatusBarTimeOut)
	public final PropertySet.Property<Boolean> callsStatusBarTimeOutEnabled = new PropertySet.Property<Boolean>(false);

	/**
	 * Defaults to 0L and pairs with the timeout flag above, which is off by default.
	 */
	@PropertyInfo (key = "notifyCallsStatusBarTimeOutValue", id = R.id.prefNotifyCallsStatusBarTimeOutValue)
	public final PropertySet.Property<Long> callsStatusBarTimeOutValue = new PropertySet.Property<Long>(0L);

	@PropertyInfo (key = "notifyCallsStatusBarTitle", id = R.id.prefNotifyCallsStatusBarTitle)
	public final PropertySet.Property<String> callsStatusBarTitle = new PropertySet.Property<String>(tiny.lib.misc.app2.AppResources.context.getString(R.string.app_name_calculator));

	@PropertyInfo (key = "notifyCallsVibrationEnabled", id = R.id.prefNotifyCallsVibration)
	public final PropertySet.Property<Boolean> callsVibrationEnabled = new PropertySet.Property<Boolean>(false);

	@PropertyInfo (key = "notifyCallsVibrationPattern", id = R.id.prefNotifyCallsVibrationPattern)
	public final PropertySet.Property<String> callsVibrationPattern = new PropertySet.Property<String>("");

	// NOTIFY MESSAGES

	@PropertyInfo (key = "notifyMessagesEnabled", id = R.id.prefNotifyMessages)
	public final PropertySet.Property<Boolean> messagesEnabled = new PropertySet.Property<Boolean>(true);

	@PropertyInfo (key = "notifyMessagesLedBlinkLen", id = R.id.prefNotifyMessagesLedBlinkLen)
	public final PropertySet.Property<Integer> messagesLedBlinkLength = new PropertySet.Property<Integer>(1000);

	@PropertyInfo (key = "notifyMessagesLedColor", id = R.id.prefNotifyMessagesLedColor)
	public final PropertySet.Property<Integer> messagesLedColor = new PropertySet.Property<Integer>(Color.WHITE);

	@PropertyInfo (key = "notifyMessagesLedEnabled", id = R.id.prefNotifyMessagesLed)
	public final PropertySet.Property<Boolean> messagesLedEnabled = new PropertySet.Property<Boolean>(true);

	@PropertyInfo (key = "notifyMessagesLedPauseLen", id = R.id.prefNotifyMessagesLedPauseLen)
	public final PropertySet.Property<Integer> messagesLedPauseLength = new PropertySet.Property<Integer>(1000);

	@PropertyInfo (key = "notifyMessagesSoundEnabled", id = R.id.prefNotifyMessagesSound)
	public final PropertySet.Property<Boolean> messagesSoundEnabled = new PropertySet.Property<Boolean>(true);

	@PropertyInfo (key = "notifyMessagesSoundRingtone", id = R.id.prefNotifyMessagesSoundRingtone)
	public final PropertySet.Property<String> messagesSoundRingtone = new PropertySet.Property<String>(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

	@PropertyInfo (key = "notifyMessagesStatusBarEnabled", id = R.id.prefNotifyMessagesStatusBar)
	public final PropertySet.Property<Boolean> messagesStatusBarEnabled = new PropertySet.Property<Boolean>(true);

	@PropertyInfo (key = "notifyMessagesStatusBarIcon", id = R.id.prefNotifyMessagesStatusBarIcon)
	public final IconPreference messagesStatusBarIcon = new IconPreference("R.drawable.stat_notify_marketplace_update");

	/**
	 * Reuses the calls default text resource, so calls and messages start with the same text.
	 */
	@PropertyInfo (key = "notifyMessagesStatusBarText", id = R.id.prefNotifyMessagesStatusBarText)
	public final PropertySet.Property<String> messagesStatusBarText = new PropertySet.Property<String>(tiny.lib.misc.app2.AppResources.context.getString(R.string.defCallsStatusBarText));

	@PropertyInfo (key = "notifyMessagesStatusBarTimeOutEnabled", id = R.id.prefNotifyMessagesStatusBarTimeOut)
	public final PropertySet.Property<Boolean> messagesStatusBarTimeOutEnabled = new PropertySet.Property<Boolean>(false);

	@PropertyInfo (key = "notifyMessagesStatusBarTimeOutValue", id = R.id.prefNotifyMessagesStatusBarTimeOutValue)
	public final PropertySet.Property<Long> messagesStatusBarTimeOutValue = new PropertySet.Property<Long>(0L);

	@PropertyInfo (key = "notifyMessagesStatusBarTitle", id = R.id.prefNotifyMessagesStatusBarTitle)
	public final PropertySet.Property<String> messagesStatusBarTitle = new PropertySet.Property<String>(tiny.lib.misc.app2.AppResources.context.getString(R.string.app_name_calculator));

	@PropertyInfo (key = "notifyMessagesVibrationEnabled", id = R.id.prefNotifyMessagesVibration)
	public final PropertySet.Property<Boolean> messagesVibrationEnabled = new PropertySet.Property<Boolean>(false);

	@PropertyInfo (key = "notifyMessagesVibrationPattern", id = R.id.prefNotifyMessagesVibrationPattern)
	public final PropertySet.Property<String> messagesVibrationPattern = new PropertySet.Property<String>("");

	/**
	 * The stored form is the enum's integer value and not the enum itself.
	 */
	@PropertyInfo (key = "eventsBlockMethod", id = R.id.prefEventsBlockMethod)
	public final PropertySet.Property<CallResponse> blockMethod = new PropertySet.Property<CallResponse>(CallResponse.Ignore)
	{
		// Turns a CallResponse into the value it stores. For example, the default Ignore becomes
		// CallResponse.Ignore.value.
		@Override
		public final Object unwrap(Object $Value)
		{
			return ((CallResponse) $Value).value;
		}

		// Turns a stored value back into the enum through fromValue. The input must be an Integer,
		// or the cast throws ClassCastException.
		@Override
		public final Object wrap(Object $Value)
		{
			return CallResponse.fromValue((Integer) $Value);
		}
	};

	/**
	 * Follows the same integer round trip as blockMethod, with SecurityMode.Block as the default.
	 */
	@PropertyInfo (key = "eventsHandleMethod", id = R.id.prefEventsHandleMethod)
	public final PropertySet.Property<SecurityMode> handleMethod = new PropertySet.Property<SecurityMode>(SecurityMode.Block)
	{
		@Override
		public final Object unwrap(Object $Value)
		{
			return ((SecurityMode) $Value).value;
		}

		@Override
		public final Object wrap(Object $Value)
		{
			return SecurityMode.fromValue((Integer) $Value);
		}
	};

	/**
	 * Every field carrying PropertyInfo must hold a non-null Property. The raw cast and the key
	 * write below are not guarded against other values.
	 */
	public NotificationPreferences(ActionStorage $ActionStorage)
	{
		super($ActionStorage);

		actionStorage = $ActionStorage;

		// Java runs the field initializers after super returns and before this body, so every
		// property already exists here. The stopwatch therefore times only the registration loop.
		Stopwatch.start();

		// Give every annotated property its key and view id and register it by key
		for (Field f : this.getClass().getDeclaredFields())
		{
			// getDeclaredFields covers only fields declared in this class. actionStorage has no
			// annotation and is skipped.
			PropertyInfo aProperty = f.getAnnotation(PropertyInfo.class);

			if (aProperty != null)
			{
				try
				{
					// Lets f.get read the field whatever its access modifier.
					f.setAccessible(true);

					// Reads this instance's property object, so the key and id written next belong
					// to the live property.
					PropertySet.Property aPref = (PropertySet.Property) f.get(this);
					aPref.key = aProperty.key();
					aPref.id = aProperty.id();

					String sKey = aProperty.key();
					// A later put with the same key replaces the earlier entry, so keys must be
					// unique. Field order from reflection is unspecified, so it would not be clear
					// which property wins.
					properties.put(sKey, aPref);
				}
				catch (IllegalAccessException e)
				{
				}
			}
		}

		// Logs the time measured since Stopwatch.start above.
		Stopwatch.logElapsed("Loaded properties");
	}
}
