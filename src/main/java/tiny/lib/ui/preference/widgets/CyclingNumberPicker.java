/*
 * Builds a vertical picker of a label, an increment button, a numeric text field and a decrement
 * button around one long value that wraps within min..max (0..23 by default). A tap steps the
 * value once, while a long press sets a direction flag and posts a runnable that keeps stepping
 * every 100 ms until the button is no longer pressed. Typed text is parsed and applied as the
 * value. Text longer than two characters is replaced by the current value, which is always shown
 * zero-padded to two digits.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.ui.ResourceIds;

/**
 * On screen number picker that wraps around at the ends of its range.
 */
public final class CyclingNumberPicker extends LinearLayout {

    /**
     * Inclusive bounds for the value; setRange changes max and always resets min to 0.
     */
    private int min = 0;
    private int max = 23;

    private EditText input;
    private TextView label;
    /**
     * The picked value, kept in [min, max] by increment, decrement and applyValue.
     */
    private long current;
    private Button incrementButton;
    private Button decrementButton;

    /**
     * Reposts itself every 100 ms only while its direction flag is set and that button still
     * reports pressed, so releasing the button ends the chain because nothing is posted again.
     */
    private final Runnable repeater = new Runnable() {

        public void run() {
            if (incrementHeld && incrementButton.isPressed()) {
                increment();
                handler.postDelayed(this, 100);
            } else if (decrementHeld && decrementButton.isPressed()) {
                decrement();
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Set by the long-click listeners, which always set one true and the other false, so the
     * repeater steps in a single direction.
     */
    private boolean incrementHeld;
    private boolean decrementHeld;

    /**
     * Created in buildViews before the listeners that post the repeater are attached.
     */
    private Handler handler;

    /**
     * The byte argument is ignored; this constructor passes a null attribute set to the parent.
     */
    public CyclingNumberPicker(final Context context, final byte unused) {
        super(context, null);

        buildViews();
    }

    public CyclingNumberPicker(final Context context) {
        super(context);

        buildViews();
    }

    /**
     * The order of addView calls gives the top-to-bottom order label, increment, field, decrement;
     * the three controls with weight 1 share the leftover height equally.
     */
    private void buildViews() {
        setOrientation(VERTICAL);

        label = new TextView(getContext());
        label.setPadding(0, 0, 0, 0);
        label.setGravity(Gravity.CENTER);

        incrementButton = new Button(getContext());
        incrementButton.setText(getContext().getString(ResourceIds.StringRes.number_picker_increment));

        incrementButton.setPadding(0, 0, 0, 0);
        incrementButton.setGravity(Gravity.CENTER);
        incrementButton.setLongClickable(true);

        input = new EditText(getContext());
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        input.setGravity(Gravity.CENTER);
        input.setPadding(0, 0, 0, 0);

        decrementButton = new Button(getContext());
        decrementButton.setText(getContext().getString(ResourceIds.StringRes.number_picker_decrement));
        decrementButton.setPadding(0, 0, 0, 0);
        decrementButton.setGravity(Gravity.CENTER);
        decrementButton.setLongClickable(true);

        addView(label, AdSizes.create(AdSizes.MATCH_PARENT, AdSizes.WRAP_CONTENT).params);
        addView(incrementButton, AdSizes.create(AdSizes.MATCH_PARENT, AdSizes.WRAP_CONTENT).weight(1).params);
        addView(input, AdSizes.create(AdSizes.MATCH_PARENT, AdSizes.WRAP_CONTENT).weight(1).params);
        addView(decrementButton, AdSizes.create(AdSizes.MATCH_PARENT, AdSizes.WRAP_CONTENT).weight(1).params);

        handler = new Handler();

        // increment
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increment();
            }
        });

        incrementButton.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(final View v) {
                // Returning true consumes the long press, so the click listener does not also fire
                // when the button is released.
                incrementHeld = true;
                decrementHeld = false;
                handler.post(repeater);
                return true;
            }
        });

        // decrement
        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        });

        decrementButton.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(final View v) {
                incrementHeld = false;
                decrementHeld = true;
                handler.post(repeater);
                return true;
            }
        });

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Limits the field to two digits: typing "123" resets the text to the current
                // value, e.g. "05". Because updateInput sets the text, this watcher runs again on
                // the formatted value, which for values under 100 is two characters and takes the
                // parse branch.
                if (input.getText().length() > 2) {
                    updateInput();
                } else {
                    try {
                        // Empty or unparsable text throws and is ignored, leaving current as it
                        // was.
                        long value = Integer.parseInt(input.getText().toString());
                        applyValue(value);
                    } catch (final NumberFormatException ignored) {

                    }
                }
            }
        });
    }

    /**
     * Wraps below min: with the default range, 0 goes to 23.
     */
    public final void decrement() {

        current--;

        if (current < min) {
            current = max;
        }

        updateInput();
    }

    /**
     * Wraps above max: 23 goes to 0.
     */
    public final void increment() {
        current++;
        if (current > max) {
            current = min;
        }
        updateInput();
    }

    /**
     * Does not clamp the current value or refresh the field.
     */
    public final void setRange(final int max) {
        this.min = 0;
        this.max = max;

    }

    public final void setLabel(final String labelValue) {
        if (labelValue != null) {
            label.setText(labelValue);
        }
    }

    public final long getCurrent() {
        return current;
    }

    /**
     * Out-of-range input falls back to min, e.g. 30 with max 23 is stored and shown as "00".
     */
    public final void setCurrent(final long valueSeconds) {
        applyValue(valueSeconds);
        updateInput();
    }

    /**
     * Replaces a value outside [min, max] with min and shows it; the value is stored either way.
     */
    private void applyValue(long valueSeconds) {

        if (valueSeconds < min || valueSeconds > max) {
            valueSeconds = min;
            current = min;
            updateInput();
        }

        current = valueSeconds;
    }

    private void updateInput() {
        // "%02d" pads to two digits: 5 becomes "05", while values of 100 or more give three
        // characters.
        input.setText(String.format("%02d", current));
    }
}
