/*
 * Wires preference screens into a PreferenceHost through reflection. applyXml walks the host's
 * class chain up to stopClass and finds the single class carrying a preference-screen annotation,
 * read through ViewInjector.PreferenceScreenHolder. It may set the SharedPreferences file name,
 * then invokes that class's add-preferences method with the resolved XML resource id.
 * bindPreferences scans the same chain for PreferenceBinding fields and resolves each key to a
 * string resource. It looks up that Preference, assigns it to the field, and can register the host
 * as a listener. bindPreferences finds only preferences already added, so applyXml must run first.
 */
package tiny.lib.misc.app.inject;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import tiny.lib.misc.annotation.PreferenceBinding;
import tiny.lib.misc.app.PreferenceHost;
import tiny.lib.misc.text.StringUtils;

public final class PreferenceInjector extends FragmentInjector
{
    /**
     * stopClass and its superclasses are never examined. If stopClass is not in the chain, the
     * walk runs past Object until current becomes null.
     */
    public static void applyXml(@NonNull PreferenceHost host, @NonNull Class<?> stopClass)
    {
        Class<?> current = host.getClass();

        Stack<ViewInjector.PreferenceScreenHolder> stack = new Stack<>();
        // Counts the classes in the chain whose holder found an annotation.
        int good = 0;

        while (current != null && !current.equals(stopClass))
        {
            ViewInjector.PreferenceScreenHolder holder = new ViewInjector.PreferenceScreenHolder(current);
            if (holder.annotation != null)
            {
                good++;
            }

            stack.push(holder);
            current = current.getSuperclass();
        }

        // With no annotated class, nothing happens and no exception is thrown.
        if (good <= 0)
        {
            return;
        }

        try
        {
            // More than one annotated class fails here, before any XML is loaded, so nothing is
            // applied partially.
            if (good > 1)
            {
                throw new RuntimeException("PreferenceXml ann defined for more that one class in hierarchy of " + host.getClass().getName());
            }

            // Holders were pushed from the host class upward, so popping handles the class nearest
            // stopClass first.
            while (!stack.empty())
            {
                ViewInjector.PreferenceScreenHolder c = stack.pop();
                if (c.annotation == null)
                {
                    continue;
                }

                String prefName = null;

                // Sets the name by precedence: a literal name, then a nameRes id, then a resource
                // name resolved through getResourceId. If all three are empty, prefName stays null
                // and the SharedPreferences name is left unchanged.
                if (!StringUtils.isEmpty(c.annotation.name()))
                {
                    prefName = c.annotation.name();
                }
                else if (c.annotation.nameRes() != 0)
                {
                    prefName = host.getString(c.annotation.nameRes());
                }
                else if (!StringUtils.isEmpty(c.annotation.nameResName()))
                {
                    prefName = host.getString(getResourceId(c.annotation.nameResName()));
                }

                if (!StringUtils.isEmpty(prefName))
                {
                    PreferenceManager manager = host.getPreferenceManager();
                    // With no manager, the file name is skipped but the XML is still loaded below.
                    if (manager != null)
                    {
                        manager.setSharedPreferencesName(prefName);
                    }
                }

                // xml() goes through the same getResourceId lookup as nameResName.
                int resId = getResourceId(c.annotation.xml());
                // The reflective invoke can throw checked exceptions, such as illegal access or an
                // exception thrown by the invoked method. These are wrapped at the final throw
                // below.
                c.addPreferencesMethod.invoke(host, resId);
            }
        }
        catch (Exception ex)
        {
            // RuntimeExceptions are rethrown as they are, so messages such as the
            // more-than-one-class error reach the caller intact.
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException("Applying PreferencesXml failed", ex);
        }
    }

    /**
     * Scans fields of any visibility in each class from the host up to, but not including,
     * stopClass. Any failure is rethrown as a RuntimeException naming the binding key being
     * processed.
     */
    public static void bindPreferences(@NonNull PreferenceHost host, @NonNull Class<?> stopClass)
    {
        Class<?> current = host.getClass();

        // Maps each binding key to a resource id. Every key starts as null and is filled by
        // resolveResources.
        HashMap<String, Integer> items = null;
        ArrayList<ViewInjector.InjectedField> fields = new ArrayList<>();
        ViewInjector.InjectedField currentInjected = null;
        try
        {
            items = new HashMap<>();

            while (current != null && !current.equals(stopClass))
            {
                Field[] fs = current.getDeclaredFields();
                for (Field field : fs)
                {
                    if (field.getAnnotation(PreferenceBinding.class) == null)
                    {
                        continue;
                    }

                    PreferenceBinding annotation = field.getAnnotation(PreferenceBinding.class);
                    if (annotation == null)
                    {
                        continue;
                    }

                    field.setAccessible(true);
                    // Duplicate keys share one map entry, but each field still gets its own
                    // InjectedField. So two fields bound to the same key both receive the same
                    // preference.
                    items.put(annotation.key(), null);

                    fields.add(new ViewInjector.InjectedField(field, annotation));
                }

                current = current.getSuperclass();
            }

            // With no annotated fields, the method returns before resolveResources is called.
            if (items.size() <= 0)
            {
                return;
            }

            // fills in the resource id for every collected key
            resolveResources(items);
            for (int index = 0, n = fields.size(); index < n; index++)
            {
                Preference preference = null;
                currentInjected = fields.get(index);

                PreferenceBinding annotation = (PreferenceBinding) currentInjected.annotation;

                Integer valId = items.get(((PreferenceBinding) currentInjected.annotation).key());
                // A key that resolveResources could not map fails here. The exception is wrapped
                // below with the key in its message.
                if (valId == null)
                {
                    throw new NullPointerException("Can't resolve resource " + ((PreferenceBinding) currentInjected.annotation).key());
                }
                // The annotation key names a string resource, and the string held in that resource
                // is the real preference key.
                String key = host.getString(valId);

                PreferenceManager manager = host.getPreferenceManager();
                // With no manager, the preference is null. The field is then set to null unless
                // the binding is required.
                preference = manager != null ? manager.findPreference(key) : null;

                // A required binding whose preference is missing fails with the field's name in
                // the message.
                if (annotation.required() && preference == null)
                {
                    throw new NullPointerException("Preference " + ((Field) currentInjected.field).getName() + " requried");
                }

                ((Field) currentInjected.field).set(host, preference);

                // The host is cast to each listener interface. If the host does not implement it,
                // a ClassCastException is raised and wrapped below.
                if (preference != null)
                {
                    if (annotation.listenClick())
                    {
                        preference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) host);
                    }
                    if (annotation.listenChange())
                    {
                        preference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) host);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Stays "null" when the failure happens before the binding loop starts, for example
            // during the field scan or in resolveResources.
            String target = "null";
            if (currentInjected != null && currentInjected.annotation != null)
            {
                target = ((PreferenceBinding) currentInjected.annotation).key();
            }

            throw new RuntimeException("Assigning pref " + target + " failed", ex);
        }
    }
}
