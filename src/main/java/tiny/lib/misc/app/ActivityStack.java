package tiny.lib.misc.app;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import tiny.lib.log.TinyLog;

/**
 * <p>
 * Stack of pushed activities, used for extension purpose 
 * (e.g. finishing pushed activities)
 * </p>
 *
 */
public final class ActivityStack {

	/**
	 * <p>
	 * A structure holding a weak reference to an activity instance, instance id (if available) and a map
	 * of custom values.
	 * </p>
	 * 
	 *
	 */
	public static final class StackEntry { 
		
		/**
		 * Only entries with isMisc true are ever stored, because push drops the others.
		 */
		public final boolean isMisc;
		public final Class<? extends Activity> activityClass;
		public final int instanceId;
		/**
		 * Not final: push replaces it when a recreated activity reuses this entry. The entry keeps
		 * its place in the stack and its extras.
		 */
		WeakReference<Activity> activityRef;
		
		/**
		 * Custom values attached to this entry.
		 */
		@NonNull
		public final HashMap<String, Object> extras;
		
		
		@SuppressWarnings("unchecked")
		StackEntry(@NonNull Activity a) {
			activityClass = (Class<? extends Activity>) a.getClass();
			activityRef = new WeakReference<Activity>(a);
			isMisc = a instanceof ActivityState;
			// Activities that don't implement ActivityState get id 0.
			instanceId = isMisc ? ((ActivityState)a).getActivityInstanceId() : 0;
			extras = new HashMap<String, Object>();
		}
		
		/**
		 * Returns an activity held by this entry as a strict type.
		 * @return the activity instance, or null if the weak reference has already been cleared 
		 */
		@SuppressWarnings("unchecked")
		@Nullable
		public final <T extends Activity> T getActivity() { 
			if (activityRef != null)
				return (T)activityRef.get();
			else
				return null;
		}
		
		@Nullable
		public final ActivityState getMiscActivity() { 
			if (!isMisc)
				return null;
			else
				return (ActivityState)getActivity();
		}
		
	}
	
	/**
	 * The front holds the most recently pushed entry, and currentActivity() scans from the front.
	 */
	private static final LinkedList<StackEntry> stack = new LinkedList<>();
	
	/**
	 * Push a new activity as a newly created instance.
	 * Activity is pushed at the front of the stack. 
	 * If there's already an activity of the same id and same type, the old entry is updated with a provided activity
	 * @param a
	 */
	static void push(@NonNull Activity a) {
		
		// create a new stack entry
		StackEntry e = new StackEntry(a);
		
		// ignore not our activities
		if (!e.isMisc) {
			TinyLog.info("pushing non misc activity(%s) to stack, ignore", e.activityClass.getName());
			return;
		}
		
		// try to find an entry by iterator
		ListIterator<StackEntry> iter = stack.listIterator();
		
		while (iter.hasNext()) {
			StackEntry entry = iter.next();
			// A match needs the same id and exactly the same class. A subclass with the same id
			// counts as a different entry.
			if ((entry.instanceId == e.instanceId) && (entry.activityClass == e.activityClass)) {
				// update an entry
				entry.activityRef = new WeakReference<Activity>(a);
				e = null;
				break;
			}
		}
		
		if (e != null)
			stack.addFirst(e);					
	}
	
	/**
	 * Removes an activity from the stack.
	 * If no such activity is contained in stack then method does nothing.
	 * @param a - activity to remove
	 * @return true if removed, false otherwise
	 */
	static boolean remove(Activity a) {
		
		// ignore not our activities
		if (!(a instanceof ActivityState)) {
			TinyLog.info("remove non misc activity from stack(%s), ignore", a.getClass().getName());
			return false;
		}
		
		// find an item to remove
		ListIterator<StackEntry> iter = stack.listIterator();
		StackEntry entry = null;
		boolean found = false;
		
		while (iter.hasNext()) {
			entry = iter.next();
			if (a instanceof ActivityState) {
				// Either the same instance or the same instance id with exactly the same class matches.
				// Only the first match is removed.
				if (a.equals(entry.getActivity()) || (entry.instanceId == ((ActivityState)a).getActivityInstanceId() && entry.activityClass == a.getClass())) {
					found = true;
					break;
				} else {
					continue;
				}
			} else {
				if (a.equals(entry.getActivity())) {
					found = true;
					break;
				} else {
					continue;
				}
			}
		}
		
		// if found
		if (!found)
			return false;
		else
			iter.remove();
		
		return true;		
	}
	
	/**
	 * currentActivity()
	 * @return current (topmost on the stack) activity if one is available.
	 * Entries whose activity reference has been cleared are skipped.
	 * If no live instance exists or no activity has been created, then null is returned.
	 */
	@Nullable
	public static Activity currentActivity() {
		
		ListIterator<StackEntry> iter = stack.listIterator();
		
		while (iter.hasNext()) {
			Activity a = iter.next().getActivity();
			if (a != null)
				return a;
		}
		
		return null;
	}
	
	/**
	 * Finishes the given activities, e.g. taken from ActivityStack.snapshot().
	 * Activities already finishing are skipped.
	 */
	public static void finishAll(@NonNull ArrayList<StackEntry> stack) {
		// finish all
		for (StackEntry e : stack)
			try {
				Activity a = e.getActivity();
				// A cleared reference gives null here. The resulting exception is swallowed below,
				// and the loop goes on to the next entry.
				if (a.isFinishing())					
					continue;
				
				a.finish();
			} catch (Exception ex) {
				// suppress
			}
	}
	
	/**
	 * @return a copy of the stack entries
	 */
	@NonNull
	public static ArrayList<StackEntry> snapshot() {
		// This is a shallow copy: the entries are shared, but the list is separate. Because of
		// that, finishAll can iterate it while each finish() removes entries from the live stack.
		ArrayList<StackEntry> list = new ArrayList<StackEntry>(stack.size());
		ListIterator<StackEntry> iter = stack.listIterator();
		
		while (iter.hasNext())
			list.add(iter.next());
		
		return list;
	}
	
}
