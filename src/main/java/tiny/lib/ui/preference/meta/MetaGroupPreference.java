/*
 * Collects MetaPreference children instead of laying them out inline, and shows them in a dialog
 * when clicked. getPreferenceView resets the child list, and addView sends MetaPreference children
 * into it while other views go to the base. The first click moves the collected children into a
 * new MetaPreferenceGroup inside a scroll view in a dialog with a close button. Later clicks reuse
 * that dialog.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.app.ChildContainer;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ListWrapper;
import tiny.lib.ui.ResourceIds;

/**
 * MetaGroupPreference
 */
public class MetaGroupPreference extends MetaPreference implements ChildContainer {
	
	private List<View> childViews;
	private MetaPreferenceGroup group;
	private AlertDialog dialog;
	
	public MetaGroupPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MetaGroupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MetaGroupPreference(Context context) {
		super(context);
	}
	
	@Override
	protected View getPreferenceView() {
		
		// Must run before any child is added, because addView writes to this list.
		this.childViews = new ArrayList<View>();
		return super.getPreferenceView();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		
		if (child instanceof MetaPreference) {
			
			childViews.add(child);
		}
		else {

			super.addView(child, index, params);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<View> getChildren() {
		
		// Returns a ListWrapper around the collected children rather than the list itself.
		return new ListWrapper<View>(childViews);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onClickPrepare() {
		
		// The dialog is built only once, so children collected after the first click are never
		// added to the group.
		if (dialog == null) {
			
			final ScrollView scroll = new ScrollView(getContext());
			
			group = new MetaPreferenceGroup(getContext());
			group.setTitle(getTitle().toString());
			scroll.addView(group, AdSizes.defaults().params);
			
			scroll.setLayoutParams(AdSizes.of(AdSizes.DEFAULT_WIDTH, AdSizes.DEFAULT_HEIGHT).params);
			
			dialog = DialogUtils.createViewDialog(scroll, new int[] {ResourceIds.StringRes.close});
			
			for (View widget : childViews) {
				
				group.addView(widget);
				widget.requestLayout();
			}
		}
		
		dialog.show();
	}
}
