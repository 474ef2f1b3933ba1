/*
 * Fills a Fragment's view fields by reflection and builds a Fragment's view from a class-level
 * layout mapping, reusing ViewInjector's name-to-id resolution and its shared id cache.
 * injectFragment gathers ViewId fields up the class chain and resolves all their names in one
 * batch. It then looks each id up in the root view, assigns the view and wires clicks to the
 * fragment. createFragmentView wraps the mapped layout in a FrameLayout, optionally with a loading
 * view handed over through the ExLazyView interface, which the fragment must implement.
 */
package tiny.lib.misc.app.inject;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ChildContainer;
import tiny.lib.misc.app.ExLazyView;
import tiny.lib.misc.collections.stack.ClassStack;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.StringUtils;

public class FragmentInjector extends ViewInjector
{
	/**
	 * Goes through the shared cache, so a name that cannot be resolved throws instead of yielding
	 * zero.
	 */
	private static int resolveId(@NonNull ExMapping eAnnotation)
	{
		return getResourceId(nameOf(eAnnotation));
	}

	/**
	 * Walks from the fragment's class up to, but not including, stopClass, and a null stopClass
	 * walks up to Object; unlike injectActivity, stopClass itself is not scanned.
	 */
	public static void injectFragment(@NonNull Fragment fragment, @Nullable View rootView, @Nullable Class<?> stopClass)
	{
		Class<?> clazz = fragment.getClass();

		try
		{
			final Map<String, InjectedField<Field, ViewId>> ifs = new HashMap<>();
			while (clazz != null && !clazz.equals(stopClass))
			{
				for (Field field : clazz.getDeclaredFields())
				{
					final ViewId annotation = field.getAnnotation(ViewId.class);

					if (annotation != null)
					{
						field.setAccessible(true);

						InjectedField<Field, ViewId> newItem = new InjectedField<>(field, annotation);
						// Subclass fields are seen first, so for a name declared in both a
						// subclass and its superclass the superclass field becomes the head,
						// linked through next to the subclass field.
						InjectedField<Field, ViewId> prevItem = ifs.put(nameOf(newItem.annotation), newItem);

						// fields bound to the same id are chained
						if (prevItem != null)
						{
							newItem.next = prevItem;
						}
					}
				}

				clazz = clazz.getSuperclass();
			}

			// An explicit rootView wins over fragment.getView(); one of them must be non-null
			// whenever an annotated field exists, since findViewById is called on it.
			View contentView = rootView;
			if (contentView == null)
			{
				contentView = fragment.getView();
			}

			if (!ifs.isEmpty())
			{
				// Cached names come straight from the shared cache, and the rest go to a single
				// LicenseHelper call.
				final BiMap<String, Integer> tmap = resolveResourceIds(ifs.keySet());

				// inject all views ...
				for (InjectedField<Field, ViewId> item : ifs.values())
				{
					Integer id = tmap.get(nameOf(item.annotation));
					if (id == null)
					{
						throw new NullPointerException("Can't resolve resource " + nameOf(item.annotation));
					}
					// A view absent from the layout leaves every field in the chain unset, without
					// error.
					View target = contentView.findViewById(id);
					if (target != null)
					{
						// Assigns the same view to every field in the chain; the click check uses
						// each field's own annotation, and the fragment must implement
						// View.OnClickListener or the cast fails.
						do
						{
							if (item.annotation.clickable() || Button.class.isAssignableFrom(target.getClass()))
							{
								target.setOnClickListener((View.OnClickListener) fragment);
							}
	
							item.field.set(fragment, target);

							if (target instanceof ChildContainer)
							{
								// Children of nested containers are matched by id through tmap's
								// reverse map.
								injectChildViews((ChildContainer) target, fragment, ifs, tmap);
							}
							
							item = item.next;
						}
						while (item != null);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Checked reflection errors are wrapped, while runtime exceptions pass through
			// unchanged.
			if (ex instanceof RuntimeException)
			{
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns null when no class from the fragment's class up to, but excluding, Fragment carries
	 * ExMapping.
	 */
	public static View createFragmentView(Fragment fragment, LayoutInflater inflater, ViewGroup container)
	{
		Class<?> clazz = fragment.getClass();

		ClassStack<Class<?>> classStack = new ClassStack<>();
		while (clazz != null && !clazz.equals(Fragment.class))
		{
			classStack.add(clazz);

			clazz = clazz.getSuperclass();
		}

		ExMapping eAnnotation = null;

		try
		{
			// Stops at the first popped class that carries ExMapping.
			while (!classStack.isEmpty() && eAnnotation == null)
			{
				Class<?> cl = classStack.count == 0 ? null : classStack.pop();

				eAnnotation = cl.getAnnotation(ExMapping.class);
			}

			if (eAnnotation != null)
			{
				// The FrameLayout holds the real layout and, when a label is given, the loading
				// view as well; the fragment must implement ExLazyView.
				ViewGroup view = new FrameLayout(inflater.getContext());

				((ExLazyView) fragment).setLazy(eAnnotation.enabled());


				View loadingView = null;

				// label names a loading layout; when enabled is true the loading view is added
				// first and shown, and when it is false it is added after the real layout and
				// hidden, so in both cases it ends up in the container.
				if (!StringUtils.isEmpty(eAnnotation.label()))
				{
					loadingView = inflater.inflate(getResourceId(eAnnotation.label()), container, false);

					((ExLazyView) fragment).setLoadingView(loadingView);

					((ExLazyView) fragment).setRealViewResId(resolveId(eAnnotation));

					if (eAnnotation.enabled())
					{
						view.addView(loadingView, AdSizes.getInstance().fillParent);

						loadingView.setVisibility(View.VISIBLE);
					}

				}

				StringUtils.isEmpty(eAnnotation.description());

				// The real layout is inflated straight into the FrameLayout.
				inflater.inflate(resolveId(eAnnotation), view, true);

				if (loadingView != null)
				{
					if (!eAnnotation.enabled())
					{
						loadingView.setVisibility(View.GONE);

						view.addView(loadingView, AdSizes.getInstance().fillParent);
					}
				}

				return view;
			}
			else
			{
				return null;
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof RuntimeException)
			{
				throw (RuntimeException) ex;
			}
			throw (RuntimeException) ex;
		}
	}
}
