/*
 * Keeps a vibration pattern as the encoded string of a VibrationSpec and edits it in a dialog,
 * inflated from a layout, that has an enable checkbox and seek bars for pulse length, pause length
 * and repeat count. onCreateDialogView decodes the current value into the bars, and updateLabels
 * shows the numbers they stand for. onDialogClosed builds a Simple-mode spec from the bars, offers
 * its encoding to onValueChangeRequested and plays it once. The bars map to values in fixed steps
 * starting one step above zero: 10 per step for the pulse, 20 for the pause and 1 for repeats.
 * VibrateSavedState carries the decoded spec through saved instance state.
 */
package tiny.lib.ui.preference.meta;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import tiny.lib.misc.app.holder.ScopedHolder;
import tiny.lib.misc.vibration.VibrationSpec;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.preference.VibrationUtil;

public class MetaVibratePreference extends MetaDialogPreference implements SeekBar.OnSeekBarChangeListener, ScopedHolder {
    private CheckBox  enableCheckBox;
    /**
     * When false, the checkbox is hidden, the seek bars stay enabled and every saved pattern is
     * marked enabled.
     */
    private boolean   checkboxVisible;
    private TextView  pulseLengthText;
    private SeekBar   pulseLengthSeek;
    private TextView  pauseLengthText;
    private SeekBar   pauseLengthSeek;
    private TextView  repeatCountText;
    private SeekBar   repeatCountSeek;

    /**
     * Holds the seek bars, which are enabled or disabled together through setGroupEnabled.
     */
    private ViewGroup  seeksGroup;

    public MetaVibratePreference(final Context context) {
        super(context);
    }

    public MetaVibratePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaVibratePreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final Object createInitialValue() {
        // The encoding of a default-constructed VibrationSpec is the initial value.
        final VibrationSpec def = new VibrationSpec();
        return def.encode();
    }

    public String getPattern() {
        return (String) getValue();
    }

    /**
     * The string is decoded and then re-encoded, so the stored value is in VibrationSpec's own
     * encoded form rather than the caller's text.
     */
    public void setPattern(final String pattern) {
        VibrationSpec v = new VibrationSpec(pattern);
        setValue(v.encode());
    }

    /**
     * Takes effect at the next updateLabels or dialog close, not at once.
     */
    public void setCheckboxVisible(final boolean visible) {
        this.checkboxVisible = visible;
    }

    @Override
    protected final View onCreateDialogView(final Context context) {
        final LayoutInflater li = LayoutInflater.from(context);

        final View root = li.inflate(ResourceIds.LayoutRes.preference_vibratetype2_dialog, null, false);

        final VibrationSpec patty = new VibrationSpec(getPattern());

        this.enableCheckBox = (CheckBox) root.findViewById(ResourceIds.IdRes.check_enable);
        this.seeksGroup = (ViewGroup) root.findViewById(ResourceIds.IdRes.seeks_group);
        this.pulseLengthSeek = (SeekBar) root.findViewById(ResourceIds.IdRes.seek_pulse_length);
        this.pauseLengthSeek = (SeekBar) root.findViewById(ResourceIds.IdRes.seek_pause_length);
        this.repeatCountSeek = (SeekBar) root.findViewById(ResourceIds.IdRes.seek_repeat_count);
        this.pulseLengthText = (TextView) root.findViewById(ResourceIds.IdRes.text_pulse_length);
        this.pauseLengthText = (TextView) root.findViewById(ResourceIds.IdRes.text_pause_length);
        this.repeatCountText = (TextView) root.findViewById(ResourceIds.IdRes.text_repeat_count);

        // This is the inverse of the step mapping in onDialogClosed: a 30 ms pulse gives progress
        // 2, a 60 ms pause gives 2, and 3 repeats give 2.
        this.pulseLengthSeek.setProgress(patty.vibrateTime / 10 - 1);
        this.pauseLengthSeek.setProgress(patty.pauseTime / 20 - 1);
        this.repeatCountSeek.setProgress(patty.repeats - 1);

        this.pulseLengthSeek.setOnSeekBarChangeListener(this);
        this.pauseLengthSeek.setOnSeekBarChangeListener(this);
        this.repeatCountSeek.setOnSeekBarChangeListener(this);

        // The box is checked only when the spec is enabled and repeats at least once. onClick is
        // then called directly so the seek group's enabled state matches the box before any touch.
        this.enableCheckBox.setChecked(patty.enabled && (patty.repeats > 0));
        this.enableCheckBox.setOnClickListener(this);
        onClick(enableCheckBox);

        // Runs after the bars are set so the labels show the decoded values. It also applies the
        // checkbox visibility.
        updateLabels();

        return root;
    }

    @Override
    protected final void onDialogClosed(final boolean positiveResult) {
        if (positiveResult) {
            final VibrationSpec patty = new VibrationSpec();
            patty.mode = VibrationSpec.Mode.Simple;
            // With the checkbox hidden the pattern is always saved as enabled, whatever the box's
            // state.
            patty.enabled = !checkboxVisible || enableCheckBox.isChecked();
            // Example: progress 4, 2 and 0 give a 50 ms pulse, a 60 ms pause and 1 repeat.
            patty.vibrateTime = (pulseLengthSeek.getProgress() + 1) * 10;
            patty.pauseTime = (pauseLengthSeek.getProgress() + 1) * 20;
            patty.repeats = repeatCountSeek.getProgress() + 1;

            final String value = patty.encode();
            onValueChangeRequested(value);
            // The new pattern is played once after it has been offered.
            VibrationUtil.vibrate(getContext(), patty);
        }
    }

    @Override
    protected final void notifyBinders() {
       // Labels are redrawn from the current seek bar positions, not from the stored value.
       updateLabels();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags update the labels.
        if (!fromUser) {
            return;
        }

        updateLabels();
    }

    private void updateLabels() {
        final Context context = getContext();

        // Hiding the checkbox also re-enables the whole seek group. A visible box leaves the
        // group's state to onClick.
        enableCheckBox.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
        if (!checkboxVisible) {
            setGroupEnabled(seeksGroup, true);
        }

        final int pulseLength = (pulseLengthSeek.getProgress() + 1) * 10;
        this.pulseLengthText.setText(context.getString(ResourceIds.StringRes.vibrate_type_label_pulse_length, pulseLength));

        final int pauseLength = (pauseLengthSeek.getProgress() + 1) * 20;
        this.pauseLengthText.setText(context.getString(ResourceIds.StringRes.vibrate_type_label_pause_length, pauseLength));

        final int repeats = (repeatCountSeek.getProgress() + 1);
        this.repeatCountText.setText(context.getString(ResourceIds.StringRes.vibrate_type_label_repeat_count, repeats));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final VibrateSavedState vstate = new VibrateSavedState(superState);
        // The stored string is decoded so that the parcel can carry the spec through its own
        // writeToParcel.
        final VibrationSpec patty = new VibrationSpec((String) super.getValue());
        vstate.pattern = patty;

        return vstate;
    }

    /**
     * Walks the view tree depth-first, setting the flag on each leaf and then on each group
     * itself, so views nested inside the seek group are covered too.
     */
    private void setGroupEnabled(final ViewGroup container, final boolean enabled) {
        for (int i = 0, c = container.getChildCount(); i < c; i++) {
            final View view = container.getChildAt(i);

            if (view instanceof ViewGroup) {
                setGroupEnabled((ViewGroup) view, enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
        container.setEnabled(enabled);
    }

    @Override
    public void onClick(final View v) {
        // A click on the checkbox enables or disables the seek group to match. Clicks on other
        // views go to the superclass onClick.
        if (v == enableCheckBox) {
            final boolean flag = enableCheckBox.isChecked();
            setGroupEnabled(seeksGroup, flag);
        } else {
            super.onClick(v);
        }
    }

    /**
     * The parcel holds the superclass data followed by the VibrationSpec's own parcel form, which
     * is read back with the VibrationSpec(Parcel) constructor.
     */
    static class VibrateSavedState extends Preference.BaseSavedState {
        VibrationSpec                                pattern;
        public static final Creator<VibrateSavedState> CREATOR = new Creator() {
                                                               @Override
                                                               public VibrateSavedState createFromParcel(final Parcel source) {
                                                                   return new VibrateSavedState(source);
                                                               }

                                                               @Override
                                                               public VibrateSavedState[] newArray(final int size) {
                                                                   return new VibrateSavedState[size];
                                                               }
                                                           };

        public VibrateSavedState(final Parcel source) {
            super(source);
            this.pattern = new VibrationSpec(source);
        }

        public VibrateSavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            this.pattern.writeToParcel(dest, flags);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The exact class is checked, so only a VibrateSavedState is unpacked and any other state
        // goes to the superclass unchanged.
        if ((state != null) && state.getClass().equals(VibrateSavedState.class)) {
            final VibrateSavedState vstate = (VibrateSavedState) state;
            super.onRestoreInstanceState(vstate.getSuperState());
            // The parcelled spec is re-encoded and stored through setValue, so a restore acts like
            // a normal value change.
            final String patter = vstate.pattern.encode();
            setValue(patter);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public final void playPattern() {
        // Plays the stored pattern string directly, without the dialog.
        VibrationUtil.vibrate(getContext(), (String) getValue());
    }

    public String getString() {
        return getPattern();
    }

    public void setString(final String pattern) {
        setPattern(pattern);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
