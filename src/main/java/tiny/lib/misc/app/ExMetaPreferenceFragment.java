package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.app.holder.PreferenceFinder;
import tiny.lib.misc.app.holder.ValueHolder;

/**
 * A fragment whose layout holds meta preferences (views that are value holders), found by view
 * id.
 */
public abstract class ExMetaPreferenceFragment extends ExFragment implements PreferenceFinder {

	@Deprecated
	public ExMetaPreferenceFragment(Bundle args) {
		super(args);
	}

	public ExMetaPreferenceFragment() {}

	@Override
	public ValueHolder findPreferenceById(int id) {
		return (ValueHolder) findIn(getView(), id);
	}

	/** A group's child preferences stand outside the view tree (its dialog shows them). */
	private static View findIn(View view, int id) {
		if (view == null || view.getId() == id) {
			return view;
		}
		View found = null;
		if (view instanceof ChildContainer) {
			for (View child : ((ChildContainer) view).getChildren()) {
				if (found == null) found = findIn(child, id);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; found == null && i < ((ViewGroup) view).getChildCount(); i++) {
				found = findIn(((ViewGroup) view).getChildAt(i), id);
			}
		}
		return found;
	}
}
