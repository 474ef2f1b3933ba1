package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.inject.FragmentInjector;

/**
 * The list twin of {@link ExFragmentBase}: the layout named by the class's ExMapping (it must
 * hold the list, android.R.id.list), ViewId fields bound when the view is created.
 */
public class ExListFragmentBase extends ListFragment implements View.OnClickListener, ExLazyView {

	View lazyView;
	boolean isLazy;
	int realViewResId;

	public ExListFragmentBase() {}

	public ExListFragmentBase(Bundle args) {
		this();
		setArguments(args);
	}

	protected void onLazyViewCreated(View view, Bundle savedInstanceState) {

	}

	protected void onLazyActivityCreated(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = FragmentInjector.createFragmentView(this, inflater, container);
		return view != null ? view : super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentInjector.injectFragment(this, view, ExListFragmentBase.class);
		onLazyViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onLazyActivityCreated(savedInstanceState);
	}

	@Deprecated
	public <T extends View> T findViewByIdEx(int id) {
		return getView() != null ? (T) getView().findViewById(id) : null;
	}

	public void post(Runnable run) {
		ExFactory.post(run);
	}

	@Override
	public void setLoadingView(View loadingView) {
		this.lazyView = loadingView;
	}

	@Override
	public void setLazy(boolean lazy) {
		isLazy = lazy;
	}

	@Override
	public void setRealViewResId(int realViewResId) {
		this.realViewResId = realViewResId;
	}
}
