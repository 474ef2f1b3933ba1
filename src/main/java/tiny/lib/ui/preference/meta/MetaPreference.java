/*
 * Base preference row, built as a vertical LinearLayout around an inflated layout holding a title,
 * a summary and a container for an optional value widget. The value lives in a plain field;
 * setValue pushes it out through refreshAll. refreshAll rewrites the summary, calls
 * onValueViewBound and every ViewUpdater on the custom widget, then runs every StateBinder.
 * Subclasses plug in through createInitialValue, createValueView, initAttributes,
 * onValueViewBound, prepareRefresh and onClickPrepare, and the first three are called from the
 * constructor. Clicks on the inflated row go to a PreferenceClickListener, and value changes
 * requested by subclasses must pass an optional veto listener before being stored.
 */
package tiny.lib.ui.preference.meta;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tiny.lib.misc.app.holder.ValueHolder;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.widget.AttributeUtil;

/*
 * Base preference, preference view by default has:
 * 
 * TextView (title)
 * TextView (summary)
 */
public class MetaPreference extends LinearLayout implements View.OnClickListener, ValueHolder {
	
	/**
	 * Inflated row; it receives clicks in place of this layout, whose setOnClickListener throws.
	 */
	private View	prefView;
	
	/*
	 * Bound widgets
	 */
	private TextView	titleView;
	private TextView	summaryView;
	
	private LinearLayout customViewContainer;
	
	/*
	 * Custom widget
	 */
	private View	customView;
	
	/**
	 * Summary as last set by the caller, possibly holding a %value% placeholder; refreshAll
	 * re-renders it against the current value.
	 */
	private CharSequence originalSummary;
	
	/*
	 * Keeping local value of preference
	 */
	private Object	value;
	
	/**
	 * Extra views kept in step with this preference; every binder runs on each notifyBinders,
	 * which follows value, visibility and enabled changes.
	 */
	private List<Binding>	binders;
	
	private Set<ViewUpdater>	viewUpdaters;
	
	protected PreferenceChangeListener	changeListener;
	protected PreferenceChangedListener	changedListener;
	protected PreferenceClickListener	clickListener;
	
	/**
	 * When true, the value string fills an empty summary or replaces one that has no placeholder.
	 */
	boolean	showValueInSummary;
	
	private LayoutInflater	inflater;
	
	/**
	 * Set by the group wrapper; when non-null, visibility reads and writes go to it instead of to
	 * this view.
	 */
	private ViewGroup wrapper;
	
	public final class Binding {
		public View	view;
		public StateBinder	binder;

		public Binding(View view, StateBinder binder) {
			this.view = view;
			this.binder = binder;
		}
	}
	
	public interface PreferenceChangedListener {
		public void onChanged(MetaPreference pref);
	}
	public interface PreferenceChangeListener {
		public boolean onPreferenceChange();
	}
	
	public interface PreferenceClickListener {
		public void onClick(MetaPreference pref);
	}
	
	public interface StateBinder {
		public void bind(MetaPreference preference, Binding binding);
	}

	public interface ViewUpdater {
		public void update(View view);
	}


	@TargetApi(11)
	public MetaPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(attrs, defStyle);
	}

	@Override
	public int getVisibility() {
		// Reports the wrapper's visibility, so hiding the wrapper also counts as hiding the
		// preference for binders.
		if (wrapper != null) {
			return wrapper.getVisibility();
		}
		
		return super.getVisibility();
	}

	@Override
	public void setVisibility(int visibility) {
		boolean changed = false;
		
		if (wrapper != null) {
			changed = wrapper.getVisibility() != visibility;
			if (changed)
				wrapper.setVisibility(visibility);
		} else {
			changed = super.getVisibility() != visibility;
			if (changed)
				super.setVisibility(visibility);
		}
		
		// Binders run whether or not the visibility actually changed.
		notifyBinders();
	}

	public MetaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(attrs, 0);
	}
	
	public MetaPreference(Context context) {
	    super(context);

	    initView(null, 0);
	}
	
	/**
	 * Order matters. binders must exist before anything can notify it, and viewUpdaters is created
	 * before initAttributes because subclass code there may trigger a refresh. createInitialValue,
	 * createValueView and initAttributes run from the base constructor, so subclass fields with
	 * initializers are not yet assigned when they run.
	 */
	private void initView(@Nullable AttributeSet attrs, int defStyle) {
		binders = new ArrayList<MetaPreference.Binding>();
		
		prefView = getPreferenceView();
		setOrientation(LinearLayout.VERTICAL);
		
	    prefView.setOnClickListener(this);
	    addView(prefView, AdSizes.linear(AdSizes.MATCH, AdSizes.MATCH).params);
	    
	    titleView = (TextView) findViewById(ResourceIds.IdRes.tv_title);
	    summaryView = (TextView) findViewById(ResourceIds.IdRes.tv_summary);
	    
	    customViewContainer = (LinearLayout) findViewById(ResourceIds.IdRes.pref_custom_view);
	    
	    readAttributes(attrs);
	    
		value = createInitialValue();
		
		customView = createValueView();
		viewUpdaters = new HashSet<MetaPreference.ViewUpdater>();
		
		initAttributes(attrs, defStyle);
		
		// The container is made visible only when a custom widget exists; the widget is then bound
		// and passed to the updaters.
		if (customView != null) {
			LayoutParams wrap_parent = AdSizes.linear(AdSizes.WRAP, AdSizes.WRAP).forWidget().params;
			customViewContainer.addView(customView, wrap_parent);
			customViewContainer.setVisibility(View.VISIBLE);
			
			onValueViewBound(customView);
			notifyViewUpdaters(customView);
		}
		
		notifyBinders();
	}
	
	public void setWidgetVisible(boolean visible) {
		customViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void onValueViewBound(View view) {
	}

	/**
	 * Runs a full refresh at once, so the new binder is applied immediately.
	 */
	public final void addBinder(View view, StateBinder binder) {
		binders.add(new Binding(view, binder));
		refreshAll();
	}

	public CharSequence getSummary() {
		return summaryView.getText();
	}
	
	public void setSummary(int summaryResource) {
		// Only positive ids are treated as resources; zero or a negative id clears the summary.
		if (summaryResource > 0) {
			setSummary(getContext().getString(summaryResource));
		} else {
			setSummary((CharSequence) null);
		}
	}
	
	public void setSummary(@Nullable CharSequence summary) {
		originalSummary = summary;
		
		setSummaryInt(summary);
	}
	
	/**
	 * With summary "Every %value% s" and value 5 the text becomes "Every 5 s". An empty summary
	 * shows the value only when showValueInSummary is set; otherwise the view is hidden and its
	 * text left as it was. A summary without the placeholder shows the value string when
	 * showValueInSummary is set and that string is non-empty, and shows the summary otherwise.
	 */
	public void setSummaryInt(@Nullable CharSequence summary) {
		originalSummary = summary;

		if (StringUtils.isEmpty(summary)) {
			summaryView.setVisibility(showValueInSummary ? View.VISIBLE : View.GONE);
			
			if (!showValueInSummary) {
				return;
			}
		} else {
			summaryView.setVisibility(View.VISIBLE);
		}
		
		summaryView.setText(StringUtils.isEmpty(summary) ?
				//If there is no format placeholder in summary use "%value%"
				//format to show value instead
				showValueInSummary ? getValueStr() : "" :
				summary.toString().contains("%value%") ?
						(summary.toString().replace("%value%", getValueStr())) :
				showValueInSummary ? (StringUtils.isEmpty(getValueStr()) ? summary : getValueStr()) : summary);
	}

	/**
	 * A null value renders as an empty string.
	 */
	private String getValueStr() {
		return getValue() != null ? (getValue().toString()) : "";
	}

	public CharSequence getTitle() {
		return titleView.getText();
	}

	public void setTitle(int titleResource) {
		if (titleResource > 0) {
			setTitle(getContext().getString(titleResource));
		} else {
			setTitle((CharSequence) null);
		}
	}
	
	public void setTitle(@Nullable CharSequence title) {
		titleView.setText(title);
	}
	
	protected View createValueView() {
		return null;
	}
	

	public void setOnPreferenceChangeListener(
			PreferenceChangeListener listener) {
		changeListener = listener;
	}
	
	public void setOnPreferenceChangedListener(PreferenceChangedListener listener) {
		changedListener = listener;
	}
	
	public void setOnPreferenceClickListener(PreferenceClickListener listener) {
		clickListener = listener;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		prefView.setEnabled(enabled);
		
		summaryView.setEnabled(enabled);
		titleView.setEnabled(enabled);
		
		for (int i = 0; i < customViewContainer.getChildCount(); i++) {
			customViewContainer.getChildAt(i).setEnabled(enabled);
		}
		
		notifyBinders();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Clicks are handled through prefView and PreferenceClickListener instead.
		throw new RuntimeException("You can't set on click listener on the " +
				getClass().getSimpleName());
	}

	protected CharSequence getOriginalSummary() {
		return originalSummary;
	}

	/**
	 * Set this to true if you want to display value in summary,
	 * it is turned off bu default 
	 * @param shouldDisplay
	 */
	public void setShowValueInSummary(boolean shouldDisplay) {
		showValueInSummary = shouldDisplay;
		
		refreshAll();
	}

    protected LayoutInflater getLayoutInflater() {
        if (inflater != null) {
            return inflater;
        }

        // Created on first use and cached for later inflations.
        return inflater = LayoutInflater.from(getContext());
    }

	protected View getPreferenceView() {
		return getLayoutInflater().inflate(
				ResourceIds.LayoutRes.base_meta_pref,
				this, false);
	}
	
	@Override
	public <T> T getValue() {
		return (T) value;
	}

	@Override
	public void setValue(Object value) {
		updateValue(value, true);
	}
	
	/**
	 * With force, refreshAll also rewrites the summary; without it only the custom widget hooks
	 * run and the summary text stays as it was. Binders run at the end in both cases, so with
	 * force they run twice.
	 */
	public void updateValue(Object value, boolean force) {
		this.value = value;

		if (force) {
			refreshAll();
		} else {
			onValueViewBound(customView);
			notifyViewUpdaters(customView);
		}
		
		notifyBinders();
	}

	private void notifyViewUpdaters(View view) {
		for (ViewUpdater viewUpdater : viewUpdaters) {
			viewUpdater.update(view);
		}
	}

	public final void addViewUpdater(ViewUpdater viewUpdater) {
		viewUpdaters.add(viewUpdater);
		
		// A new updater is applied at once to the current custom widget, which may be null.
		notifyViewUpdaters(customView);
	}

	protected Object createInitialValue() {
		return null;
	}

	private void readAttributes(@Nullable AttributeSet attrs) {
		if (attrs == null)
			return;

		// Both text and title set the title, and title is read second, so it wins when both are
		// given; in the same way summary wins over hint.
		TypedArray textArray = AttributeUtil.obtain(getContext(), attrs, android.R.attr.text);
		if (textArray != null) {
			if (textArray.hasValue(0)) {
				setTitle(textArray.getString(0));
			}
			
			textArray.recycle();
		}

		TypedArray titleArray = AttributeUtil.obtain(getContext(), attrs,
				android.R.attr.title);
		if (titleArray != null) {
			if (titleArray.hasValue(0)) {
				setTitle(titleArray.getString(0));
			}
			
			titleArray.recycle();
		}

		TypedArray hintArray = AttributeUtil.obtain(getContext(), attrs,
				android.R.attr.hint);
		if (hintArray != null) {
			if (hintArray.hasValue(0)) {
				setSummary(hintArray.getString(0));
			}
			
			hintArray.recycle();
		}

		TypedArray summaryArray = AttributeUtil.obtain(getContext(), attrs,
				android.R.attr.summary);
		if (summaryArray != null) {
			if (summaryArray.hasValue(0)) {
				setSummary(summaryArray.getString(0));
			}
			
			summaryArray.recycle();
		}
		
		TypedArray bgArray = AttributeUtil.obtain(getContext(), attrs,
				android.R.attr.background);
		if (bgArray != null) {
			if (bgArray.hasValue(0)) {
				// Falls back to the system list selector when the attribute is not a resource
				// reference.
				setBackgroundResource(bgArray.getResourceId(0, android.R.drawable.list_selector_background));
			}
			
			bgArray.recycle();
		}
	}

	/**
	 * Read additional attributes here
	 */
	protected void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
	}

	/**
	 * Full refresh order is the subclass prepare step, the summary re-render, the custom widget
	 * hooks, then the binders.
	 */
	protected final void refreshAll() {
		prepareRefresh();
		
		setSummary(originalSummary);
		
		onValueViewBound(customView);
		notifyViewUpdaters(customView);
		
		notifyBinders();
	}

	protected void prepareRefresh() {
	}

	private void notifyBinders() {
		for (Binding binding : binders) {
			binding.binder.bind(this, binding);
		}
	}
	
	protected void onValueChangeRequested(Object newValue) {
		// A change listener returning false vetoes the change: nothing is stored and the changed
		// listener is not called.
		if (changeListener != null && !changeListener.onPreferenceChange())
			return;
		
		setValue(newValue);
		
		if (changedListener != null)
			changedListener.onChanged(this);
	}

	/**
	 * Stores and refreshes without consulting or notifying either listener.
	 */
	protected void setValueDontListen(Object value) {
		this.value = value;
		
		refreshAll();
	}
	
	/**
	 * A binder that updates visibility state of preference
	 */
	public static final StateBinder visibilityBinder = new StateBinder() {
		@Override
		public void bind(MetaPreference preference, Binding binding) {
			// INVISIBLE maps to GONE so the bound view collapses, and the enabled state is copied
			// as well.
			binding.view.setVisibility(preference.getVisibility() == View.VISIBLE ?
					View.VISIBLE : View.GONE);
			
			binding.view.setEnabled(preference.isEnabled());
		}
	};

	@Override
	public void onClick(View v) {
		// The subclass hook runs before the external listener.
		onClickPrepare();
		
		if (clickListener != null)
			clickListener.onClick(this);
	}

	protected void onClickPrepare() {
	}

	/**
	 * Called by the group's wrapper so that visibility is routed through it.
	 */
	public void setWrapper(ViewGroup wrapper) {
		this.wrapper = wrapper;
	}

}
