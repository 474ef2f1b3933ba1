/*
 * Vertical list of preferences under an optional header taken from android:title. Each
 * MetaPreference added is wrapped in a PreferenceWrapper with a separator under it, and the first
 * preference also gets one above it. The wrapper registers itself with the preference, so the
 * preference's visibility is read and set through the wrapper. A map from preference to wrapper
 * lets removeView take out the wrapper instead of the bare preference.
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

import java.util.HashMap;
import java.util.Map;

import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.widget.AttributeUtil;

public class MetaPreferenceGroup extends LinearLayout {
	
	private Map<MetaPreference, PreferenceWrapper>	childWrappers;
	
	private TextView headerView;

	@TargetApi(11)
	public MetaPreferenceGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(attrs);
	}

	public MetaPreferenceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(attrs);
	}

	public MetaPreferenceGroup(Context context) {
		super(context);
		
		init(null);
	}

	private void init(@Nullable AttributeSet attrs) {
		childWrappers = new HashMap<MetaPreference, MetaPreferenceGroup.PreferenceWrapper>();
		
		setOrientation(VERTICAL);
		
		// The header is the first child and stays hidden until a non-empty title arrives.
		headerView = new TextView(getContext(), null, android.R.attr.listSeparatorTextViewStyle);
		setHeaderVisible(false);
		addView(headerView, AdSizes.Builder.of(AdSizes.MATCH, AdSizes.WRAP).params);
		
		readTitle(attrs);
	}

	public void setHeaderVisible(boolean visible) {
		headerView.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTitle(String title) {
		headerView.setText(title);
		
		// An empty title leaves the header's visibility unchanged.
		if (!StringUtils.isEmpty(title)) {
			setHeaderVisible(true);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// For preferences the caller's layout params are dropped, and the wrapper always fills the
		// width.
		if (child instanceof MetaPreference) {
			MetaPreference pref = (MetaPreference) child;
			
			PreferenceWrapper wrapper = new PreferenceWrapper(
					getContext(),
					pref,
					createSeparator(),
					getChildCount() - 1 == 0 ?
							createSeparator() :
								null);
			
			childWrappers.put(pref,  wrapper);
			
			super.addView(wrapper, index, AdSizes.linear(AdSizes.MATCH, AdSizes.WRAP).params);
		} else {
			super.addView(child, index, params);
		}
	}
	
	private void readTitle(@Nullable AttributeSet attrs) {
		if (attrs != null) {
			TypedArray titleArray = AttributeUtil.obtain(getContext(), attrs,
					android.R.attr.title);
			if (titleArray != null) {
				if (titleArray.hasValue(0)) {
					setTitle(titleArray.getString(0));
				}
				
				titleArray.recycle();
			}
		}
	}

	//TODO: test the removing and adding children

	@Override
	public void removeView(View view) {
		if (view instanceof MetaPreference) {
			// Unknown preferences are ignored; a known one is detached from its wrapper before the
			// wrapper is removed.
			PreferenceWrapper wrapper = childWrappers.get(view);
			if (wrapper != null) {
				wrapper.removeView(view);
				
				super.removeView(wrapper);
				
				childWrappers.remove(view);
			}
		} else {
			super.removeView(view);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	private View createSeparator() {
		// Inflated with no parent; the wrapper supplies 1-pixel-high params when adding it.
		View result = LayoutInflater.from(getContext()).inflate(
				ResourceIds.LayoutRes.meta_separator_horizontal, null);
		
		return result;
	}
	
	static final class PreferenceWrapper extends LinearLayout {
		
		private View preference;
		
		private View separator;

		public PreferenceWrapper(Context context, MetaPreference preference,
				View separator, View topSeparator) {
			super(context);
			
			this.preference = preference;
			this.separator = separator;
			
			// Starts with the preference's own visibility; after setWrapper the preference reports
			// and changes the wrapper's visibility instead.
			setVisibility(preference.getVisibility());
			
			preference.setWrapper(this);
			
			setOrientation(LinearLayout.VERTICAL);
			
			if (topSeparator != null) {
				addView(topSeparator, AdSizes.linear(AdSizes.MATCH, 1).params);
			}
			
			addView(preference, AdSizes.linear(AdSizes.MATCH, AdSizes.WRAP).params);
			addView(separator, AdSizes.linear(AdSizes.MATCH, 1).params);
		}
		
	}
}
