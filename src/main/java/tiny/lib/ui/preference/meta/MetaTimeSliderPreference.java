/*
 * Keeps a duration as a Long of milliseconds in the preference value and lets the user pick it in
 * a dialog that holds a reset button, a formatted time label and a TimeSeekBar. The defaultValue
 * and minLevel attributes give numbers in the base unit of the current TimeType, and
 * convertToMillis scales them to milliseconds before they reach the value. onCreateDialogView
 * builds the dialog widgets and keeps them in fields. notifyBinders and onProgressChanged keep the
 * label and slider in step with the value or the drag, and onDialogClosed offers the slider's time
 * to onValueChangeRequested only on a positive result. The row widget shows the formatted value in
 * its middle label, and TimeSavedState carries the time through saved instance state.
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

import tiny.lib.misc.app.holder.NamedHolder;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.preference.widgets.TimeSeekBar;
import tiny.lib.ui.preference.widgets.TimeSeekBar.TimeType;
import tiny.lib.ui.widget.AttributeUtil;

public class MetaTimeSliderPreference extends MetaDialogPreference implements SeekBar.OnSeekBarChangeListener, NamedHolder {
    private TimeSeekBar slider;
    private TextView    leftLabel;
    private TextView    timeInput;
    private TextView    rightLabel;
    /**
     * Default in milliseconds, taken from the defaultValue attribute or setDefaultValue. While it
     * is null, getDefaultValue falls back to createInitialValue and the reset button does nothing.
     */
    private Long        defaultTime;
    private TextView    firstLabel;
    private TextView    secondLabel;
    private TextView    thirdLabel;
    /**
     * Unit scale used by convertToMillis and formatTime. MinToHour treats raw numbers as minutes,
     * and any other non-null type treats them as seconds.
     */
    private TimeType    type = TimeType.MinToHour;
    /**
     * Minimum kept in the type's base unit, not in milliseconds, and handed unchanged to the
     * slider's setMin.
     */
    private int         minValue;

    /**
     * Non-null once the dialog widgets exist. notifyBinders checks it before touching the slider
     * and the label.
     */
    private LinearLayout container;
    private boolean      updatingLabel;

    public MetaTimeSliderPreference(final Context context) {
        super(context);
    }

    public MetaTimeSliderPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaTimeSliderPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public long getDefaultValue() {
        // createInitialValue is always 0 here, so a preference with no default reports 0 ms.
        return this.defaultTime != null ? this.defaultTime : (Long) createInitialValue();
    }

    public void setDefaultValue(final long time) {
        this.defaultTime = time;
    }

    public long getTime() {
        // The stored value must be a non-null Long, or the cast and unboxing throw.
        return (Long) super.getValue();
    }

    public void setTime(final long time) {
        super.setValue(time);
    }

    @Override
    protected final Object createInitialValue() {
        // Zero of any unit is zero milliseconds, so the initial value is 0 whatever the type.
        return convertToMillis(0);
    }

    // Converts a value in the current type's base unit into milliseconds.
    private long convertToMillis(final long timeInMin) {
        long time;
        // With a null type the number passes through unchanged, as if it were already in
        // milliseconds.
        if (this.type == null) {
            time = timeInMin;
        } else {
            switch (this.type) {
                case MinToHour:
                    // Example: 5 minutes gives 5 * 1000 * 60 = 300000 ms.
                    time = timeInMin * 1000l * 60l;
                    break;
                default:
                    // Any other type counts seconds, so 5 gives 5000 ms.
                    time = timeInMin * 1000l;
            }
        }

        return time;
    }

    /**
     * Raises the stored value to the minimum only when it lies below it, and does this through
     * setValueDontListen rather than setValue. A value at or above the minimum is left alone.
     * Example under MinToHour: setMin(10) lifts a stored 300000 ms (5 min) to 600000 ms.
     */
    public void setMin(final int min) {
        this.minValue = min;

        if ((Long) getValue() < convertToMillis(min)) {
            final long millis = convertToMillis(min);
            this.setValueDontListen(millis);
        }
    }

    /**
     * Builds the row widget from three medium-text labels that sit side by side, centred, and
     * share one wrap-size params object. Only the middle label ever gets text, in
     * onValueViewBound.
     */
    @Override
    protected final View createValueView() {
        final Context context = getContext();

        final LinearLayout r = new LinearLayout(context);
        r.setOrientation(LinearLayout.HORIZONTAL);
        r.setGravity(Gravity.CENTER);
        r.setLayoutParams(AdSizes.makeParams(AdSizes.fillSize, AdSizes.fillSize).params);

        final android.widget.LinearLayout.LayoutParams glp = AdSizes.makeParams(AdSizes.wrapSize, AdSizes.wrapSize).params;

        this.firstLabel = new TextView(context);
        this.firstLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        this.secondLabel = new TextView(context);
        this.secondLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        this.thirdLabel = new TextView(context);
        this.thirdLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        r.addView(firstLabel, glp);
        r.addView(secondLabel, glp);
        r.addView(thirdLabel, glp);

        return r;
    }

    @Override
    protected final void initAttributes(@Nullable final AttributeSet attrs, final int defStyle) {
        super.initAttributes(attrs, defStyle);
        this.type = TimeType.MinToHour;

        final TypedArray defaultValueAttrs = AttributeUtil.obtainAttributes(getContext(), attrs, android.R.attr.defaultValue);
        if (defaultValueAttrs != null) {
            if (defaultValueAttrs.hasValue(0)) {
                // Example: android:defaultValue 15 becomes 900000 ms and is also written as the
                // current value.
                defaultTime = convertToMillis(defaultValueAttrs.getInt(0, 0));
                this.setValueDontListen(defaultTime);
            }
            // Each TypedArray is recycled once its single attribute has been read.
            defaultValueAttrs.recycle();
        }

        final TypedArray minLevelAttrs = AttributeUtil.obtainAttributes(getContext(), attrs, android.R.attr.minLevel);
        if (minLevelAttrs != null) {
            if (minLevelAttrs.hasValue(0)) {
                setMin(minLevelAttrs.getInt(0, 0));
            }
            minLevelAttrs.recycle();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The exact class is checked rather than instanceof, so only a TimeSavedState itself is
        // unpacked and any other state goes to the superclass unchanged.
        if ((state != null) && state.getClass().equals(TimeSavedState.class)) {
            final TimeSavedState savedState = (TimeSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // setTime goes through setValue, so a restored time is stored like any other value
            // change.
            setTime(savedState.time);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final TimeSavedState timeState = new TimeSavedState(superState);
        // The saved state wraps the superclass state and adds the current time, which must be a
        // non-null Long at this point.
        timeState.time = getTime();

        return timeState;
    }

    @Override
    protected final View onCreateDialogView(final Context context) {

        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setLayoutParams(AdSizes.makeParams(AdSizes.fillSize, AdSizes.wrapSize).params);
        this.container.setPadding(10, 5, 10, 5);

        final LinearLayout labels = new LinearLayout(context);
        labels.setOrientation(LinearLayout.HORIZONTAL);
        labels.setGravity(Gravity.CENTER_VERTICAL);
        labels.setPadding(0, 0, 0, 5);

        final Button resetButton = new Button(context);
        resetButton.setText(ResourceUtils.getCachedString(context, "reset", "Reset"));
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Reset only moves the slider and redraws the text. The stored value changes only
                // if the dialog later closes positively.
                if (defaultTime != null) {
                    slider.setTime(defaultTime);
                    timeInput.setText(formatTime(slider.getTime()));
                }
            }
        });

        this.leftLabel = new TextView(context);
        this.leftLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        // A TextView styled as an EditText with numeric input type. Its text is set only from code
        // in this class.
        this.timeInput = new TextView(context);
        this.timeInput.setTextAppearance(context, android.R.style.Widget_EditText);
        this.timeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.timeInput.setMinWidth(64);
        this.timeInput.setGravity(Gravity.RIGHT);

        this.rightLabel = new TextView(context);
        this.rightLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        labels.addView(resetButton, AdSizes.wrapSize, AdSizes.wrapSize);
        labels.addView(new ImageView(context), new LinearLayout.LayoutParams(AdSizes.wrapSize, AdSizes.wrapSize, 1));
        labels.addView(this.leftLabel, AdSizes.wrapSize, AdSizes.wrapSize);
        labels.addView(this.timeInput, AdSizes.wrapSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        labels.addView(this.rightLabel, AdSizes.wrapSize, AdSizes.wrapSize);

        this.container.addView(labels, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.slider = new TimeSeekBar(context);
        this.slider.setOnSeekBarChangeListener(this);
        this.container.addView(this.slider, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        updatingLabel = true;
        this.timeInput.setText(formatTime((Long) getValue()));
        updatingLabel = false;

        // The slider receives the type, the current time in milliseconds and the minimum in base
        // units.
        this.slider.setType(type);
        this.slider.setTime(getTime());
        this.slider.setMin(this.minValue);

        return this.container;
    }

    @Override
    protected final void onDialogClosed(final boolean positiveResult) {
        // Only a positive close commits the slider's time. Cancelling leaves the stored value
        // untouched.
        if (positiveResult) {
            final long value = this.slider.getTime();
            onValueChangeRequested(value);
        }
    }

    @Override
    protected final void prepareRefresh() {
    }

    @Override
    protected final void notifyBinders() {
        if (container != null) {
            updatingLabel = true;
            this.timeInput.setText(formatTime((Long) getValue()));
            updatingLabel = false;

            this.slider.setType(type);
            this.slider.setMin(this.minValue);
            this.slider.setTime(getTime());
        }
    }

    @Override
    protected final void onValueViewBound(final View valueView) {
        // firstLabel is set only by createValueView, so this skips binding until the row labels
        // exist.
        if (this.firstLabel != null) {
            this.secondLabel.setText(formatTime((Long) getValue()));
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Changes that do not come from the user, such as those from slider.setTime, are ignored,
        // so only drags redraw the label.
        if (!fromUser) {
            return;
        }

        updatingLabel = true;
        this.timeInput.setText(formatTime(this.slider.getTime()));
        updatingLabel = false;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * When the type actually changes, the stored value is rescaled by 60 through
     * setValueDontListen, and then refreshAll redraws. Passing the current type skips the rescale
     * but still refreshes.
     */
    public void setType(final TimeType type) {
        if (this.type != type) {
            switch (type) {
                case SecToMin:
                    this.setValueDontListen(getTime() / 60l);
                    break;
                case MinToHour:
                    this.setValueDontListen(getTime() * 60l);
                    break;
            }
        }
        this.type = type;
        refreshAll();
    }

    /**
     * Under MinToHour it prints whole minutes below 60 minutes, whole hours on an exact hour, and
     * fractional hours otherwise: 5400000 ms is 90 min, which is not a multiple of 60, so it shows
     * 1.5 hours. Other types print seconds below 60 s, truncated minutes below an hour, and
     * truncated whole hours above that, so 5400 s shows 1 hour.
     */
    private CharSequence formatTime(final long millis) {
        final long sec = millis / 1000;
        if (this.type == TimeType.MinToHour) {
            final long minute = sec / 60;
            if (minute < 60) {
                return getContext().getString(ResourceIds.StringRes.fmt_time_minute, minute);
            } else if ((minute % 60) == 0) {
                return getContext().getString(ResourceIds.StringRes.fmt_time_hour_dec, minute / 60);
            } else {
                return getContext().getString(ResourceIds.StringRes.fmt_time_hour_frac, (float) minute / 60);
            }
        } else {
            if (sec < 60) {
                return getContext().getString(ResourceIds.StringRes.fmt_time_second, sec);
            } else if (sec < 3600) {
                return getContext().getString(ResourceIds.StringRes.fmt_time_minute, sec / 60);
            } else {
                return getContext().getString(ResourceIds.StringRes.fmt_time_hour_dec, sec / 60 / 60);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * Same number as getTime, in milliseconds.
     */
    public long getLong() {
        return getTime();
    }

    public void setLong(final long value) {
        setTime(value);
    }

    /**
     * The parcel holds the superclass data followed by one long. The Parcel constructor reads them
     * in the same order that writeToParcel writes them.
     */
    static class TimeSavedState extends Preference.BaseSavedState {
        long                                     time;
        /**
         * Android looks up this static CREATOR field by name to rebuild the state from a parcel.
         */
        public static final Creator<TimeSavedState> CREATOR = new Creator() {
                                                               @Override
                                                               public TimeSavedState createFromParcel(final Parcel source) {
                                                                   return new TimeSavedState(source);
                                                               }

                                                               @Override
                                                               public TimeSavedState[] newArray(final int size) {
                                                                   return new TimeSavedState[size];
                                                               }
                                                           };

        public TimeSavedState(final Parcel source) {
            super(source);
            this.time = source.readLong();
        }

        public TimeSavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(this.time);
        }
    }
}
