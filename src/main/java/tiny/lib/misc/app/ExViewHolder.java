/*
 * View holder that owns one view, stores itself in that view's tag, and fills annotated fields
 * with child views. Constructors either wrap an existing view or inflate a layout named by the
 * nearest ExMapping annotation on the class chain below ExViewHolder. initFields then walks the
 * declared fields of that chain and sets each ViewId field to the child whose id is resolved from
 * the annotation's name through ResourceUtils and ViewInjector.nameOf. getHolder reads the holder
 * back from the view's tag. setTextOrHide shows a TextView only when it has non-empty text.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.inject.ViewInjector;
import tiny.lib.misc.app2.ContextResources;
import tiny.lib.misc.text.ResourceUtils;

/**
 * Template class to implement view holder.
 */
public class ExViewHolder extends ContextResources {
    @NonNull
    public final View view;

    /**
     * Context of the parent or the wrapped view, used to resolve field resource names; the
     * superclass receives the other context argument.
     */
    public final Context context2;

    private static final ConcurrentHashMap<Class<?>, Constructor<?>> constructorCache
        = new ConcurrentHashMap<Class<?>, Constructor<?>>();

    public ExViewHolder(@NonNull ViewHolderContext context, @NonNull ViewGroup parent) {
        super(context.getContext());
        context2 = parent.getContext();
        // inflateLayout returns null when no ExMapping annotation is found on the class chain.
        view = inflateLayout(this.getClass(), parent);
        // The tag is set before the fields are filled, so getHolder works as soon as construction
        // ends.
        view.setTag(this);
        initFields();
    }

    public ExViewHolder(@NonNull View view) {
        super(view.getContext());
        context2 = view.getContext();
        this.view = view;
        view.setTag(this);
        initFields();
    }

    public ExViewHolder(@NonNull Context context, @NonNull ViewGroup root) {
        super(context);
        context2 = context;
        view = inflateLayout(this.getClass(), root);
        view.setTag(this);
        initFields();
    }

    @Nullable
    private static View inflateLayout(@NonNull Class<?> clazz, @Nullable ViewGroup root) {
        View result;

        ExMapping viewAnnotation = findViewAnnotation(clazz);
        if (viewAnnotation != null) {
            if (root == null) {
                throw new NullPointerException("One of root, context, inflater must be not null");
            }
            // With attachToRoot false the root's layout params apply but the view is not added to
            // the root; the caller adds it.
            result
                = LayoutInflater.from(root.getContext())
                    .inflate(ResourceUtils.getResourceIdByName(
                        root.getContext(), ViewInjector.nameOf(viewAnnotation)), root, false);
        }
        else {
            result = null;
        }

        return result;
    }

    @NonNull
    private static List<Field> getInjectedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        Class<?> cur = clazz;
        // Stops at ExViewHolder, so fields of ExViewHolder and its ancestors are skipped; for B
        // extends A extends ExViewHolder, the fields of B are collected, then the fields of A.
        while (cur != ExViewHolder.class) {
            fields.addAll(Arrays.asList(cur.getDeclaredFields()));
            cur = cur.getSuperclass();
        }
        return fields;
    }

    @Nullable
    private static ExMapping findViewAnnotation(@NonNull Class<?> clazz) {
        Class<?> cur = clazz;
        // The nearest annotation wins, so a subclass mapping overrides its parent's.
        while ((cur != null) && (cur != ExViewHolder.class)) {
            ExMapping annotation = cur.getAnnotation(ExMapping.class);
            if (annotation != null) {
                return annotation;
            }
            cur = cur.getSuperclass();
        }
        return null;
    }

    @NonNull
    public static <T extends ExViewHolder> T getHolder(@NonNull View view) {
        // The cast is unchecked, so a holder of another type surfaces as a ClassCastException at
        // the caller.
        Object result = view.getTag();
        if (result == null) {
            throw new NullPointerException("View does not have holder in tag");
        }
        // noinspection unchecked
        return (T) result;
    }

    private void initFields() {
        for (Field field: getInjectedFields(getClass())) {
            ViewId injectField = field.getAnnotation(ViewId.class);
            if (injectField != null) {
                int id = ResourceUtils.getResourceIdByName(context2, ViewInjector.nameOf(injectField));
                // findView returns null for an id that is not in the hierarchy, and that null is
                // stored in the field.
                View view = findView(id);
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                }
                catch (Exception e) {
                    // A failure on one field is logged and the loop moves on to the next field.
                    TinyLog.errorWithThrowable("ExViewHolder.initFields()", e);
                }
            }
        }
    }

    @Deprecated
    // consider using findView
    @NonNull
    public final <T extends View> T getView(int id) {
        // noinspection unchecked
        return (T) view.findViewById(id);
    }

    @NonNull
    public final <T extends View> T findView(int id) {
        // noinspection unchecked
        return (T) view.findViewById(id);
    }

    private static void setVisible(@Nullable View v, boolean visible) {
        if (v == null) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setTextOrHide(@Nullable TextView view, @Nullable CharSequence text) {
        if (view == null) {
            return;
        }
        // Null and "" both hide the view; non-empty text is set before the view is made visible.
        if ((text == null) || (text.length() == 0)) {
            setVisible(view, false);
        }
        else {
            view.setText(text);
            setVisible(view, true);
        }
    }
}
