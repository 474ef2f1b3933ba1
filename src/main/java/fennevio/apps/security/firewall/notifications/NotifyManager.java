/*
 * Runs as a service through which notifications are shown, expired and cancelled. The static
 * helpers pack a request into an intent and start the service, and processIntent dispatches on its
 * action. Notify and cancel work is posted to one lazily created handler, so it runs on that
 * handler's thread in post order. After each notification is shown, a timeout check asks
 * NotificationPool for the nearest expiry and sets an alarm that returns as ACTION_CONFIG_CHANGED
 * to check again. Notifications that ask to persist are saved as PendingNotification rows, which
 * the cancel paths delete.
 */
package fennevio.apps.security.firewall.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.db.objects.PendingNotification;
import fennevio.apps.security.firewall.ui.ConversationActivity;
import fennevio.apps.security.firewall.wrap.FirewallActivity;

import tiny.lib.bundle.builder.IntentBuilder;
import tiny.lib.bundle.helper.BundleHelper;
import tiny.lib.misc.app.ActivityStack;
import tiny.lib.misc.app.ExService;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.message.EventType;
import tiny.lib.log.TinyLog;

public class NotifyManager extends ExService {

	/**
	 * Created on first use by getHandler; every runnable posted here runs on its thread in the
	 * order posted.
	 */
	private Handler handler;

	/**
	 * The notification's bundle keys go into a nested bundle, together with its concrete class
	 * name under "#ClsName".
	 */
	public static void postNotification( final EventNotification notification ) {
		final Intent intent = MarketLauncher.createIntent( NotifyManager.class );
		intent.setAction( "ACTION_NOTIFY" );

		final Bundle bundle = new Bundle();
		final Bundle notificBundle = new Bundle();
		BundleHelper.toBundle( notification, notificBundle );
		bundle.putBundle( "EXTRA_NOTIFICATION", notificBundle );
		notificBundle.putString( "#ClsName", notification.getClass().getName() );

		intent.putExtras( bundle );

		AppResources.context.startService( intent );
	}

	/**
	 * No extras are added, so every id is read back as FirewallLevels.zero and the cancel branch
	 * clears everything.
	 */
	public static void cancelAll() {
		final Intent intent = MarketLauncher.createIntent( NotifyManager.class );
		intent.setAction( "ACTION_CANCEL_NOTIFICATION" );
		AppResources.context.startService( intent );
	}

	/**
	 * With no event type, the cancel branch covers the entry's Call, Sms and Mms notifications.
	 */
	public static void cancelEntry( final int entryId ) {
		final Intent intent = MarketLauncher.createIntent( NotifyManager.class );
		intent.setAction( "ACTION_CANCEL_NOTIFICATION" );
		intent.putExtra( "EXTRA_ENTRY_ID", entryId );
		AppResources.context.startService( intent );
	}

	public static void cancelEvent( final int entryId, final int eventType ) {
		final Intent intent = MarketLauncher.createIntent( NotifyManager.class );
		intent.setAction( "ACTION_CANCEL_NOTIFICATION" );
		intent.putExtra( "EXTRA_ENTRY_ID", entryId );
		intent.putExtra( "EXTRA_EVENT_TYPE", eventType );
		AppResources.context.startService( intent );
	}

	/**
	 * Same as cancelEvent, but takes the event type and sends its code.
	 */
	public static void cancelEntryType( final int entryId, final EventType type ) {
		final Intent intent = MarketLauncher.createIntent( NotifyManager.class );
		intent.setAction( "ACTION_CANCEL_NOTIFICATION" );
		intent.putExtra( "EXTRA_ENTRY_ID", entryId );
		intent.putExtra( "EXTRA_EVENT_TYPE", type.code );
		AppResources.context.startService( intent );
	}

	/**
	 * Builds the tap intent handled by the ACTION_NOTIFY_CLICK branch, carrying the ids needed
	 * there.
	 */
	public static Intent createClickIntent( final int notificationId, final int entryId, final EventType type ) {
		final IntentBuilder builder = IntentBuilder.of( NotifyManager.class );
		builder.intent.setAction( "ACTION_NOTIFY_CLICK" );
		return builder
				.addExtra( "EXTRA_NOTIFICATION_ID", notificationId )
				.addExtra( "EXTRA_ENTRY_ID", entryId )
				.addExtra( "EXTRA_EVENT_TYPE", type.code )
				.intent;
	}



	/**
	 * Every action, and a null intent, returns START_STICKY; unknown actions do nothing.
	 */
	@Override
	public final int processIntent( final Intent intent ) {

		if( intent != null ) {

			if( "ACTION_NOTIFY".equals( intent.getAction() ) ) {
				getHandler().post( new Runnable() {

					@Override
					public final void run() {
						// The extras are read on the handler thread, after processIntent has
						// returned.
						final Bundle extras = intent.getExtras();
						if( extras != null ) {
							// fromBundle logs any failure and returns null, and then nothing is
							// shown.
							final EventNotification n = EventNotification.fromBundle( "EXTRA_NOTIFICATION", extras );
							TinyLog.debug( "NotifyManager.postNotify(): notification: %s", n );
							if( n != null ) {
								boolean execute = true;

								// Only these three kinds are suppressed for an open conversation;
								// other kinds are always shown.
								if( n instanceof StatusNotification || n instanceof SoundNotification
									|| n instanceof LightNotification ) {

									// skip when the conversation of this entry is open in the foreground
									final Activity a = ActivityStack.currentActivity();
									if( a instanceof ConversationActivity ) {
										final ConversationActivity ca = (ConversationActivity)a;

										// A paused conversation counts as not visible, so the
										// notification is still shown.
										if( !ca.isPaused() ) {
											if( ca.entryId == n.mEntryId ) {
												execute = false;
											}
										}
									}
								}

								if( execute ) {
									// The pool is updated before execute, so a keyed predecessor
									// is cancelled first. If it shared the system id, swapping the
									// order would cancel the new one.
									NotificationPool.getInstance().addNotification( n );
									n.execute();
									// shouldPersist is false unless a subclass overrides it.
									if( n.shouldPersist() ) {
										PendingNotification pn = new PendingNotification();

										pn.logEntryId = n.mLogEntryId;
										// The stored id is mId, which the notification-id cancel
										// branch compares against; it is not the system id.
										pn.notifyId = n.mId;
										pn.save();
									}
								}
							}
						}

					}
				} );

				// Posted after the notify runnable on the same handler, so the check already sees
				// the new notification in the pool.
				scheduleTimeoutCheck();
			}
			else if( "ACTION_CONFIG_CHANGED".equals( intent.getAction() ) ) {
				// The timeout alarm delivers this action, so each alarm runs the next check.
				scheduleTimeoutCheck();
			}
			else if( "ACTION_NOTIFY_CLICK".equals( intent.getAction() ) ) {
				// Setting 0 dismisses the tapped event and 1 opens its entry; any other value does
				// nothing.
				switch( Config.getNotifyClickAction() ) {
					case 0:
						// The entry and its event type are forwarded with the id, so the cancel branch
						// matches the tapped event's pool entries and pending rows (they hold the
						// entry id, not the system id of the tapped notification).
						final Intent cancelIntent = MarketLauncher.createIntent( NotifyManager.class );
						cancelIntent.setAction( "ACTION_CANCEL_NOTIFICATION" );
						cancelIntent.putExtra( "EXTRA_NOTIFICATION_ID",
								intent.getIntExtra( "EXTRA_NOTIFICATION_ID", 0 ) );
						cancelIntent.putExtra( "EXTRA_ENTRY_ID", intent.getIntExtra( "EXTRA_ENTRY_ID", FirewallLevels.zero ) );
						cancelIntent.putExtra( "EXTRA_EVENT_TYPE", intent.getIntExtra( "EXTRA_EVENT_TYPE", FirewallLevels.zero ) );
						AppResources.context.startService( cancelIntent );
						break;
					case 1:
						startActivity( FirewallActivity.createEntryIntent(
								intent.getIntExtra( "EXTRA_ENTRY_ID", 0 ),
								EventType.fromCode( intent.getIntExtra( "EXTRA_EVENT_TYPE", 0 ) ) ) );
						break;
				}
			}
			else if( "ACTION_CANCEL_NOTIFICATION".equals( intent.getAction() ) ) {

				getHandler().post( new Runnable() {
					@Override
					public final void run() {
						// FirewallLevels.zero marks an extra that was not given.
						final int entryId = intent.getIntExtra( "EXTRA_ENTRY_ID", FirewallLevels.zero );
						final int eventType = intent.getIntExtra( "EXTRA_EVENT_TYPE", FirewallLevels.zero );
						final int notificationId = intent.getIntExtra( "EXTRA_NOTIFICATION_ID", FirewallLevels.zero );

						// The entry id takes priority. Entry and type together narrow the cancel
						// to one event type, an entry alone covers all three types, only a
						// notification id cancels by id, and no ids cancel everything.
						if( entryId != FirewallLevels.zero ) {
							if( eventType != FirewallLevels.zero ) {
								final NotificationPool pool = NotificationPool.getInstance();
								final EventType type = EventType.fromCode( eventType );
								// The pool predicate checks only mEntryId, so every pooled
								// notification of the entry is cancelled whatever its type; the
								// type narrows only the pending rows and system ids below.
								pool.cancelAll( new FunctionalTypes.Predicate() {
									@Override
									public final boolean test( final Object o ) {
										return ( (EventNotification)o ).mEntryId == entryId;
									}
								} );

								// A pending row is reached through its log entry. It matches when
								// the log entry's type and contact entry id both agree; rows whose
								// log entry is missing, or whose contact entry is null (read as
								// zero), are kept.
								FirewallDb.getInstance().pendingTable.filter( new FunctionalTypes.Predicate() {

									@Override
									public final boolean test( final Object o ) {
										final PendingNotification p = (PendingNotification)o;
										LogEntry l = FirewallDb.getInstance().draftTable.getById( p.logEntryId );
										if( l != null ) {
											if( type == l.getType() ) {
												int entryId2 = l.getContactEntry() != null ? l.getContactEntry().getId() : FirewallLevels.zero;
												if( entryId2 == entryId ) {
													return true;
												}
											}
										}
										return false;
									}
								} ).forEach( new FunctionalTypes.Consumer() {

									@Override
									public final void accept( final Object o ) {
										( (PendingNotification)o ).delete();
									}
								} );

								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupB( entryId, type.code ) );
								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupA( entryId, type.code ) );
							}
							else {
								// Pending rows here match on the contact entry alone, with no type
								// check.
								final NotificationPool pool = NotificationPool.getInstance();
								pool.cancelAll( new FunctionalTypes.Predicate() {
									@Override
									public final boolean test( final Object o ) {
										return ( (EventNotification)o ).mEntryId == entryId;
									}
								} );

								FirewallDb.getInstance().pendingTable.filter( new FunctionalTypes.Predicate() {

									@Override
									public final boolean test( final Object o ) {
										final PendingNotification p = (PendingNotification)o;
										LogEntry l = FirewallDb.getInstance().draftTable.getById( p.logEntryId );
										if( l != null ) {
											int entryId2 = l.getContactEntry() != null ? l.getContactEntry().getId() : FirewallLevels.zero;
											if( entryId2 == entryId ) {
												return true;
											}
										}
										return false;
									}
								} ).forEach( new FunctionalTypes.Consumer() {

									@Override
									public final void accept( final Object o ) {
										( (PendingNotification)o ).delete();
									}
								} );


								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupB( entryId, EventType.Call.code ) );
								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupA( entryId, EventType.Call.code ) );
								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupB( entryId, EventType.Sms.code ) );
								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupA( entryId, EventType.Sms.code ) );
								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupB( entryId, EventType.Mms.code ) );
								( (NotificationManager)AppResources.context
										.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( NotificationIds
										.offsetGroupA( entryId, EventType.Mms.code ) );
							}
						}
						else if( notificationId != FirewallLevels.zero ) {
							final NotificationPool pool = NotificationPool.getInstance();
							pool.cancelAll( new FunctionalTypes.Predicate() {
								@Override
								public final boolean test( final Object o ) {
									// Matches pool notifications and pending rows on mId, then
									// cancels the system notification with the same number.
									return ( (EventNotification)o ).mId == notificationId;
								}
							} );

							FirewallDb.getInstance().pendingTable.filter( new FunctionalTypes.Predicate() {

								@Override
								public final boolean test( final Object o ) {
									return ( (PendingNotification)o ).notifyId == notificationId;
								}
							} ).forEach( new FunctionalTypes.Consumer() {

								@Override
								public final void accept( final Object o ) {
									( (PendingNotification)o ).delete();
								}
							} );

							( (NotificationManager)AppResources.context
									.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( notificationId );
						}
						else {
							// Clears the pool, all system notifications posted by this app, and
							// every pending row.
							NotificationPool.getInstance().cancelAll();

							( (NotificationManager)AppResources.context
									.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancelAll();

							FirewallDb.getInstance().pendingTable.clear();
						}
					}
				} );
			}
		}

		return Service.START_STICKY;
	}

	/**
	 * Stops when getNextTimeOutEvent returns null; with no timed notification, no alarm is set.
	 */
	private void scheduleTimeoutCheck() {
		getHandler(). post( new Runnable() {
			@Override
			public final void run() {
				final long now = SystemClock.elapsedRealtime();
				Long closestDelta = NotificationPool.getInstance().getNextTimeOutEvent( now );
				TinyLog.debug( "NotificationPool.getNextTimeOutEvent(): closest delta is: %s msec", closestDelta );

				if( closestDelta != null ) {
					// Expired notifications are cleared here, then the check runs again for the rest.
					if( closestDelta <= 0 ) {
						NotificationPool.getInstance().clearTimedOutNotifications( SystemClock.elapsedRealtime() );
						// After clearing, the check runs again to find the next expiry among the
						// notifications left.
						scheduleTimeoutCheck();
					}
					else {
						final AlarmManager am = (AlarmManager)AppResources.context
								.getSystemService( Context.ALARM_SERVICE );

						// An absolute elapsed-realtime deadline; for example, now 10000 and delta
						// 2500 sets the alarm for 12500.
						final long pastTime = now + closestDelta;

						final Intent intent = MarketLauncher.createIntent( NotifyManager.class );
						intent.setAction( "ACTION_CONFIG_CHANGED" );

						// With the same request code and FLAG_UPDATE_CURRENT the PendingIntent is
						// reused, so each set replaces the earlier alarm and only one check is
						// pending.
						am.set( AlarmManager.ELAPSED_REALTIME, pastTime, PendingIntent.getService(
								AppResources.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT ) );
					}
				}
			}
		} );
	}

	/**
	 * Synchronized so callers on different threads share one handler instead of each creating its
	 * own.
	 */
	private synchronized Handler getHandler() {
		if( handler == null ) {
			handler = ExExecutor.getNamedHandler( "NotifyManager", null );
		}
		return handler;
	}
}
