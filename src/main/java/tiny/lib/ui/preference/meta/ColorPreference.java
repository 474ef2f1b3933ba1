/*
 * A dialog-backed preference whose stored value is an ARGB color int. The preference row shows a
 * bordered swatch over a checker background, and the swatch is hidden while the color is 0.
 * Opening the dialog builds alpha, saturation/value and hue pickers plus a hex field. Every edit
 * goes through applyColor, which records the working color in colorValue and pushes it to the
 * other widgets. The dialog commits colorValue only when it closes with a positive result, and
 * SavedState carries the stored color across instance-state restores.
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
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import tiny.lib.misc.app.holder.ResettableHolder;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.preference.widgets.HsvAlphaSelectorView;
import tiny.lib.ui.preference.widgets.HsvColorValueView;
import tiny.lib.ui.preference.widgets.HsvHueSelectorView;
import tiny.lib.ui.widget.AttributeUtil;

public class ColorPreference extends MetaDialogPreference implements TextWatcher, 
ResettableHolder,
HsvAlphaSelectorView.OnAlphaChangedListener, HsvColorValueView.OnSaturationOrValueChangedListener, 
HsvHueSelectorView.OnHueChangedListener {

	
	public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ColorPreference(Context context) {
		super(context);
	}
	
	
	/** Hides the color preview while the color is 0 */
	private boolean hideWhenEmpty;
	
	/**
	 * The value before any default is applied; with hideWhenEmpty set, 0 hides the swatch.
	 */
	@Override protected final Object createInitialValue () {
		return 0;
	}
	
	/**
	 * Read only in onCreateDialogView, where false hides the alpha selector.
	 */
	private boolean showAlphaSlider = true;
	/**
	 * Holds the parsed android:defaultValue; it stays 0 when the attribute is absent or cannot be
	 * parsed.
	 */
	private int defaultColor;

	/**
	 * Forces hideWhenEmpty on and seeds the value without notifying listeners. For example,
	 * defaultValue "#80FF0000" gives 0x80FF0000. The value is seeded whenever the attribute array
	 * is obtained, even without a defaultValue, in which case it is 0.
	 */
	@Override
	protected final void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
		super.initAttributes(attrs, defStyle);
		this.hideWhenEmpty=true;
		final TypedArray defAttrs = AttributeUtil.obtainAttributes(getContext(), attrs, android.R.attr.defaultValue);
		if (defAttrs != null)
		{
			if (defAttrs.hasValue(0))
			{
				try
				{
					// Color.parseColor throws on unknown text; the exception is swallowed so a bad
					// default leaves defaultColor unchanged.
					defaultColor = Color.parseColor(defAttrs.getString(0));
				}
				catch(Exception e)
				{
				}
			}
			this.setValueDontListen(defaultColor);
			defAttrs.recycle();
		}
	}

	  /**
	   * Pads each channel to two lowercase hex digits. For example, 0x0A00FF07 gives a="a"→"0a",
	   * r="0"→"00", g="ff", b="7"→"07", so the result is "#0a00ff07".
	   */
	  private static String formatHex(final int color) {
		final String a = Integer.toHexString(Color.alpha(color));
		final String r = Integer.toHexString(Color.red(color));
		final String g = Integer.toHexString(Color.green(color));
		final String b = Integer.toHexString(Color.blue(color));
		return "#"
				+ (a.length() == 1 ? "0" + a : a)
				+ (r.length() == 1 ? "0" + r : r)
				+ (g.length() == 1 ? "0" + g : g)
				+ (b.length() == 1 ? "0" + b : b);
	}	

	public int getColor() {
		// Assumes the stored value is an Integer, as createInitialValue and setColor provide.
		return (Integer) super.getValue();
	}

	public void setColor(int color) {
		super.setValue(color);
	}
	  
	@Override
	protected void prepareRefresh() {
		super.prepareRefresh();
	}
	
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Matches the exact class rather than using instanceof; any other state goes to the
        // superclass unchanged.
        if ((state != null) && (state.getClass().equals(SavedState.class))) {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            // Restores through setColor, which means the superclass setValue, not through the
            // dialog's working color.
            setColor(myState.savedColor);
            return;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState myState = new SavedState(superState);
        myState.savedColor = getColor();
        return (myState);
    }

    /**
     * Appends one int after the base state. writeToParcel and the Parcel constructor must keep the
     * same order.
     */
    static class SavedState extends Preference.BaseSavedState {
        int savedColor;

        /***
         * Constructor called from {@link ColorPreference#onSaveInstanceState()}
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /***
         * Constructor called from {@link #CREATOR}
         */
        public SavedState(Parcel in) {
            super(in);
            savedColor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedColor);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }	
	  
	
    /**
     * Created by createValueView and recolored by onValueViewBound, so the view must be created
     * before it is bound.
     */
    protected FrameLayout previewFrame;
    protected  FrameLayout checkerFrame;
    protected  View  colorSwatch;


    /**
     * Nests a grey 65 by 45 border frame, a checker background frame, then the swatch. A
     * translucent color lets the checker show through.
     */
    @Override
    protected final View createValueView()
    {
        previewFrame = new FrameLayout(getContext());
        previewFrame.setLayoutParams(AdSizes.fillParams().layoutParams);
        previewFrame.setPadding(0, 0, 0, 0);

        FrameLayout borderFrame = new FrameLayout(getContext());
        borderFrame.setBackgroundColor(0xFF7B7B7B);
        borderFrame.setPadding(0, 0, 0, 0);
        previewFrame.addView(borderFrame, AdSizes.params(65, 45).layoutParams);

        checkerFrame = new FrameLayout(getContext());
        checkerFrame.setBackgroundResource(ResourceIds.DrawableRes.bg_color_picker_preference_full);
    	borderFrame.addView(checkerFrame, AdSizes.wrapParams().layoutParams);

        colorSwatch = new View(getContext());
        colorSwatch.setBackgroundColor(getColor());
        checkerFrame.addView(colorSwatch, AdSizes.wrapParams().layoutParams);

        return previewFrame;
    }

    @Override
	protected final void onValueViewBound (View value) {
    	// The nested if without braces means the swatch hides only when hideWhenEmpty is set and
    	// the color is exactly 0. Opaque black, 0xFF000000, still shows. INVISIBLE keeps the
    	// layout space.
    	colorSwatch.setBackgroundColor(getColor());
    	if (hideWhenEmpty)
    	if (this.getColor() == 0)
    	{
    		previewFrame.setVisibility(View.INVISIBLE);
    		return;
    	}
    	previewFrame.setVisibility(View.VISIBLE);
    }


	/**
	 * Stacks a 60-high preview strip, a picker row (30-wide alpha, weighted saturation/value
	 * square, 30-wide hue) and a hex row. The fields are replaced each time the dialog is rebuilt.
	 * Listeners are attached only after all widgets exist, and applyColor then seeds them from the
	 * stored color.
	 */
	@Override
	protected final View onCreateDialogView(Context context) {

		final LinearLayout dialog = new LinearLayout(context);
		dialog.setGravity(Gravity.CENTER);
		dialog.setOrientation(LinearLayout.VERTICAL);
		dialog.setLayoutParams(AdSizes.linearParams().layoutParams);
		
		final FrameLayout previewFrame = new FrameLayout(context);

		previewFrame.setLayoutParams(AdSizes.builder(AdSizes.FILL, 60).padding(4, 4, 4, 4).layoutParams);
		previewFrame.setBackgroundResource(ResourceIds.DrawableRes.bg_color_picker_preference_full);

		previewText = new TextView (context);
		previewFrame.addView(previewText, AdSizes.textParams().layoutParams);

		previewText.setGravity(Gravity.CENTER);
        previewText.setTextAppearance(context, ResourceIds.Style.Tiny_Internal_Misc_TextAppearanceColorText);
        previewText.setShadowLayer(4.0f, 0, 0, 0xff000000);
        previewText.setText(ResourceIds.StringRes.library_preview_of_color);
		
		dialog.addView(previewFrame, AdSizes.params(AdSizes.FILL, 60).layoutParams);

		final LinearLayout pickerFrame = new LinearLayout(context);
		pickerFrame.setLayoutParams(AdSizes.linearParams().leftMargin(4).topMargin(4).weight(1).layoutParams);
		pickerFrame.setOrientation(LinearLayout.HORIZONTAL);
		
		alphaSelector = new HsvAlphaSelectorView(context);
		pickerFrame.addView(alphaSelector, AdSizes.params(30, AdSizes.FILL).weight(0).layoutParams);
		
		valueSelector = new HsvColorValueView(context);
		pickerFrame.addView(valueSelector, AdSizes.linearParams().leftMargin(5).topMargin(10).weight(1).layoutParams);
		
		hueSelector = new HsvHueSelectorView(context);
		pickerFrame.addView(hueSelector, AdSizes.params(30, AdSizes.FILL).weight(0).layoutParams);
		
		
		dialog.addView(pickerFrame, AdSizes.linearParams().topMargin(4).leftMargin(4).weight(1).layoutParams);
		

		final LinearLayout hexFrame = new LinearLayout(context);
		hexFrame.setOrientation(LinearLayout.HORIZONTAL);
		hexFrame.setPadding(4, 10, 4, 4);
		

		final TextView text = new TextView (context);
		text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		text.setText(ResourceIds.StringRes.hex);
		hexFrame.addView(text, AdSizes.params(AdSizes.CELL, AdSizes.CELL).layoutParams);
		
		
		hexInput = new EditText(context);
		hexFrame.addView(hexInput, AdSizes.params(AdSizes.FILL, AdSizes.CELL).weight(1).topMargin(6).layoutParams);
		
		dialog.addView(hexFrame, AdSizes.params(AdSizes.FILL, AdSizes.CELL).layoutParams);
		
		hexInput.setTextAppearance(context, android.R.style.Widget_EditText);
		
		alphaSelector.setOnAlphaChangedListener(this);
		hueSelector.setOnHueChangedListener(this);
		valueSelector.setOnSaturationOrValueChanged(this);
		if (!showAlphaSlider)
		{
			alphaSelector.setVisibility(View.GONE);
		}
		// Attached before applyColor seeds the field; the updatingFromCode flag makes that first
		// setText a no-op for parsing.
		hexInput.addTextChangedListener(this);

		applyColor(getColor(), false, false, false);
		
		return dialog;
	}

	    @Override
	    protected final void onDialogClosed(boolean positiveResult) {
	        // Store the picked color when the dialog was confirmed
	        if (positiveResult) onValueChangeRequested(colorValue);
			// Cleared so the next dialog session can again lift a transparent color to opaque.
			this.alphaForced=false;
	    }
	
	
	@Override
	protected final void notifyBinders() {
		// The parent calls this on every showDialog, so reopening resets the pickers to the stored
		// color and drops edits from a cancelled session.
		applyColor(getColor(), false, false, false);
	}
	
    private TextView previewText;

    private HsvAlphaSelectorView alphaSelector; 
    private HsvColorValueView valueSelector;
    private HsvHueSelectorView hueSelector;
    private EditText hexInput;

    private boolean updatingFromCode=false;
    /**
     * The dialog's working color; it differs from the stored value until a positive close.
     */
    protected Integer colorValue;


	/**
	 * The skip flags avoid writing back into the widget that produced the change; for example, a
	 * hue drag passes skipValue and skipHue. The alpha selector and preview are always refreshed.
	 * The null checks cover calls made before the dialog view exists.
	 */
	private void applyColor(final int color, final boolean skipValue, final boolean skipHue, final boolean skipHex) {
		final float[] hsv = new float[3];

		this.colorValue = color;
		Color.colorToHSV(color, hsv);
		// setText on the hex field fires onTextChanged synchronously, and this flag makes that
		// callback return early instead of re-parsing.
		this.updatingFromCode=true;
		if (alphaSelector != null) {
			alphaSelector.setColor(color);
			alphaSelector.setAlphaValue(Color.alpha(color));
		}

		if (valueSelector != null && !skipValue) {
			valueSelector.setHSV(hsv);

		}
		if (hueSelector != null && !skipHue) {
			hueSelector.setHue(hsv[0]);
		}
		if (hexInput != null  && !skipHex ) {
			hexInput.setText(formatHex(color));
		}

		if (previewText != null)
			previewText.setBackgroundColor(color);
		this.updatingFromCode=false;
		
		
	}

	/**
	 * Set the first time in a session that a hue or saturation/value change finds alpha 0 and
	 * forces it to 0xff.
	 */
	private boolean alphaForced;

	@Override
	public final void onAlphaChanged(final int value) {
		{
			final float[] hsv = new float[3];
			Color.colorToHSV(colorValue, hsv);
			// Keeps hue, saturation and value from colorValue and replaces only the alpha; the hex
			// field is still rewritten.
			applyColor(Color.HSVToColor(value, hsv), true, true, false);
		}
	}

	@Override
	public final void onHueChanged(float hue) {
		{
		
			float[] hsv = new float[3];
			Color.colorToHSV(this.colorValue, hsv);
			hsv[0] = hue;
			int opacity = Color.alpha(colorValue);
			// A fully transparent color would stay invisible while picking, so alpha is raised
			// once per session. For example, colorValue 0 and hue 120 give HSV (120,0,0) and
			// opacity 0xff, which is opaque black. If the user then drags alpha back to 0, it
			// stays 0.
			if (Color.alpha(colorValue)==0 &&!alphaForced)
			{
				opacity=0xff;
				alphaForced=true;
			}
			applyColor(Color.HSVToColor(opacity, hsv), true, true, false);
			// The value selector was skipped in applyColor, so only its hue is updated and its
			// saturation/value point is kept.
			valueSelector.setHue(hue);
		}
	}

	@Override
	public final void onSaturationValueChanged(float saturation, float value) {
		{
		
			float[] hsv = new float[3];
			Color.colorToHSV(this.colorValue, hsv);
			// Hue comes from the hue selector because a grey or black colorValue does not keep the
			// chosen hue through the HSV conversion.
			hsv[0] = hueSelector.getHue();
			hsv[1] = saturation;
			hsv[2] = value;
			int opacity = Color.alpha(colorValue);
			if (Color.alpha(colorValue)==0 &&!alphaForced)
			{
				opacity=0xff;
				alphaForced=true;
			}
			applyColor(Color.HSVToColor(opacity, hsv), true, true, false);
		}
	}

	@Override
	protected final void onDialogCreated(AlertDialog dialog) {
		super.onDialogCreated(dialog);
		dialog.setTitle(null);
		// Keeps the soft keyboard closed when the dialog gains focus, even though it contains an
		// EditText.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	/**
	 * Parses the field after each edit. For example, "#80ff0000" has length 8, giving a=0x80,
	 * r=0xff, g=0, b=0, and "ff0000" has length 6, giving a=0xff. Any other length leaves -1
	 * values and is treated as a format error, which turns the text red. replace removes every
	 * '#', not only a leading one.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (this.updatingFromCode)
			return;
		// Accepts #AARRGGBB or #RRGGBB, the leading '#' is optional
		String value = hexInput.getText().toString();
		try
		{
			if (value.startsWith("#"))
			{
				value = value.replace("#", "");
			}
			int a=-1,r=-1,g=-1,b=-1;
			if (value.length()==8)
			{
				a = Integer.parseInt(value.substring(0,2), 16);
				r = Integer.parseInt(value.substring(2,4), 16);
				g = Integer.parseInt(value.substring(4,6), 16);
				b = Integer.parseInt(value.substring(6,8), 16);
			}
			
			else if (value.length()==6)
			{
				a = 0xff;
				r = Integer.parseInt(value.substring(0,2), 16);
				g = Integer.parseInt(value.substring(2,4), 16);
				b = Integer.parseInt(value.substring(4,6), 16);
			}
			if (a < 0 || r < 0 || g < 0 || b < 0)
			{
				throw new NumberFormatException();
						
			}

			int color = Color.argb(a, r, g, b);
			// skipHex stops the parsed color from overwriting what the user is typing.
			this.applyColor(color, false, false, true);
			// Restores the normal text style after an earlier error turned it red.
			hexInput.setTextAppearance(getContext(), android.R.style.Widget_EditText);
		}
		catch(NumberFormatException e)
		{
			hexInput.setTextColor(0xffff0000);
		}
		
	}


	/**
	 * Aliases for getColor and setColor.
	 */
	public int getInt() {
		return this.getColor();
	}
	
	public void setInt(int color) {
		this.setColor(color)	;
	}


}
