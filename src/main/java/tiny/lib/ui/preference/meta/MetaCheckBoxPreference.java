/*
 * A boolean MetaPreference that keeps its value as a Boolean through the base getValue and
 * setValue, and shows it in a non-clickable CheckBox created on first use. A click requests the
 * opposite value through onValueChangeRequested. prepareRefresh switches the summary between the
 * on and off texts when both are set. Saved state wraps the base state together with the checked
 * flag. Two shared StateBinders let the checked state control another view's visibility or enabled
 * state, and fall back when this preference is hidden or disabled.
 */
package tiny.lib.ui.preference.meta;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;

import tiny.lib.misc.app.holder.SettableHolder;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.widget.AttributeUtil;

/**
 * MetaCheckBoxPreference - boolean meta preference with checkbox support
 */
public class MetaCheckBoxPreference extends MetaPreference implements SettableHolder {
	
	/**
	 * Created by getCheckBoxView on its first call and reused afterwards; createValueView and
	 * onValueViewBound both reach it through that getter.
	 */
	private CheckBox checkBox;
	/**
	 * The on and off summaries are applied only when both are non-empty.
	 */
	private String summaryOn;
	private String summaryOff;
	
	public MetaCheckBoxPreference(Context context) {
		super(context);
	}
	
	public MetaCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MetaCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return value as boolean
	 */
	public final boolean isChecked() {
		
		// Unboxes the stored value, so it must be a non-null Boolean; the setters here and
		// createInitialValue keep it that way.
		return (Boolean) super.getValue();
	}
	
	/**
	 * Sets new checkbox value
	 * 
	 * @param checked checked
	 */
	public void setChecked(boolean checked) {
		
		// The value is autoboxed to Boolean, which keeps the cast in isChecked valid.
		setValue(checked);
	}
	
	/**
	 * Set summary string visible when 'Off' state
	 * 
	 * @param text summary visible when not checked
	 */
	public void setSummaryOff(@Nullable String text) {
		
		summaryOff = text;
		
		// Recomputes the summary so the new text shows at once.
		prepareRefresh();
	}
	
	/**
	 * Set summary string visible when 'Off' state
	 * 
	 * @param resId summary visible when not checked
	 */
	public void setSummaryOff(int resId) {
		
		// A resource id of 0 clears the text to null, which turns off the summary switch in
		// prepareRefresh.
		setSummaryOff(resId != 0 ? getContext().getString(resId) : null);
	}
	
	/**
	 * Set summary string visible when 'On' state
	 * 
	 * @param text summary visible when checked
	 */
	public void setSummaryOn(String text) {
		
		// Null is accepted here too and, as with the off text, turns off the summary switch.
		summaryOn = text;
		
		prepareRefresh();
	}
	
	/**
	 * Set summary string visible when 'On' state
	 * 
	 * @param resId summary visible when checked
	 */
	public void setSummaryOn(int resId) {
		
		setSummaryOn(resId != 0 ? getContext().getString(resId) : null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Object createInitialValue() {
		
		// Boolean false, which matches the cast in isChecked.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected View createValueView() {
		
		// The cast holds because getCheckBoxView returns the CheckBox it builds.
		return (View) getCheckBoxView();
	}
	
	/**
	 * @return checkbox view used for display value
	 */
	protected Checkable getCheckBoxView() {
		
		if (checkBox == null) {

			checkBox = new CheckBox(getContext());
			// The box does not toggle itself; the shown state comes only from onValueViewBound.
			checkBox.setClickable(false);
			checkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			// A text size of zero means the checkbox shows no label.
			checkBox.setTextSize(0.0f);
		}
		
		return checkBox;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
		
		// Each attribute is read into its own single-entry TypedArray, so index 0 is the requested
		// attribute; each array is recycled once read.
		final TypedArray valueDefault = AttributeUtil.obtain(getContext(), attrs, android.R.attr.defaultValue);
		
		if (valueDefault != null) {

			if (valueDefault.hasValue(0)) {
				
				// The default is applied only when the attribute is present in the XML.
				setValueDontListen(valueDefault.getBoolean(0, false));
			}
			
			valueDefault.recycle();
		}
		
		final TypedArray textOff = AttributeUtil.obtain(getContext(), attrs, android.R.attr.summaryOff);
		
		if (textOff != null) {
			
			if (textOff.hasValue(0)) {

				// This setter also calls prepareRefresh while the attributes are being parsed.
				setSummaryOff(textOff.getString(0));
			}
			
			textOff.recycle();
		}
		
		final TypedArray textOn = AttributeUtil.obtain(getContext(), attrs, android.R.attr.summaryOn);
		
		if (textOn != null) {
			
			if (textOn.hasValue(0)) {

				setSummaryOn(textOn.getString(0));
			}
			
			textOn.recycle();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void prepareRefresh() {
		
		// update summary if available
		if (!StringUtils.isEmpty(summaryOn) && !StringUtils.isEmpty(summaryOff)) {
			
			// Example: summaryOn "Enabled" with an empty summaryOff leaves the summary untouched.
			setSummary(isChecked() ? summaryOn : summaryOff);
		}
		
		// The base refresh runs after the summary has been chosen.
		super.prepareRefresh();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onClickPrepare() {
		
		// Requests the inverse of the current value, for example true requests false; whether it
		// is stored is up to onValueChangeRequested.
		onValueChangeRequested(!isChecked());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		
		// Requires an exact class match rather than instanceof; null or any other state goes to
		// the base unchanged.
		if (state != null && state.getClass().equals(CheckBoxSavedState.class)) {
			
			final CheckBoxSavedState savedState = (CheckBoxSavedState) state;
			// The base state is restored first, then the checked flag is applied.
			super.onRestoreInstanceState(savedState.getSuperState());
			setChecked(savedState.checked);
		}
		else {

			super.onRestoreInstanceState(state);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		
		final Parcelable superState = super.onSaveInstanceState();
		final CheckBoxSavedState savedState = new CheckBoxSavedState(superState);
		
		// Saved next to the base state so onRestoreInstanceState can apply it again.
		savedState.checked = isChecked();
		
		return savedState;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onValueViewBound(View v) {
		
		// Syncs the non-clickable box with the value each time the view is bound.
		getCheckBoxView().setChecked(isChecked());
	}
	
	/**
	 * Check if checkbox is checked
	 * 
	 * @return checked state
	 */
	public boolean getBoolean() {
		
		return isChecked();
	}
	
	/**
	 * @param value value to be set
	 */
	public void setBoolean(boolean value) {

		setChecked(value);
	}

	/**
	 * Parcelable state that appends the checked flag after the base fields.
	 */
	static class CheckBoxSavedState extends Preference.BaseSavedState {
	    boolean checked;

	    public CheckBoxSavedState(Parcel source) {
	        super(source);
	        // Reads the int written by writeToParcel, at the same position after the base fields;
	        // 1 means checked.
	        checked = source.readInt() == 1;
	    }

	    public CheckBoxSavedState(Parcelable superState) {
	        super(superState);
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        super.writeToParcel(dest, flags);
	        dest.writeInt(checked ? 1 : 0);
	    }

	    /**
	     * The Parcelable contract needs this to rebuild the state from a parcel.
	     */
	    public static final Parcelable.Creator<CheckBoxSavedState> CREATOR =
	                            new Parcelable.Creator<CheckBoxSavedState>() {
	        public CheckBoxSavedState createFromParcel(Parcel in) {
	            return new CheckBoxSavedState(in);
	        }

	        public CheckBoxSavedState[] newArray(int size) {
	            return new CheckBoxSavedState[size];
	        }
	    };
	}
	
	/**
	 * Shows the bound view only while this checkbox is visible, enabled and checked; preferences
	 * of any other type are ignored.
	 */
	public static final StateBinder visibilityUpdater = new StateBinder() {
		
		@Override
		public final void bind(MetaPreference preference, Binding binding) {
			
			if (preference instanceof MetaCheckBoxPreference) {
				
				if (preference.getVisibility() != View.VISIBLE || !preference.isEnabled()) {
					
					// When hidden or disabled, the generic visibility binder decides instead of
					// the checked state.
					MetaPreference.visibilityBinder.bind(preference, binding);
					return;
				}
				
				final MetaCheckBoxPreference checkPref = (MetaCheckBoxPreference) preference;
				// Uses GONE, so when unchecked the dependent view takes no layout space.
				binding.view.setVisibility(checkPref.isChecked() ? View.VISIBLE : View.GONE);
			}
		}
	};
	
	/**
	 * Enables the bound view only while this checkbox is visible, enabled and checked.
	 */
	public static final StateBinder enabledUpdater = new StateBinder() {
		
		@Override
		public final void bind(MetaPreference preference, Binding binding) {
			
			if (preference instanceof MetaCheckBoxPreference) {
				
				// A hidden or disabled preference disables the bound view, so dependents follow it
				// rather than the checked state.
				if (preference.getVisibility() != View.VISIBLE || !preference.isEnabled()) {
					
					binding.view.setEnabled(false);
					return;
				}
				
				final MetaCheckBoxPreference checkPref = (MetaCheckBoxPreference) preference;
				// An unchecked box disables the dependent view.
				binding.view.setEnabled(checkPref.isChecked());
			}
		}
	};
}
