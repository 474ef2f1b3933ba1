/*
 * Keeps a single process-wide record of shown notifications so they can be cancelled or expired.
 * Plain notifications go into a synchronized list, which is the only place timeouts are checked;
 * keyed ones go into a synchronized map holding one per key. NotifyManager adds each notification
 * before executing it, asks getNextTimeOutEvent how long to wait, and calls
 * clearTimedOutNotifications once something is due. Remaining time is always timeout minus the
 * time elapsed since mStartTime, which execute sets.
 */
package fennevio.apps.security.firewall.notifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.collections.FunctionalCollections;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;

public final class NotificationPool {

	/**
	 * The holder class loads on the first getInstance call, so class initialization creates the
	 * pool lazily and exactly once.
	 */
	private static final class InstanceHolder {

		static final NotificationPool instance = new NotificationPool();

		private InstanceHolder() {
		}
	}

	public final boolean addNotification( final EventNotification n ) {
		TinyLog.debug( "NotificationPool.addNotification(%s)", n );
		// Keyed notifications never enter the list. Timeout checks skip them; both cancelAll
		// forms reach them in the map.
		if( n instanceof KeyedNotification ) {
			final KeyedNotification kn = ( (KeyedNotification)n );
			final int key = kn.getKey();

			// a notification with the same key replaces the previous one
			KeyedNotification prev = keyedNotifications.put( key, kn );
			if( prev != null ) {
				// The replaced notification's onCancel runs only if it was executed and not yet
				// cancelled.
				prev.cancel();
			}

			return true;
		}
		return notifications.add( n );
	}

	public final void cancelAll() {
		TinyLog.debugWithArg( "NotificationPool", "cancelAll()" );
		// Each notification is cancelled before the list is emptied, so its system notification is
		// removed too.
		notifications.forEach( new FunctionalTypes.Consumer() {
			@Override
			public final void accept( final Object o ) {
				( (EventNotification)o ).cancel();
			}
		} );
		notifications.clear();

		// Iterating a synchronized map's view is not locked by the wrapper, so the map is locked
		// by hand.
		synchronized( keyedNotifications ) {
			for( KeyedNotification kn : keyedNotifications.values() ) {
				kn.cancel();
			}
			keyedNotifications.clear();
		}
	}

	public final void cancelAll( final FunctionalTypes.Predicate predicate ) {
		notifications.filter( predicate ).forEach( new FunctionalTypes.Consumer() {
			@Override
			public final void accept( final Object o ) {
				final EventNotification n = (EventNotification)o;
				n.cancel();
				notifications.remove( n );
			}
		} );

		synchronized( keyedNotifications ) {
			final Iterator<KeyedNotification> it = keyedNotifications.values().iterator();
			while( it.hasNext() ) {
				final KeyedNotification kn = it.next();
				// The same predicate is applied to keyed notifications, so it must accept any
				// EventNotification.
				if( predicate.test( kn ) ) {
					kn.cancel();
					it.remove();
				}
			}
		}
	}

	/**
	 * Returns null when no list entry has a nonzero timeout. The first timed entry seeds the
	 * result, and later entries replace it only when their time left is positive and smaller.
	 * Example: timeout 5000, started at 1000, now 3000 gives 5000 - 2000 = 3000 ms left.
	 */
	public final Long getNextTimeOutEvent( final long now ) {
		TinyLog.debug( "NotificationPool.getNextTimeOutEvent()" );
		final int size = notifications.size();
		// Works on a snapshot array so other threads can change the list during the loop.
		final EventNotification[] items = notifications.toArray( new EventNotification[size] );
		Long closestDelta = null;
		for( EventNotification n : items ) {
			final long timeOut = n.mTimeOut;
			TinyLog.debug( "NotificationPool.getNextTimeOutEvent(): timeout is: %s msecs", timeOut );
			if( timeOut != 0 ) {
				final long delta = now - n.mStartTime;
				final long timeLeft = n.mTimeOut - delta;

				if( closestDelta == null ) {
					closestDelta = timeLeft;
				}
				else if( timeLeft > 0 ) {
					if( closestDelta > timeLeft ) {
						closestDelta = timeLeft;
					}
				}
			}

		}

		return closestDelta;
	}

	/**
	 * Cancels and removes every timed entry whose time left is zero or less; for example, timeout
	 * 2000 started at 1000 is removed at any time of 3000 or later.
	 */
	public final void clearTimedOutNotifications( final long currentTime ) {
		TinyLog.debug( "NotificationPool.clearTimedOutNotifications()" );
		final int size = notifications.size();
		final EventNotification[] items = notifications.toArray( new EventNotification[size] );

		for( EventNotification n : items ) {
			final long timeOut = n.mTimeOut;
			if( timeOut != 0 ) {
				final long delta = currentTime - n.mStartTime;
				final long timeLeft = timeOut - delta;
				if( timeLeft <= 0 ) {
					n.cancel();
					// Removal goes to the live list while the loop walks the snapshot.
					notifications.remove( n );
				}
			}
		}
	}

	public static NotificationPool getInstance() {
		return InstanceHolder.instance;
	}

	private NotificationPool() {
		notifications = FunctionalCollections.wrap( Collections.synchronizedList( new ArrayList<EventNotification>() ) );
		keyedNotifications = Collections.synchronizedMap( new HashMap<Integer, KeyedNotification>() );
	}

	final FunctionalList<EventNotification> notifications;
	final Map<Integer, KeyedNotification> keyedNotifications;
}
