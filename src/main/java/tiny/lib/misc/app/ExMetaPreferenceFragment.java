package tiny.lib.misc.app;

import android.os.Bundle;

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
		return (ValueHolder) getView().findViewById(id);
	}
}
