/*
 * Injects views into Activity and Dialog fields by reflection, applies class-level layout
 * mappings, and resolves resource names to ids through a process-wide cache. injectActivity and
 * injectDialog collect annotated fields up the class hierarchy and pass their names to
 * resolveResourceIds. They then look each id up in the window and assign the view. Resolution
 * checks the static resourceIds cache first and sends only unknown names to
 * LicenseHelper.resolveResources, storing the results so later calls skip that lookup. Nested
 * ChildContainer views are filled by mapping each child's id back to its name through the BiMap's
 * reverse map.
 */
package tiny.lib.misc.app.inject;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import tiny.lib.misc.annotation.ExAction;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.Injection;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ChildContainer;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.menu.ActionBar;
import tiny.lib.misc.text.MiscBase;
import tiny.lib.misc.text.NativeLoader;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.licensing.LicenseHelper;

@SuppressWarnings( {"UnusedParameters", "unused", "WeakerAccess", "SameParameterValue"})
public class ViewInjector
{
	// Process-wide cache from resource name to id, shared by every resolve path; it only receives
	// nonzero ids and is never cleared here.
	@NonNull
	private static HashMap<String, Integer> resourceIds = new HashMap<>();
	// Counter behind allocateId, separate from resource ids; starting at 1 makes the first id
	// handed out 1.
	private static int nextId = 1;

	// Per-class record of an ExMapping annotation and, when one is present, the
	// setContentView(int) to call with its layout.
	static final class ContentLayoutHolder
	{
		@NonNull
		final Class<?> targetClass;
		@Nullable
		final Method setContentViewMethod;
		final ExMapping annotation;

		ContentLayoutHolder(@NonNull Class<?> clazz)
		{
			this.targetClass = clazz;

			annotation = clazz.getAnnotation(ExMapping.class);

			if (annotation != null)
			{
				Method m;
				try
				{
					// getMethod finds public methods, inherited ones included; a mapped class
					// without one fails here, at construction, rather than when the layout is
					// applied.
					m = clazz.getMethod("setContentView", int.class);
				}
				catch (NoSuchMethodException e)
				{
					throw new RuntimeException("Can't find setContentView from " + clazz.getName());
				}
				m.setAccessible(true);
				setContentViewMethod = m;
			}
			else
			{
				setContentViewMethod = null;
			}
		}
	}

	// Same pattern for ExAction, keeping the public addPreferencesFromResource(int) of classes
	// that carry it.
	static final class PreferenceScreenHolder
	{
		@NonNull
		final Class<?> targetClass;
		@Nullable
		final Method addPreferencesMethod;
		final ExAction annotation;

		PreferenceScreenHolder(@NonNull Class<?> clazz)
		{
			this.targetClass = clazz;

			annotation = clazz.getAnnotation(ExAction.class);

			if (annotation != null)
			{
				Method m;
				try
				{
					m = clazz.getMethod("addPreferencesFromResource", int.class);
				}
				catch (NoSuchMethodException e)
				{
					throw new RuntimeException("Can't find addPreferencesFromResource form " + clazz.getName());
				}
				m.setAccessible(true);
				addPreferencesMethod = m;
			}
			else
			{
				addPreferencesMethod = null;
			}
		}
	}

	// One annotated field with its annotation; next links further fields sharing the same view
	// name, as FragmentInjector builds them.
	@SuppressWarnings("UnusedDeclaration")
	static final class InjectedField<T, A extends Annotation>
	{
		public final T field;

		public final A annotation;
		public InjectedField<T, A> next;

		public InjectedField(T field, A annotation)
		{
			this.field = field;
			this.annotation = annotation;
		}
	}

	// The view name a ViewId gives, under value or its alias id.
	public static String nameOf(@NonNull ViewId annotation)
	{
		return StringUtils.isEmpty(annotation.value()) ? annotation.id() : annotation.value();
	}

	// The layout name an ExMapping gives, under path or its aliases value and layout.
	public static String nameOf(@NonNull ExMapping annotation)
	{
		return !StringUtils.isEmpty(annotation.path()) ? annotation.path() : !StringUtils.isEmpty(annotation.value()) ? annotation.value() : annotation.layout();
	}

	// Fills the value of every key in map, taking cached ids where present.
	static void resolveResources(@NonNull Map<String, Integer> map)
	{
		resolveResourceMap(map, true);
	}

	// With isPreResolve, empty names throw and cached names are filled directly; otherwise every
	// key goes to LicenseHelper regardless of the cache. The ids array is filled in parallel with
	// the names, and a zero id throws Resources.NotFoundException for that name, after earlier
	// entries of the batch have already been cached.
	private static void resolveResourceMap(@NonNull Map<String, Integer> map, boolean isPreResolve)
	{
		// The native library is loaded before any lookup.
		NativeLoader.load(MiscBase.class);

		ArrayList<String> items = new ArrayList<>();

		if (isPreResolve)
		{
			for (String o : map.keySet())
			{
				if (StringUtils.isEmpty(o))
				{
					throw new RuntimeException("Can't resolve resource " + o);
				}

				Integer r = resourceIds.get(o);
				if (r != null)
				{
					map.put(o, r);
					continue;
				}

				items.add(o);
			}
		}
		else
		{
			items.addAll(map.keySet());
		}

		final int count = items.size();
		if (count > 0)
		{
			String[] resources = items.toArray(new String[count]);
			int[] ids = new int[resources.length];
			if (!LicenseHelper.resolveResources(AppResources.context, resources, ids))
			{
				throw new RuntimeException("General error in resources!");
			}

			for (int a = 0, l = resources.length; a < l; a++)
			{
				if (ids[a] == 0)
				{
					throw new Resources.NotFoundException(resources[a]);
				}

				resourceIds.put(resources[a], ids[a]);
				map.put(resources[a], ids[a]);
			}
		}
	}

	// Returns the cached id when known and otherwise resolves just this name; a first call for a
	// layout name does the lookup and caches it, and a second call returns the cached value. An
	// empty name throws.
	static int getResourceId(String path)
	{
		if (StringUtils.isEmpty(path))
		{
			throw new RuntimeException("Can't resolve resource " + path);
		}

		Integer r = resourceIds.get(path);
		if (r != null)
		{
			return r;
		}

		HashMap<String, Integer> items = new HashMap<>();
		items.put(path, null);
		resolveResourceMap(items, false);

		return items.get(path);
	}

	// stopClass itself is scanned because the walk ends at its superclass; a null stopClass scans
	// up to Object.
	public static void injectActivity(@NonNull Activity activity, @Nullable Class<?> stopClass)
	{
		Class<?> clazz = activity.getClass();
		Class<?> stopClassSuper = stopClass != null ? stopClass.getSuperclass() : null;

		// decorView becomes the first child of the content frame, which is the layout that was
		// set; it stays null when nothing has been set.
		View contentView = activity.findViewById(android.R.id.content);

		View decorView = null;
		ActionBar ah = null;
		boolean isActionBarSet = false;

		if (contentView != null && contentView instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) contentView;
			if (vg.getChildCount() > 0)
			{
				decorView = vg.getChildAt(0);
			}
		}

		try
		{
			final ArrayList<String> items = new ArrayList<>();
			final HashMap<String, InjectedField<Field, ViewId>> ifs = new HashMap<>();
			while (clazz != null && !clazz.equals(stopClassSuper))
			{
				for (Field field : clazz.getDeclaredFields())
				{
					final ViewId annotation = field.getAnnotation(ViewId.class);

					if (annotation != null)
					{
						field.setAccessible(true);
						String path = nameOf(annotation);

						// Subclasses are scanned first, so a same-named superclass field replaces
						// the earlier entry in ifs, while items then lists the name twice and
						// resolveResourceIds simply puts it twice.
						ifs.put(path, new InjectedField<>(field, annotation));
						items.add(path);
						continue;
					}

					final Injection iannotation = field.getAnnotation(Injection.class);
					if (iannotation != null)
					{
						field.setAccessible(true);
						switch (iannotation.value())
						{
							case ContentView:
								field.set(activity, decorView);
								break;

							case ExActionBar:
								// The action bar search runs once, at the first ExActionBar field,
								// and later fields reuse its result, which may be null.
								if (!isActionBarSet)
								{
									ah = findActionBar(decorView);
									isActionBarSet = true;
								}
								field.set(activity, ah);
								break;
						}
					}
				}

				clazz = clazz.getSuperclass();
			}

			// inject all IDs ...
			if (items.size() > 0)
			{
				final BiMap<String, Integer> tmap = resolveResourceIds(items);

				// inject all views ...
				for (InjectedField<Field, ViewId> item : ifs.values())
				{
					Integer id = tmap.get(nameOf(item.annotation));
					if (id == null)
					{
						throw new NullPointerException("Can't resolve resource " + nameOf(item.annotation));
					}
					// A view absent from the layout leaves the field unset, without error.
					View target = activity.findViewById(id);
					if (target != null)
					{
						Class<?> viewClass = target.getClass();

						// The view is wired when the field asks for clicks or the view is a
						// Button, an ImageButton or any Button subclass; the activity must
						// implement View.OnClickListener.
						if (item.annotation.clickable() || Button.class == viewClass || ImageButton.class == viewClass || Button.class.isAssignableFrom(viewClass))
						{
							target.setOnClickListener((View.OnClickListener) activity);
						}

						item.field.set(activity, target);

						if (target instanceof ChildContainer)
						{
							injectChildViews((ChildContainer) target, activity, ifs, tmap);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof RuntimeException)
			{
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
		}

		// Runs after all injection, and only when an ExActionBar field led to a bar being found.
		if (ah != null)
		{
			ah.setTitle(activity.getTitle());
			ah.setBackButtonVisible(false);
			ah.setIconVisible(false);
		}
	}

	// For each direct child, maps its id back to a name through tmap.reverse and sets the field
	// stored under that name, recursing into nested containers; a child whose id was not among the
	// resolved names is skipped.
	static void injectChildViews(@NonNull ChildContainer container, Object activity, @NonNull Map<String, InjectedField<Field, ViewId>> ifs, @NonNull BiMap<String, Integer> tmap) throws IllegalAccessException
	{
		for (View view : container.getChildren())
		{
			Integer id = view.getId();
			String path = tmap.reverse.get(id);
			if (path != null)
			{
				InjectedField<Field, ViewId> item = ifs.get(path);
				if (item != null)
				{
					item.field.set(activity, view);

					if (view instanceof ChildContainer)
					{
						injectChildViews((ChildContainer) view, activity, ifs, tmap);
					}
				}
			}
		}
	}

	// Mirrors injectActivity for a dialog: ContentView is the only Injection kind handled, and the
	// dialog acts as click listener.
	public static void injectDialog(@NonNull Dialog dialog, @Nullable Class<?> stopClass)
	{
		Class<?> clazz = dialog.getClass();
		Class<?> stopClassSuper = stopClass != null ? stopClass.getSuperclass() : null;

		View contentView = dialog.findViewById(android.R.id.content);

		View decorView = null;

		if (contentView != null && contentView instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) contentView;
			if (vg.getChildCount() > 0)
			{
				decorView = vg.getChildAt(0);
			}
		}

		try
		{
			ArrayList<String> items = new ArrayList<>();
			HashMap<String, InjectedField<Field, ViewId>> ifs = new HashMap<>();
			while (clazz != null && !clazz.equals(stopClassSuper))
			{
				for (Field field : clazz.getDeclaredFields())
				{
					final ViewId annotation = field.getAnnotation(ViewId.class);

					if (annotation != null)
					{
						field.setAccessible(true);
						String path = nameOf(annotation);

						ifs.put(path, new InjectedField<>(field, annotation));
						items.add(path);
						continue;
					}

					final Injection iannotation = field.getAnnotation(Injection.class);
					if (iannotation != null)
					{
						field.setAccessible(true);
						switch (iannotation.value())
						{
							case ContentView:
								field.set(dialog, decorView);
								break;
						}
					}
				}

				clazz = clazz.getSuperclass();
			}

			// inject all IDs ...
			if (items.size() > 0)
			{
				final BiMap<String, Integer> tmap = resolveResourceIds(items);

				// inject all views ...
				for (InjectedField<Field, ViewId> item : ifs.values())
				{
					Integer id = tmap.get(nameOf(item.annotation));
					if (id == null)
					{
						throw new NullPointerException("Can't resolve resource " + nameOf(item.annotation));
					}
					View target = dialog.findViewById(id);
					if (target != null)
					{
						Class<?> viewClass = target.getClass();

						if (item.annotation.clickable() || Button.class == viewClass || ImageButton.class == viewClass || Button.class.isAssignableFrom(viewClass))
						{
							target.setOnClickListener((View.OnClickListener) dialog);
						}

						item.field.set(dialog, target);

						if (target instanceof ChildContainer)
						{
							injectChildViews((ChildContainer) target, dialog, ifs, tmap);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof RuntimeException)
			{
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
		}
	}

	// Depth-first search returning the first ActionBar in child order, or null when the tree has
	// none.
	@Nullable
	private static ActionBar findActionBar(@Nullable View decorView)
	{
		if (decorView == null)
		{
			return null;
		}
		if (decorView instanceof ActionBar)
		{
			return (ActionBar) decorView;
		}
		else if (decorView instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) decorView;
			final int c = vg.getChildCount();
			ActionBar bar = null;
			for (int a = 0; bar == null && a < c; a++)
			{
				bar = findActionBar(vg.getChildAt(a));
			}
			return bar;
		}
		return null;
	}

	// Walks from the activity's class up to Activity, then pops the holders so superclass mappings
	// run first; every mapped class calls setContentView in turn, so the most derived mapped class
	// sets its layout last.
	public static void applyContentLayout(@NonNull Activity activity)
	{
		Class<?> clazz = activity.getClass();
		Stack<ContentLayoutHolder> stack = new Stack<>();
		while (clazz != null && !clazz.equals(Activity.class))
		{
			stack.push(new ContentLayoutHolder(clazz));
			clazz = clazz.getSuperclass();
		}

		try
		{
			while (!stack.empty())
			{
				ContentLayoutHolder h = stack.pop();

				if (h.annotation != null)
				{
					h.setContentViewMethod.invoke(activity, getResourceId(nameOf(h.annotation)));
				}
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof RuntimeException)
			{
				throw (RuntimeException) ex;
			}
			throw new RuntimeException("Applying ContentLayout failed", ex);
		}
	}

	// Works like the activity version, but a Dialog subclass never reaches Activity.class, so the
	// walk runs up to Object.
	public static void applyContentLayout(@NonNull Dialog dialog)
	{
		Class<?> clazz = dialog.getClass();
		Stack<ContentLayoutHolder> stack = new Stack<>();
		while (clazz != null && !clazz.equals(Activity.class))
		{
			stack.push(new ContentLayoutHolder(clazz));
			clazz = clazz.getSuperclass();
		}

		try
		{
			while (!stack.empty())
			{
				ContentLayoutHolder h = stack.pop();

				if (h.annotation != null)
				{
					h.setContentViewMethod.invoke(dialog, getResourceId(nameOf(h.annotation)));
				}
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof RuntimeException)
			{
				throw (RuntimeException) ex;
			}
			throw new RuntimeException("Applying ContentLayout failed", ex);
		}
	}

	// Each call returns the next counter value: 1, 2, 3 and so on.
	public static int allocateId()
	{
		return nextId++;
	}

	// Returns a BiMap holding every requested name, with cached ids taken directly and the rest
	// from one LicenseHelper batch that also extends the cache. Empty names throw, and a zero id
	// throws Resources.NotFoundException.
	@NonNull
	static BiMap<String, Integer> resolveResourceIds(@NonNull Collection<String> items)
	{
		NativeLoader.load(MiscBase.class);

		final BiMap<String, Integer> tmap = new BiMap<>();
		final ArrayList<String> aitems = new ArrayList<>();

		for (String o : items)
		{
			if (StringUtils.isEmpty(o))
			{
				throw new RuntimeException("Can't resolve resource " + o);
			}

			Integer r = resourceIds.get(o);
			if (r != null)
			{
				tmap.put(o, r);
				continue;
			}

			aitems.add(o);
		}


		if (aitems.size() > 0)
		{
			String[] resources = aitems.toArray(new String[aitems.size()]);
			int[] ids = new int[resources.length];
			if (!LicenseHelper.resolveResources(AppResources.context, resources, ids))
			{
				throw new RuntimeException("General error in resources!");
			}

			for (int a = 0, l = resources.length; a < l; a++)
			{
				if (ids[a] == 0)
				{
					throw new Resources.NotFoundException(resources[a]);
				}

				resourceIds.put(resources[a], ids[a]);
				tmap.put(resources[a], ids[a]);
			}
		}

		return tmap;
	}

	// Two-way map in which put records both directions; if two keys share a value, reverse keeps
	// the last one put. For example, put(a,5) then put(b,5) makes reverse.get(5) return b, while
	// forward still holds both keys.
	protected final static class BiMap<K, V>
	{
		private final HashMap<K, V> forward = new HashMap<>();
		/**
		 * Package-visible so injectChildViews can look names up by view id.
		 */
		final HashMap<V, K> reverse = new HashMap<>();

		public final V get(K key)
		{
			return forward.get(key);
		}

		public final V put(K key, V value)
		{
			reverse.put(value, key);
			return forward.put(key, value);
		}
	}
}
