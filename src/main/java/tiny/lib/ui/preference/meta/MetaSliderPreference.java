/*
 * Edits an integer through a dialog that holds a slider and a numeric text field, and shows the
 * stored value inline as title, number and suffix. The value lives in the base preference and is
 * read as an Integer through getPosition, with min and max bounds kept by setMin and setMax. The
 * slider and text field mirror each other through the seek-bar and text listeners, and the
 * suppressListener flag stops programmatic text writes from echoing back. Only a positive dialog
 * close hands the slider position to onValueChangeRequested. Saved instance state carries the
 * position in SliderSavedState.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tiny.lib.misc.app.holder.ResettableHolder;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.ui.preference.widgets.SliderBar;
import tiny.lib.ui.widget.AttributeUtil;

/**
 * Preference that allows entering a value with a slider
 */
public class MetaSliderPreference extends MetaDialogPreference implements TextWatcher,
        SeekBar.OnSeekBarChangeListener, ResettableHolder {

    /**
     * Label text placed before the value in both the inline row and the dialog.
     */
    private String title;

    /**
     * Text placed after the value, changed through setSuffix or setWidgetSuffix.
     */
    private String suffix;

    /**
     * Null means no default is configured: getDefaultValue then falls back to min and the reset
     * button does nothing.
     */
    private Integer defaultValue;

    /**
     * Upper bound, reset to 100 in initAttributes before attributes are read; setMax never lets it
     * drop below min.
     */
    private int max;

    /**
     * Lower bound, reset to 0 in initAttributes; setMin never lets it rise above max.
     */
    private int min;

    /**
     * Inline row views, null until createValueView runs, which is why updateSummary checks this
     * one first.
     */
    private TextView horizontalTitle;

    private TextView horizontalValue;

    private TextView horizontalSuffix;

    /**
     * Dialog slider, null until onCreateDialogView builds the dialog view.
     */
    private SliderBar seekBar;

    private EditText editText;

    private TextView titleView3;

    private TextView suffixView;

    /**
     * Null until the dialog view is built; notifyBinders uses it to tell whether the dialog
     * widgets exist.
     */
    private LinearLayout container;

    /**
     * True while the text field is painted red for invalid input, so onTextChanged restores the
     * normal style only once.
     */
    private boolean errorShown;

    /**
     * Raised while code writes into the text field so onTextChanged ignores those writes and does
     * not move the slider.
     */
    private boolean suppressListener;

    /**
     * When false, notifyBinders hides the dialog's title, text field and suffix, leaving only the
     * reset button and slider.
     */
    private boolean editValueVisible = true;

    public MetaSliderPreference(Context context) {
        super(context);
    }

    public MetaSliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaSliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * notifyBinders reads this flag when it reapplies visibility to the dialog widgets.
     */
    public void setEditValueVisible(boolean visible) {
        editValueVisible = visible;
        refreshAll();
    }

    /**
     * The first stored value is the current minimum.
     */
    @Override
    protected final Object createInitialValue() {
        return this.min;
    }

    /**
     * Get the default slider value
     * 
     * @return the defualt value
     */
    public int getDefaultValue() {
        // With no configured default, min is used: with bounds 5..50 and no default, this returns
        // 5.
        return this.defaultValue != null ? this.defaultValue : this.min;
    }

    /**
     * Set the default position of the slider, resets on reset
     * 
     * @param value
     */
    public void setDefaultValue(int value) {
        this.defaultValue = value;
    }

    /**
     * Get the maximum slider value.. returns 100 by default
     * 
     * @return the maximum value
     */
    public int getMax() {
        return this.max;
    }

    /**
     * Set the maximum value, if current slider value greater, it will be capped to the maximum value
     * 
     * @param value
     */
    public void setMax(int value) {
        // Raises a value below min up to min, then lowers the stored position without notifying
        // listeners. Example: min 0, position 80, setMax(50) gives max 50 and position 50; with
        // min 10, setMax(5) gives max 10.
        this.max = value < this.min ? this.min : value;
        if (this.getPosition() > this.max) {
            this.setValueDontListen(this.max);
        }
    }

    /**
     * Get the minimum value of the slider, returns 0 by default
     * 
     * @return the minimum value
     */
    public int getMin() {
        return this.min;
    }

    /**
     * Set the minimum value, if current value is less than this, the value will be capped
     * 
     * @param value
     */
    public void setMin(int value) {
        // Mirrors setMax. Example: max 100, setMin(150) gives min 100, and any lower position is
        // raised to 100 through setValueDontListen.
        this.min = value > this.max ? this.max : value;
        if (this.getPosition() < this.min) {
            this.setValueDontListen(this.min);
        }
    }

    /**
     * Get the current position of the slider
     * 
     * @return The current position between {@link #getMin()} and {@link #getMax()}
     */
    public int getPosition() {
        // Unboxes the value held by the base preference, so the stored value must be an Integer.
        return (Integer) super.getValue();
    }

    /**
     * Set the current position of the slider, listeners will get updated
     * 
     * @param position
     */
    public void setPosition(int position) {
        // Goes through the base setValue, unlike the clamping in setMin and setMax, which uses
        // setValueDontListen.
        super.setValue(position);
    }

    @Override
    protected final View createValueView() {
        // Builds a centred horizontal row of three medium-text views for title, value and suffix;
        // updateSummary fills their text once the view is bound.
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams fillParams = AdSizes.linearParams(AdSizes.FILL, AdSizes.FILL).params;
        layout.setLayoutParams(fillParams);
        LinearLayout.LayoutParams wrapParams = AdSizes.linearParams(AdSizes.WRAP, AdSizes.WRAP).params;
        this.horizontalTitle = new TextView(context);
        this.horizontalTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        this.horizontalValue = new TextView(context);
        this.horizontalValue.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        this.horizontalSuffix = new TextView(context);
        this.horizontalSuffix.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        layout.addView(this.horizontalTitle, wrapParams);
        layout.addView(this.horizontalValue, wrapParams);
        layout.addView(this.horizontalSuffix, wrapParams);
        return layout;
    }

    @Override
    protected final void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
        // Reads maxLevel before minLevel, so setMin clamps against the max that was just read.
        // Example: maxLevel 10 and minLevel 20 give max 10 and min 10. A defaultValue attribute
        // becomes both the reset target and the current value, set without notifying. Each
        // TypedArray is recycled after use.
        super.initAttributes(attrs, defStyle);
        this.max = 100;
        this.min = 0;
        TypedArray a = AttributeUtil.obtainAttribute(getContext(), attrs, android.R.attr.maxLevel);
        if (a != null) {
            if (a.hasValue(0)) {
                setMax(a.getInt(0, 100));
            }
            a.recycle();
        }
        a = AttributeUtil.obtainAttribute(getContext(), attrs, android.R.attr.minLevel);
        if (a != null) {
            if (a.hasValue(0)) {
                setMin(a.getInt(0, 0));
            }
            a.recycle();
        }
        a = AttributeUtil.obtainAttribute(getContext(), attrs, android.R.attr.defaultValue);
        if (a != null) {
            if (a.hasValue(0)) {
                this.defaultValue = a.getInt(0, 0);
                setValueDontListen(this.defaultValue);
            }
            a.recycle();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SliderSavedState is unpacked; any other state, or null, goes to the base
        // class unchanged.
        if (state == null || !state.getClass().equals(SliderSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        // Restore the instance state
        SliderSavedState myState = (SliderSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restoring uses setPosition, so listeners see the restored value.
        setPosition(myState.position);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the base state so that onRestoreInstanceState can hand it back to the base class.
        final Parcelable superState = super.onSaveInstanceState();

        // Save the current item position
        final SliderSavedState myState = new SliderSavedState(superState);
        myState.position = getPosition();
        return myState;
    }

    /**
     * Parcelable state holding the slider position after the base state. writeToParcel and the
     * Parcel constructor must read and write the fields in the same order: base fields first, then
     * the int.
     */
    static class SliderSavedState extends Preference.BaseSavedState {

        /**
         * Parcel factory used when the framework rebuilds saved state.
         */
        public static final Parcelable.Creator<SliderSavedState> CREATOR = new Parcelable.Creator<SliderSavedState>() {
            @Override
            public SliderSavedState createFromParcel(Parcel in) {
                return new SliderSavedState(in);
            }

            @Override
            public SliderSavedState[] newArray(int size) {
                return new SliderSavedState[size];
            }
        };

        int position;

        /**
         * Constructor called from {@link MetaSliderPreference#onSaveInstanceState()}
         */
        public SliderSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        public SliderSavedState(Parcel source) {
            super(source);
            position = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

    }

    @Override
    protected final void onValueViewBound(View view) {
        // Fills the inline title, value and suffix each time the value view is bound.
        updateSummary();
    }

    @Override
    protected final View onCreateDialogView(Context context) {
        // Lays out a top row with the reset button, a weighted spacer, the title, the number field
        // and the suffix, and puts the slider below it. The text field is filled while
        // suppressListener is raised; the slider range and position are then set straight from the
        // stored value.
        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = AdSizes.linearParams(AdSizes.FILL, AdSizes.WRAP).params;
        this.container.setLayoutParams(lp);
        this.container.setPadding(10, 5, 10, 5);
        Button resetButton = new Button(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(0, 0, 0, 5);
        resetButton.setText(ResourceUtils.getCachedString(context, "reset", "Reset"));
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Moves the slider and rewrites the text to the default. The text write is not
                // suppressed, so onTextChanged sets the same slider position again. Nothing is
                // stored until the dialog closes with a positive result.
                if (MetaSliderPreference.this.defaultValue != null) {
                    MetaSliderPreference.this.seekBar.setPosition(MetaSliderPreference.this.defaultValue);
                    MetaSliderPreference.this.editText
                            .setText(Integer.toString(MetaSliderPreference.this.defaultValue));
                }
            }
        });

        this.titleView3 = new TextView(context);
        this.titleView3.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        this.editText = new EditText(context);
        this.editText.setTextAppearance(context, android.R.style.Widget_EditText);
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.editText.addTextChangedListener(this);
        this.editText.setMinWidth(64);
        this.suffixView = new TextView(context);
        this.suffixView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        layout.addView(resetButton, AdSizes.WRAP, AdSizes.WRAP);
        // This empty image has weight 1, so it takes the spare width and pushes the title, field
        // and suffix to the right edge.
        layout.addView(new ImageView(context), new LinearLayout.LayoutParams(AdSizes.WRAP,
                AdSizes.WRAP, 1));
        layout.addView(this.titleView3, AdSizes.WRAP, AdSizes.WRAP);
        layout.addView(this.editText, AdSizes.WRAP, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(this.suffixView, AdSizes.WRAP, AdSizes.WRAP);
        this.container.addView(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.seekBar = new SliderBar(context);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.container.addView(this.seekBar, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // set values
        this.suppressListener = true;
        this.titleView3.setText(this.title);
        this.suffixView.setText(this.suffix);
        this.editText.setText(Integer.toString(this.getPosition()));
        this.suppressListener = false;
        this.seekBar.setMax(this.getMax());
        this.seekBar.setMin(this.getMin());
        this.seekBar.setPosition(this.getPosition());
        return this.container;
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        // Typed input reaches the stored value only through the slider, so rejected text leaves
        // the slider, and what is committed, at the last valid value. A cancel stores nothing.
        if (positiveResult) {
            onValueChangeRequested(this.seekBar.getPosition());
        }
    }

    @Override
    protected final void prepareRefresh() {
    }

    @Override
    protected final void notifyBinders() {
        // Does nothing until the dialog view exists. Otherwise it reapplies visibility and texts
        // under suppression, then copies range and position from the stored value into the slider.
        if (container != null) {
            this.suppressListener = true;
            titleView3.setVisibility(editValueVisible ? View.VISIBLE : View.GONE);
            suffixView.setVisibility(editValueVisible ? View.VISIBLE : View.GONE);
            editText.setVisibility(editValueVisible ? View.VISIBLE : View.GONE);

            this.titleView3.setText(this.title);
            this.suffixView.setText(this.suffix);
            this.editText.setText(Integer.toString(this.getPosition()));
            this.suppressListener = false;
            this.seekBar.setMax(this.getMax());
            this.seekBar.setMin(this.getMin());
            this.seekBar.setPosition(this.getPosition());
        }
    }

    @Override
    protected final void onDialogCreated(AlertDialog dialog) {
        super.onDialogCreated(dialog);
        // Drops the dialog title and keeps the soft keyboard hidden when the dialog opens.
        dialog.setTitle(null);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void updateSummary() {
        // Returns early until createValueView has made the inline views.
        if (this.horizontalTitle == null) {
            return;
        }
        this.horizontalTitle.setText(this.title);
        this.horizontalSuffix.setText(this.suffix);
        this.horizontalValue.setText(Integer.toString(this.getPosition()));
    }

    /**
     * Updates only the inline row; setSuffix also refreshes the dialog through refreshAll.
     */
    public void setWidgetSuffix(String appendage) {
        this.suffix = appendage;
        updateSummary();
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int value, boolean user) {
        // Only user drags are copied into the text field; slider moves made by code, such as from
        // onTextChanged, are ignored, which breaks the slider-to-text-to-slider loop.
        if (!user) {
            return;
        }
        this.suppressListener = true;
        this.editText.setText(Integer.toString(value));
        this.suppressListener = false;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        this.refreshAll();
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Parses the text and moves the slider. Non-numeric text, empty text and out-of-range
        // numbers all land in the catch and turn the text red. Example with 0..100: typing 150
        // turns it red and leaves the slider alone, then 15 moves the slider to 15 and restores
        // the style, which also resets the colour.
        if (this.suppressListener || s == null) {
            return;
        }
        try {
            int vs = Integer.parseInt(s.toString());
            if (vs > this.max || vs < this.min) {
                throw new RuntimeException("Error in value boundaries!");
            }
            this.seekBar.setPosition(vs);
            if (this.errorShown) {
                this.editText.setTextAppearance(this.getContext(), android.R.style.Widget_EditText);
                this.errorShown = false;
            }
        } catch (Exception ex) {
            this.editText.setTextColor(Color.RED);
            this.errorShown = true;
        }
    }

    /**
     * Integer alias for getPosition and setPosition.
     */
    public int getInt() {
        return getPosition();
    }

    public void setInt(int value) {
        this.setPosition(value);
    }

}
