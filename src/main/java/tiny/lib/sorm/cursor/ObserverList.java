/*
 * Observer registry that holds each observer weakly and rejects null; map notifies a snapshot of
 * the current observers.
 */
package tiny.lib.sorm.cursor;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;


/**
 * Weakly held set of observers.
 * @param <T> Observer type.
 */
public final class ObserverList<T> implements Observable<T> {
	protected final Set<T> observers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	@Override public final void addListener(T observer) {
		if(observer == null)
			throw new IllegalArgumentException("The observer is null.");

		observers.add(observer);
	}

	@Override public final void removeListener(T observer) {
		if(observer == null)
			throw new IllegalArgumentException("The observer is null.");

		observers.remove(observer);
	}

	@Override public final void map(Callback<T> callback) {
		// Copying first lets callbacks add or remove observers without disturbing the pass; an
		// exception from one callback is swallowed so the rest still run.
		Object[] objs = observers.toArray(new Object[observers.size()]);
		for(int i = 0; i < objs.length; i++) {
			try {
				callback.accept((T)objs[i]);
			} catch(Exception e) {	}
		}
	}
}
