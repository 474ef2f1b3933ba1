/*
 * Time preference whose value is a whole number of seconds, shown formatted in the row and edited
 * in a dialog with a segmented slider. When the dialog view is built, the slider gets the
 * minTime..maxTime range and the stored value. User drags update only the value label, and the
 * stored value changes only when the dialog closes with a positive result. A default from the
 * android:defaultValue attribute or from setDefaultValue feeds the Reset button. The stored value
 * survives instance-state save and restore through TimeSavedState.
 */
package tiny.lib.ui.preference.meta;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tiny.lib.misc.app.holder.ResettableHolder;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.preference.widgets.SegmentedSeekBar;
import tiny.lib.ui.widget.AttributeUtil;

public class MetaNewTimeSliderPreference extends MetaDialogPreference implements SeekBar.OnSeekBarChangeListener, ResettableHolder {

	private TextView	minText;
	private SegmentedSeekBar	timeSlider;
	private TextView	maxText;
	private TextView	valueText;

	private boolean	updating;

	private TextView	summaryText;

	private TextView	titleText;

	private TextView	extraText;

	/**
	 * Bounds in seconds, passed to the slider each time the dialog view is built or binders are
	 * notified, so changing them does not affect an open dialog until the next such call.
	 */
	public int	minTime, maxTime;

	private LinearLayout	container;

	/**
	 * Null until a default comes from the attribute or setDefaultValue; while null the Reset
	 * button does nothing.
	 */
	private Integer	defaultTime;

	public MetaNewTimeSliderPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MetaNewTimeSliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MetaNewTimeSliderPreference(Context context) {
		super(context);
	}

	public int getDefaultValue() {
		// Falls back to the initial value, 0, when no default has been set.
		return defaultTime != null ? defaultTime : (Integer) createInitialValue();
	}

	public void setDefaultValue(int defaultValue) {
		this.defaultTime = defaultValue;
	}

	@Override
	protected final Object createInitialValue() {
		return 0;
	}

	@Override
	protected final View createValueView() {
		Context ctx = getContext();

		LinearLayout ret = new LinearLayout(ctx);
		ret.setOrientation(LinearLayout.HORIZONTAL);
		ret.setGravity(Gravity.CENTER);
		ret.setLayoutParams(AdSizes.linear(AdSizes.MATCH, AdSizes.MATCH).params);

		LayoutParams wrp = AdSizes.linear(AdSizes.WRAP, AdSizes.WRAP).params;
		titleText = new TextView(ctx);
		titleText.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);

		summaryText = new TextView(ctx);
		summaryText.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);

		extraText = new TextView(ctx);
		extraText.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);

		ret.addView(titleText, wrp);
		ret.addView(summaryText, wrp);
		ret.addView(extraText, wrp);

		return ret;
	}

	@Override
	protected void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
		super.initAttributes(attrs, defStyle);
		
		// Only android:defaultValue is read. If present it becomes both the Reset default and the
		// starting value, stored without firing change listeners; without it the value stays at
		// createInitialValue, 0.
		TypedArray a = AttributeUtil.obtain(getContext(), attrs, android.R.attr.defaultValue);
		if (a != null) {
			if (a.hasValue(0)) {
				defaultTime = a.getInt(0, 0);
				setValueDontListen(defaultTime);
			}
			
			a.recycle();
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The class must match exactly, so a subclass state or a plain state is handed whole to
		// the superclass.
		if (state == null || !state.getClass().equals(TimeSavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		TimeSavedState savedState = (TimeSavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		// The saved seconds are applied after the superclass state has been restored.
		setTime(savedState.time);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		TimeSavedState savedState = new TimeSavedState(superState);
		// Saves the stored value, not the slider's uncommitted position.
		savedState.time = getTime();

		return savedState;
	}

	@Override
	protected final View onCreateDialogView(Context context) {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(AdSizes.linear(AdSizes.MATCH, AdSizes.WRAP).params);
		container.setPadding(10, 5, 10, 5);
		
		{
			LinearLayout gp = new LinearLayout(context);
			gp.setOrientation(LinearLayout.HORIZONTAL);
			gp.setGravity(Gravity.CENTER_VERTICAL);
			gp.setPadding(0, 0, 0, 5);
			
			Button button = new Button(context);
			button.setText(ResourceUtils.getCachedString(context,
					"reset", "Reset"));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reset only moves the slider and label; the stored value changes only if the
					// dialog then closes positively.
					if (defaultTime != null) {
						timeSlider.setTime(defaultTime);

						valueText.setText(formatTime(timeSlider.getTime()));
					}
				}
			});
			
			minText = new TextView(context);
			minText.setTextAppearance(context, android.R.style.TextAppearance_Medium);

			valueText = new TextView(context);
			valueText.setTextAppearance(context, android.R.style.Widget_EditText);
			valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
			valueText.setMinWidth(64);
			valueText.setGravity(Gravity.RIGHT);

			maxText = new TextView(context);
			maxText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			
			gp.addView(button, AdSizes.WRAP, AdSizes.WRAP);
			// Weight 1 makes this empty view absorb spare width, pushing the labels to the right
			// edge.
			gp.addView(new ImageView(context), new LinearLayout.LayoutParams(AdSizes.WRAP, AdSizes.WRAP, 1));
			gp.addView(minText, AdSizes.WRAP, AdSizes.WRAP);
			gp.addView(valueText, AdSizes.WRAP, LayoutParams.WRAP_CONTENT);
			gp.addView(maxText, AdSizes.WRAP, AdSizes.WRAP);
			
			container.addView(gp, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// The preference listens to its own slider so that drags refresh valueText.
		timeSlider = new SegmentedSeekBar(context);timeSlider.setOnSeekBarChangeListener(this);

		{
			container.addView(timeSlider, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		
		updating = true;
		valueText.setText(formatTime((Integer) getValue()));
		updating = false;
		// The slider is synced to the stored value each time the dialog view is created, so a
		// cancelled earlier edit does not carry over.
		timeSlider.setRange(minTime, maxTime);
		timeSlider.setTime(getTime());

		return container;
	}

	@Override
	protected final void onDialogClosed(boolean positiveResult) {
		// Cancelling leaves the value untouched; a positive close passes the slider's time on as a
		// change request.
		if (positiveResult) {
			int newTime = timeSlider.getTime();

			onValueChangeRequested(newTime);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Changes made by setTime from code are ignored here; only user drags update the label.
		if (!fromUser) {
			return;
		}

		updating = true;
		valueText.setText(formatTime(timeSlider.getTime()));
		updating = false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	public int getTime() {
		return (Integer)super.getValue();
	}

	public void setTime(int time) {
		super.setValue(time);
	}

	@Override
	protected final void notifyBinders() {
		// Before the dialog view has been built there is no slider or label to update.
		if (container == null)
			return;

		updating = true;
		valueText.setText(formatTime((Integer) getValue()));
		updating = false;

		timeSlider.setRange(minTime, maxTime);
		timeSlider.setTime(getTime());
	}
	
	/**
	 * Picks the unit from the size. 45 is under 60 and uses the seconds format with 45. 90 is
	 * under 3600 and uses the minutes format with 90/60 = 1, since integer division drops the 30
	 * s. 7200 is whole hours and uses the hour format with 2. 5400 uses the fractional hour format
	 * with 5400/3600 = 1.5 as a float.
	 */
	private CharSequence formatTime(int time) {
		if (time < 60) {
			return getContext().getString(
					ResourceIds.StringRes.fmt_time_second,
					time);
		}

		if (time < 3600) {
			return getContext().getString(
					ResourceIds.StringRes.fmt_time_minute,
					time / 60);
		}

		if (time % 3600 == 0) {
			return getContext().getString(
					ResourceIds.StringRes.fmt_time_hour_dec,
					time / 60 / 60);
		}
		
		return getContext().getString(
				ResourceIds.StringRes.fmt_time_hour_frac,
				time / 60f/60f);
	}
	
	/**
	 * Same value as getTime, under the int accessor name.
	 */
	public int getInt() {
		return getTime();
	}

	public void setInt(int value) {
		setTime(value);
	}

	@Override
	protected final void onValueViewBound(View view) {
		// Writes the formatted value into the row's summary label once the row labels exist.
		if (titleText != null) {
			summaryText.setText(formatTime((Integer) getValue()));
		}
	}
	
	@Override
	protected final void prepareRefresh() {
	}
	
	/** State that holds a time */
	static class TimeSavedState extends Preference.BaseSavedState {
		/**
		 * Seconds value carried across save and restore.
		 */
		int time;

		public TimeSavedState(Parcelable superState) {
			super(superState);
		}

		public TimeSavedState(Parcel source) {
			super(source);

			time = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written after the superclass fields and read back in the same order by the Parcel
			// constructor.
			super.writeToParcel(dest, flags);
			dest.writeInt(time);
		}

		/**
		 * Needed by Parcelable so the framework can rebuild the state from a parcel.
		 */
		public static final Parcelable.Creator<TimeSavedState> CREATOR = new Parcelable.Creator<TimeSavedState>() {
			@Override
			public TimeSavedState createFromParcel(Parcel in) {
				return new TimeSavedState(in);
			}

			@Override
			public TimeSavedState[] newArray(int size) {
				return new TimeSavedState[size];
			}
		};
	}

}
