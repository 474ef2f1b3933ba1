/*
 * Process-wide registries guarded by the class lock: one maps entity classes to their instances by
 * integer id, the other to weakly held query observers. putInstance files an instance under its
 * runtime class, so lookups must use that exact class.
 */
package tiny.lib.sorm.cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import java.util.Collections;
import tiny.lib.misc.text.SparseObjectArray;
import tiny.lib.sorm.PersistentDbObject;

final class EntityCache {
	private static final Map<Class<? extends PersistentDbObject>, SparseObjectArray<? extends PersistentDbObject>>
			instancesByClass = new HashMap<>();
	private static final Map<Class<? extends PersistentDbObject>, Set<DbQueryable<?>>>
			observersByClass = new HashMap<>();

	static synchronized <T extends PersistentDbObject>
	void registerObserver(Class<T> cls, DbQueryable<?> observer) {
		Set<DbQueryable<?>> observers = observersByClass.get(cls);
		if(observers == null) {
			// Weak keys let an observer be collected once nothing else holds it, dropping it from
			// the set.
			observers = Collections.newSetFromMap(new WeakHashMap<>());
			observersByClass.put(cls, observers);
		}

		observers.add(observer);
	}

	static synchronized <T extends PersistentDbObject>
	T getInstance(Class<T> cls, int id) {
		@SuppressWarnings("unchecked")
		SparseObjectArray<T> cache =
				(SparseObjectArray<T>)instancesByClass.get(cls);
		return cache != null ? cache.get(id) : null;
	}

	static synchronized <T extends PersistentDbObject>
	T putInstance(int id, T instance) {
		// A null instance is neither stored nor recorded.
		if(instance == null)
			return null;

		@SuppressWarnings("unchecked")
		SparseObjectArray<T> cache =
				(SparseObjectArray<T>)instancesByClass.get(instance.getClass());

		if(cache == null) {
			cache = new SparseObjectArray<>();
			instancesByClass.put(instance.getClass(), cache);
		}

		cache.put(id, instance);
		return instance;
	}

	static synchronized void clearInstances(Class<? extends PersistentDbObject> cls) {
		SparseObjectArray<? extends PersistentDbObject> cache = instancesByClass.get(cls);
		if(cache != null) {
			cache.clear();
		}
	}

	static synchronized void removeInstance(Class<? extends PersistentDbObject> cls, int id) {
		SparseObjectArray<? extends PersistentDbObject> cache = instancesByClass.get(cls);
		if(cache != null) {
			cache.delete(id);
		}
	}
}
