/*
 * Receives call and SMS events from the phone daemon reached through DaemonService, matches them
 * against firewall entries and sends the daemon a decision: allow or block a call, or re-inject
 * SMS parts with or without a block flag. processIntent turns each incoming intent action into a
 * message on a named handler thread. handleMessage runs there and hands the slow matching work to
 * ExExecutor pools. requestSubscription also registers content observers on the SMS, MMS and
 * thread providers, and these trigger Sweeper passes. The handler and observers are shared state
 * and are torn down in onDestroy under the instance lock.
 */
package fennevio.apps.security.firewall.phone;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.db.objects.PendingNotificationDao;
import fennevio.apps.security.firewall.ui.MainActivity;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ExService;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.shell.RootSession;
import tiny.lib.misc.text.EventBus;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.text.UiRunnable;
import tiny.lib.misc.collections.FunctionalTypes.Consumer;
import tiny.lib.misc.collections.FunctionalTypes.Transformer;
import tiny.lib.misc.collections.FunctionalTypes.Predicate;
import tiny.lib.misc.parallel.Parallels;
import tiny.lib.phone.call.CallAction;
import tiny.lib.phone.call.CallInfo;
import tiny.lib.phone.call.CallState;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.daemon.handler.PpHandler;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.mms.worker.MmsManager;
import tiny.lib.phone.sms.MultipartSms;
import tiny.lib.phone.sms.SmsWrapper;
import tiny.lib.phone.utils.ApnRequestCallback;
import tiny.lib.phone.utils.PhoneBookUtils.ContentUris2;
import tiny.lib.phone.utils.phoneroot.PhoneRootService;
import tiny.lib.sorm.cursor.ClosableCollection;

/**
 * Implements Handler.Callback so messages posted to the named handler come back to handleMessage.
 * The EventBus listener reacts to the two root events, and the ApnRequestCallback methods forward
 * firewall decisions to the daemon.
 */
public class UpdateService extends ExService implements Handler.Callback, EventBus.EventListener, ApnRequestCallback
{
	/**
	 * processIntent dispatches on these action strings. Other components build matching intents
	 * with createActionIntent.
	 */
	public static final String ACTION_OPEN_APPLICATION = "ACTION_OPEN_APPLICATION";
	public static final String ACTION_SMS_SENT = "ACTION_SMS_SENT";
	public static final String ACTION_SMS_DELIVERED = "ACTION_SMS_DELIVERED";
	public static final String ACTION_RESET = "ACTION_RESET";

	private static final String ACTION_CONFIG_CHANGED = "ACTION_CONFIG_CHANGED";
	private static final String ACTION_BOOT_COMPLETED = "ACTION_BOOT_COMPLETED";

	/**
	 * Only these two bus events are registered in onCreate and checked in onEvent.
	 */
	private static final String EVENT_NO_ROOT_ALLOWED = "JavaRootRunner.EVENT_NO_ROOT_ALLOWED";
	private static final String EVENT_NO_ROOT_EXISTS = "JavaRootRunner.EVENT_NO_ROOT_EXISTS";

	/**
	 * Carries the log entry id. When the extra is absent, processIntent falls back to
	 * FirewallLevels.zero, and updateLogStatus ignores that value.
	 */
	private static final String EXTRA_ENTRY_ID = "EXTRA_ENTRY_ID";

	/**
	 * Values for Message.what. For the subscription and status messages, arg1 carries either the
	 * daemon-started flag or the log entry id.
	 */
	private static final int HANDLE_REQUEST_SUBSCRIPTION = 1;
	private static final int HANDLE_CALL_EVENT = 2;
	private static final int HANDLE_SMS_EVENT = 3;
	private static final int HANDLE_SMS_SENT = 4;
	private static final int HANDLE_SMS_DELIVERED = 5;
	private static final int HANDLE_RESET = 6;
	private static final int HANDLE_BOOT_COMPLETED = 7;

	/**
	 * Observers are created lazily in requestSubscription, so a repeated subscription reuses them.
	 * onDestroy unregisters them and sets them to null.
	 */
	private ContentObserver smsObserver;
	private ContentObserver mmsObserver;
	private ContentObserver threadObserver;

	/**
	 * Handler for the named thread that runs handleMessage and the observer callbacks. onDestroy
	 * clears it under the same lock that getHandler uses.
	 */
	private Handler handler;

	/**
	 * The entry id is also set as the intent data. PendingIntent.getService matches intents by
	 * action and data but not extras, so entries 5 and 6 get separate PendingIntents. Without the
	 * data, request code 0 and flags 0 would return the first PendingIntent, with entry 5's extra,
	 * for both.
	 */
	@SuppressWarnings("deprecation")
	public static PendingIntent createDeliveredIntent(final LogEntry2 entry)
	{
		final Intent i = createActionIntent(ACTION_SMS_DELIVERED);
		i.putExtra(EXTRA_ENTRY_ID, entry.getId());
		i.setData(Uri.parse(Integer.toString(entry.getId())));

		return PendingIntent.getService(AppResources.context, 0, i, 0);
	}

	/**
	 * Same scheme as createDeliveredIntent, but with the sent action. processIntent maps it to
	 * HANDLE_SMS_SENT, which marks the log entry with status 1.
	 */
	@SuppressWarnings("deprecation")
	public static PendingIntent createSentIntent(final LogEntry2 entry)
	{
		final Intent i = createActionIntent(ACTION_SMS_SENT);
		i.putExtra(EXTRA_ENTRY_ID, entry.getId());
		i.setData(Uri.parse(Integer.toString(entry.getId())));

		return PendingIntent.getService(AppResources.context, 0, i, 0);
	}

	/**
	 * Builds an intent aimed at this service that carries the given action. requestSubscription
	 * also uses it to build the callback intents handed to the daemon.
	 */
	public static Intent createActionIntent(final String action)
	{
		final Intent ret = MarketLauncher.createIntent(UpdateService.class);
		ret.setAction(action);
		return ret;
	}

	/**
	 * The handler has to exist before processIntent posts to it. Its callback is this service, so
	 * every message goes to handleMessage on the named thread.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		handler = ExExecutor.getNamedHandler(UpdateService.class.getSimpleName(), this);
		EventBus.register(this, EVENT_NO_ROOT_ALLOWED, EVENT_NO_ROOT_EXISTS);
	}

	@Override
	public void onEvent(final String event, final Object... arg1)
	{
		// Either event means root is unusable, so the flag is cleared. requestSubscription then
		// skips the daemon and, once the wizard is complete, probes for root again.
		if(EVENT_NO_ROOT_ALLOWED.equals(event) || EVENT_NO_ROOT_EXISTS.equals(event))
		{
			TinyLog.infoWithArgs(getClass().getSimpleName(), "onEvent(): %s", event);
			Config.setRootRequested(false);
		}
	}

	/**
	 * Observers are unregistered and set to null, so a later requestSubscription would create new
	 * ones. The handler reference is cleared inside the same lock that getHandler takes.
	 */
	@Override
	public void onDestroy()
	{
		synchronized(this)
		{
			if(smsObserver != null)
			{
				getContentResolver().unregisterContentObserver(smsObserver);
				smsObserver = null;
			}

			if(mmsObserver != null)
			{
				getContentResolver().unregisterContentObserver(mmsObserver);
				mmsObserver = null;
			}

			if(threadObserver != null)
			{
				getContentResolver().unregisterContentObserver(threadObserver);
				threadObserver = null;
			}

			handler = null;
			ExExecutor.quitNamedHandler(UpdateService.class.getSimpleName());
		}

		EventBus.unregister(this, EVENT_NO_ROOT_ALLOWED, EVENT_NO_ROOT_EXISTS);

		super.onDestroy();
	}


	/**
	 * Runs on the handler thread for config changes and boot. The root probe below runs on another
	 * thread, so the isRootRequested check that follows may still see the old value. A successful
	 * probe only takes effect on a later call.
	 */
	private void requestSubscription(final boolean daemonStarted)
	{
		// On API 17 and below the service is put in the foreground with notification id 2 and an
		// empty Notification.
		if(Build.VERSION.SDK_INT <= 17) startForeground(2, new Notification());

		// Nothing is subscribed until root has been requested or the wizard is complete. The
		// daemon-started toast at the end still runs either way.
		if(Config.isRootRequested() || Config.isWizardComplete())
		{
			if(!Config.isRootRequested())
			{
				ExExecutor.submitCached(new Runnable(){
					@Override
					public void run()
					{
						final RootSession rs = RootSession.createDefault();
						Config.setRootRequested(rs.isAlive());
						rs.close();
					}});
			}

			TinyLog.debug("UpdateService.requestSubscription(%s)", true);

			if(Config.isRootRequested())
			{
				// Registers two callback intents with the daemon. Their actions come back through
				// processIntent as HANDLE_CALL_EVENT and HANDLE_SMS_EVENT.
				TinyLog.infoWithArgs(getClass().getSimpleName(), "Phone daemon version: %s", DaemonService.InstanceHolder.instance.getVersion2());
				DaemonService.InstanceHolder.instance.dispatchIntentToService("BaseCallHandler.ACTION_CALL_EVENT", createActionIntent("privatizer_manager_event"));
				DaemonService.InstanceHolder.instance.dispatchIntentToService("BaseCallHandler.ACTION_SMS_EVENT", createActionIntent("privatizer_sms_event"));

				// A failure to subscribe with PhoneRootService is only logged. The observers are
				// still registered below.
				try
				{
					TinyLog.infoWithArgs(getClass().getSimpleName(), "Phone service version: %s", PhoneRootService.Holder.INSTANCE.getVersion2());
					PhoneRootService.Holder.INSTANCE.subscribe(android.os.Process.myUid(), AppResources.context.getPackageName());
				}
				catch(Exception e)
				{
					TinyLog.errorWithMessageAndThrowable(getClass().getSimpleName(), "requestSubscription()", e);
				}
			}
			else
			{
				TinyLog.warnWithArg(getClass().getSimpleName(), "requestSubscription(): no root requested, skipping.");
			}

			if(smsObserver == null)
			{
				// Observers are bound to the handler, so onChange runs on the service thread. The
				// one-argument overload forwards to the two-argument one with a null Uri.
				smsObserver = new ContentObserver(handler){
					@Override
					public void onChange(final boolean selfChange)
					{
						onChange(selfChange, null);
					}
					@Override
					public void onChange(final boolean selfChange, final Uri uri)
					{
						TinyLog.debug("OnChange %s, %s", selfChange, uri);
						if (Config.isFirewallEnabled())
						{
							// An SMS change sweeps drafts first, then outgoing messages, then
							// everything.
							Sweeper.getInstance().sweepBySides(EventType.Sms, EventSide.Draft);
							Sweeper.getInstance().sweepBySides(EventType.Sms, EventSide.Outgoing);
							Sweeper.getInstance().sweepAll(null);
						}
					}};
			}

			if(mmsObserver == null)
			{
				mmsObserver = new ContentObserver(handler){
					@Override
					public void onChange(final boolean selfChange)
					{
						onChange(selfChange, null);
					}
					@Override
					public void onChange(final boolean selfChange, final Uri uri)
					{
						TinyLog.debug("OnChange %s, %s", selfChange, uri);
						if (Config.isFirewallEnabled())
						{
							Sweeper.getInstance().sweepBySides(EventType.Mms, EventSide.Outgoing, EventSide.Incoming, EventSide.Failed);
						}
					}};
			}

			if(threadObserver == null)
			{
				threadObserver = new ContentObserver(handler){
					@Override
					public void onChange(final boolean selfChange)
					{
						onChange(selfChange, null);
					}
					@Override
					public void onChange(final boolean selfChange, final Uri uri)
					{
						TinyLog.debug("OnChange %s, %s", selfChange, uri);
						if (Config.isFirewallEnabled())
						{
							Sweeper.getInstance().sweepBySides(EventType.Mms, EventSide.Outgoing, EventSide.Incoming, EventSide.Failed);
							Sweeper.getInstance().sweepBySides(EventType.Sms, EventSide.Draft);
						}
					}};
			}

			// Each registration has its own try, so a provider that rejects one URI does not stop
			// the other registrations.
			try
			{
				getContentResolver().registerContentObserver(ContentUris2.SmsUris.contentUri, true, smsObserver);
			}
			catch(final Exception e){}

			try
			{
				getContentResolver().registerContentObserver(ContentUris2.MmsUris.contentUri, true, mmsObserver);
			}
			catch(final Exception e){}

			try
			{
				getContentResolver().registerContentObserver(ContentUris2.MmsSmsUris.baseUri, true, threadObserver);
			}
			catch(final Exception e){}

			// Configures MmsManager off the handler thread. Roaming auto-download is enabled only
			// when plain auto-download is also on.
			ExExecutor.submitFixed(new UiRunnable(){
				@Override
				public void run()
				{
					MmsManager.get().addListener(LogEntry.MMS_LISTENER);
					MmsManager.get().setAutoDownload(Config.isMmsAutoDownload());
					MmsManager.get().setRoamingAutoDownload(Config.isMmsAutoDownload() && Config.isMmsAutoDownloadRoaming());

					if(Config.isMmsAutoDownload())
					{
						LogEntry.toContentValues();
						// MMS log entries that are not downloaded yet
						final ClosableCollection<LogEntry> iter = FirewallDb.getInstance().draftTable.query(null,
								"entryType = ? AND mmsState <> ?",
								StringUtils.toStrings(EventType.Mms.code, 2));

						iter.forEach(new Consumer<LogEntry>(){
							@Override
							public void accept(final LogEntry entry)
							{
								try
								{
									if(StringUtils.isNotEmpty(entry.mmsNotifyUri) && StringUtils.isEmpty(entry.mmsUri))
										MmsManager.get().enqueue(Uri.parse(entry.mmsNotifyUri));
								}
								catch(final Exception e)
								{
									TinyLog.errorWithMessageAndThrowable(UpdateService.class.getSimpleName(), "op()", e);
								}
							}
						});

						// The query result is closed once iteration finishes.
						iter.close();
					}
				}
			});
		}

		// When the daemon has just started and the toast option is on, a toast appears 10 × 1000 =
		// 10,000 ms later.
		if(daemonStarted)
		{
			TinyLog.debugWithArg(getClass().getSimpleName(), "handleConfigChanged(): daemon started.");
			if(Config.isShowDaemonToast())
			{
				TinyLog.debugWithArg(getClass().getSimpleName(), "handleConfigChanged(): showing toast in 10 seconds.");
				ExFactory.postDelayed(new Runnable(){
					@Override
					public void run()
					{
						TinyLog.debugWithArg(UpdateService.class.getSimpleName(), "handleConfigChanged(): Showing toast.");
						Toast.makeText(
								UpdateService.this,
								String.format("%s: %s",
										getString(R.string.appNameFirewall),
										getString(R.string.serviceStarted)),
										Toast.LENGTH_LONG).show();
					}}, 10 * 1000L);
			}
		}
	}

	/**
	 * Status values come from handleMessage: 1 for sent, 2 for delivered. An unknown id or a
	 * missing row leaves the log unchanged.
	 */
	private static void updateLogStatus(final int entryId, final int status)
	{
		if(entryId != FirewallLevels.zero)
		{
			final LogEntry e = FirewallDb.getInstance().draftTable.getById(entryId);
			if(e != null)
			{
				e.status = status;
				e.save();
			}
		}
	}

	/**
	 * Each non-null part is sent to the daemon as its own intent with the same block flag and
	 * slot. A null sms sends nothing.
	 */
	private static void postInjectMultipartSms(final MultipartSms sms, final boolean block, final int slotNumber)
	{
		TinyLog.debugWithArgs(UpdateService.class.getSimpleName(), "postInjectMultipartSms(): sms: %s", sms);
		if(sms != null)
		{
			for(final SmsWrapper m : sms.parts)
			{
				if(m != null)
				{
					DaemonService.InstanceHolder.instance.startServiceIntent(PpHandler.createSmsIntent(m.toBundle(block)), slotNumber);
				}
			}
		}
	}

	/**
	 * Package-private, so other classes in this package can also answer a call. The action travels
	 * as its code under the "action" extra, next to the call key.
	 */
	static void postSetCallState(final String callKey, final CallAction action, final int slotNumber)
	{
		TinyLog.debugWithArgs("UpdateService.postSetCallState(): key: %s, action: %s", callKey, action);
		DaemonService.InstanceHolder.instance.startServiceIntent(new Intent("BaseCallHandler.ACTION_APPLY_CALL_ACTION").putExtra("key",
				callKey).putExtra("action", action.code), slotNumber);
	}

	private synchronized Handler getHandler()
	{
		return handler;
	}

	/**
	 * Always returns true. Any exception is logged, so one bad message does not stop the handler
	 * thread.
	 */
	@Override
	public boolean handleMessage(final Message msg)
	{
		TinyLog.debug("UpdateService.handleMessage(%s)", msg);

		try
		{
			switch(msg.what)
			{
				case HANDLE_SMS_SENT:
				{
					updateLogStatus(msg.arg1, 1);
					break;
				}

				case HANDLE_SMS_DELIVERED:
				{
					updateLogStatus(msg.arg1, 2);
					break;
				}

				case HANDLE_REQUEST_SUBSCRIPTION:
				{
					requestSubscription(msg.arg1 != 0);
					break;
				}

				case HANDLE_CALL_EVENT:
				{
					// The intent extras are decoded into a CallInfo. The matching work moves to
					// the fixed executor so the handler thread is not held.
					final CallInfo data = CallInfo.fromBundle(((Intent)msg.obj).getExtras());

					if(data != null)
					{
						ExExecutor.submitFixed(new Runnable(){
							@Override
							public void run()
							{
								try
								{
									final PhoneEvent e = PhoneEvent.fromCallInfo(UpdateService.this, data);
									TinyLog.debug("UpdateService.handleCallEventAsync(%s): event: %s", data, e);

									// With the firewall off, every call event is answered with
									// Allow and no entry is searched.
									if(!Config.isFirewallEnabled())
									{
										postSetCallState(data.key, CallAction.Allow, e.getSlotNumber());
										return;
									}

									// Takes the first firewall entry whose containsContact accepts
									// this event, or null if none does.
									final Entry entry = Parallels.create(FirewallDb.getInstance().entries.filter(new Predicate<Entry>(){
										@Override
										public boolean test(final Entry arg0)
										{
											return true;
										}}), 4).find(new Predicate<Entry>(){
										@Override
										public boolean test(final Entry arg0)
										{
											TinyLog.debug("Testing match for %s <=> %s result: %s", e, arg0, arg0.containsContact(e));
											return arg0.containsContact(e);
										}});

									// For a live incoming call, the matched entry's action decides
									// what happens. An unmatched call is explicitly allowed.
									if(data.state == CallState.Incoming && data.alive)
									{
										if(entry != null)
										{
											TinyLog.debugWithArgs(UpdateService.class.getSimpleName(), "Found matched entry for call, %s", entry);
											entry.getAction().matches(entry, e);
										}
										else
										{
											TinyLog.debugWithArg(UpdateService.class.getSimpleName(), "Not found matched entry for call");
											postSetCallState(data.key, CallAction.Allow, e.getSlotNumber());
										}
									}

									// When the call is no longer alive, a matched entry's action
									// runs again with this event. An unmatched ended call gets
									// nothing.
									if(!data.alive)
									{
										TinyLog.debug("UpdateService.handleCallEventAsync(): event: %s", e);
										if(entry != null)
										{
											TinyLog.debugWithArgs(UpdateService.class.getSimpleName(), "Found matched entry for call [not alive], %s", entry);
											entry.getAction().matches(entry, e);
										}
									}
								}
								catch(final Exception e)
								{
									// On any failure the call is allowed. The slot is taken from
									// data because e may not have been created.
									TinyLog.errorWithThrowableArgs("UpdateService.handleCallEventAsync(%s)", e, data);
									postSetCallState(data.key, CallAction.Allow, data.slotNumber);
								}
							}});
					}
					else
					{
						TinyLog.errorWithArg(getClass().getSimpleName(), "data == null!");
					}
					break;
				}

				case HANDLE_SMS_EVENT:
				{
					final Bundle arg = ((Intent)msg.obj).getExtras();
					// The "outgoing" extra is inverted into the received flag. Missing extras
					// leave sms null, and that case is logged below.
					final SmsWrapper sms = arg != null
							? SmsWrapper.create(!arg.getBoolean("outgoing", false),
									arg.getBoolean("ISCDMA", false),
									arg.getBoolean("ISREPORT", false),
									arg.getInt("e_slot_number"),
									arg.getString("DATA"))
							: null;

					if(sms != null)
					{
						final SmsWrapper smsEvent = sms;
						final boolean sentMessage = !sms.isReceived;
						ExExecutor.submitFixed(new Runnable(){
							@Override
							public void run()
							{
								TinyLog.debugWithArgs(UpdateService.class.getSimpleName(), "handleSmsEventAsync() sms: %s", smsEvent);
								try
								{
									final MultipartSms msg = MultipartSms.create(smsEvent);
									boolean statusReport = false;
									if(smsEvent.smsMessage != null)
									{
										statusReport = smsEvent.smsMessage.isStatusReportMessage();
									}

									// Status reports go straight back to the daemon with block
									// false and skip matching.
									if(statusReport)
									{
										DaemonService.InstanceHolder.instance.startServiceIntent(PpHandler.createSmsIntent(smsEvent.toBundle(false)), smsEvent.slotNumber);
										return;
									}

									// An incoming part that does not assemble into a message, or
									// that belongs to a message of more than one part, is first
									// returned to the daemon with block true. For example, an
									// incoming three-part message passes size() > 1, so its raw
									// part goes back blocked.
									if(!sentMessage)
									{
										if((msg == null) || (msg.parts.size() > 1))
										{
											DaemonService.InstanceHolder.instance.startServiceIntent(PpHandler.createSmsIntent(smsEvent.toBundle(true)), smsEvent.slotNumber);
										}
									}

									// Incoming multipart text that is not MMS is then re-injected
									// as assembled parts with block false, and the method stops
									// there.
									if(!sentMessage && msg != null && msg.multipart && !msg.mms)
									{
										postInjectMultipartSms(msg, false, smsEvent.slotNumber);
										return;
									}

									// A null message has no event to match. For incoming SMS its
									// raw part was already forwarded above.
									if(msg == null) return;
									final PhoneEvent e = PhoneEvent.fromMms(UpdateService.this, msg, sentMessage);

									if(!Config.isFirewallEnabled())
									{
										// With the firewall off, onConnectionChanged with block
										// false injects every part unblocked.
										onConnectionChanged(e, false, e.getSlotNumber());
										return;
									}

									TinyLog.debugWithArgs(UpdateService.class.getSimpleName(), "handleSmsEventAsync(): generated event: %s", e);

									final Entry entry = Parallels.create(FirewallDb.getInstance().entries.map(new Transformer<Entry, Entry>(){
										@Override
										public Entry transform(final Entry arg0)
										{
											return arg0;
										}})).find(new Predicate<Entry>(){
										@Override
										public boolean test(final Entry arg0)
										{
											return arg0.containsContact(e);
										}});

									// A sent message that matches an entry triggers a sweep of
									// that entry after 2000 ms. Unmatched sent messages cause no
									// action.
									if(sentMessage)
									{
										if(entry != null)
											Sweeper.getInstance().sweepEntry(2000L, entry, false, false, false, null);
									}
									else
									{
										// An incoming message that matches an entry is handled by
										// that entry's action. With no match, its parts are
										// re-injected unblocked.
										if(entry != null)
										{
											TinyLog.debugWithArgs(UpdateService.class.getSimpleName(), "handleSmsEventAsync() found entry: %s", entry);
											entry.getAction().matches(entry, e);
										}
										else
										{
											TinyLog.debugWithArg(UpdateService.class.getSimpleName(), "handleSmsEventAsync() entry not found");
											onConnectionChanged(e, false, e.getSlotNumber());
										}
									}

								}
								catch(final Exception e)
								{
									TinyLog.warnWithArgsAndThrowable(UpdateService.class.getSimpleName(), "run()", e);
									// On any failure the raw part is returned to the daemon with
									// block false.
									DaemonService.InstanceHolder.instance.startServiceIntent(PpHandler.createSmsIntent(smsEvent.toBundle(false)), smsEvent.slotNumber);
								}
							}});
					}
					else
					{
						TinyLog.errorWithArg(getClass().getSimpleName(), "sms == null!");
					}
					break;
				}

				case HANDLE_RESET:
				{
					ExExecutor.submitFixed(new Runnable(){
						@Override
						public void run()
						{
							Config.getDefaultString();
						}});
					break;
				}

				case HANDLE_BOOT_COMPLETED:
				{
					// processIntent sends this message without args, so arg1 is 0 and no daemon
					// toast is shown. After subscribing, stored pending notifications are posted
					// and a full sweep runs.
					requestSubscription(msg.arg1 != 0);
					FirewallDb.getInstance().pendingNotifications.forEach(new PendingNotificationDao.PendingNotificationPoster(FirewallDb.getInstance().pendingNotifications));
					Sweeper.getInstance().sweepAll(null);
					break;
				}
			}
		}
		catch(final Exception e)
		{
			TinyLog.errorWithThrowableArgs("UpdateService.handleMessage(%s)", e, msg);
		}

		return true;
	}

	/**
	 * Forwards the decision to the daemon under the given call key and slot.
	 */
	@Override
	public final void onApnRequest(final String key, final CallAction action, final int slotNumber)
	{
		postSetCallState(key, action, slotNumber);
	}

	/**
	 * With block true, only non-outgoing events that have at least one part are injected with the
	 * block flag, so a blocked outgoing event sends nothing. With block false, all parts of the
	 * source are injected.
	 */
	@Override
	public final void onConnectionChanged(final PhoneEvent e, final boolean block, final int slotNumber)
	{
		TinyLog.debug("UpdateService.setSmsAction(): event: %s, block: %s", e, block);

		if(block)
		{
			if((e.getSide() != EventSide.Outgoing) && e.source.parts.size() > 0)
			{
				TinyLog.debugWithArgs(UpdateService.class.getSimpleName(), "setSmsAction(): event: %s, block: %s", e, block);
				postInjectMultipartSms(e.source, block, slotNumber);
			}
		}
		else
		{
			postInjectMultipartSms(e.source, false, slotNumber);
		}
	}

	/**
	 * Each action becomes a handler message, so all work is serialized on the named thread. A null
	 * intent, which Android can deliver when a sticky service restarts, does nothing. START_STICKY
	 * asks the system to restart the service.
	 */
	@Override
	public final int processIntent(final Intent data)
	{
		TinyLog.debug("UpdateService.handleCommand(%s)", data);

		if(data != null)
		{
			if(ACTION_CONFIG_CHANGED.equals(data.getAction()))
			{
				final boolean daemonStarted = data.getBooleanExtra("daemon_started", false);
				// The "daemon_started" extra becomes arg1, 1 or 0, and requestSubscription reads
				// it back as a boolean.
				getHandler().obtainMessage(HANDLE_REQUEST_SUBSCRIPTION, daemonStarted ? 1 : 0, 0).sendToTarget();
			}
			else if(ACTION_BOOT_COMPLETED.equals(data.getAction()))
			{
				getHandler().obtainMessage(HANDLE_BOOT_COMPLETED).sendToTarget();
			}
			else if("privatizer_manager_event".equals(data.getAction()))
			{
				getHandler().obtainMessage(HANDLE_CALL_EVENT, data).sendToTarget();
			}
			else if("privatizer_sms_event".equals(data.getAction()))
			{
				getHandler().obtainMessage(HANDLE_SMS_EVENT, data).sendToTarget();
			}
			else if(ACTION_SMS_SENT.equals(data.getAction()))
			{
				// A missing extra gives FirewallLevels.zero, which updateLogStatus skips.
				final int logId = data.getIntExtra(EXTRA_ENTRY_ID, FirewallLevels.zero);
				getHandler().obtainMessage(HANDLE_SMS_SENT, logId, 0).sendToTarget();
			}
			else if(ACTION_SMS_DELIVERED.equals(data.getAction()))
			{
				final int logId = data.getIntExtra(EXTRA_ENTRY_ID, FirewallLevels.zero);
				getHandler().obtainMessage(HANDLE_SMS_DELIVERED, logId, 0).sendToTarget();
			}
			else if(ACTION_RESET.equals(data.getAction()))
			{
				getHandler().obtainMessage(HANDLE_RESET).sendToTarget();
			}
			else if(ACTION_OPEN_APPLICATION.equals(data.getAction()))
			{
				// The activity starts with NEW_TASK because a service has no task of its own, and
				// CLEAR_TASK replaces any existing task of the app.
				getHandler().post(new Runnable(){
					@Override
					public void run()
					{
						ExFactory.post(new Runnable(){
							@Override
							public void run()
							{
								startActivity(MainActivity.createIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
							}});

					}
				});
			}
		}

		return START_STICKY;
	}

}
