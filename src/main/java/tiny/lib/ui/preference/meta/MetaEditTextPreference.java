package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.holder.ScopedHolder;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.widget.AttributeUtil;

/**
 * String preference edited in a dialog holding a single EditText inside a FrameLayout.
 */
public class MetaEditTextPreference extends MetaDialogPreference implements TextView.OnEditorActionListener, ScopedHolder {

	// edit text widget
	private TextView editText;
	private String text;
	
	private int inputType;
	private int minLines;
	
	/**
	 * If set to true, preference will close when user press 'Done' or 'Ok' button on editor action bar.
	 */
	private boolean closeOnAction = false;
	
	@Override
	protected final Object createInitialValue() {
		
		// Starts as an empty string rather than null.
		return "";
	}

	/**
	 * If set to true, edit will select all values on dialog show. Default value is false.
	 * 
	 * @default false
	 */
	private boolean selectOnShow = false;
	
	@Override
	protected final void notifyBinders() {

		// editText is created in onCreateDialogView; this writes the stored value into it.
		editText.setText(getText());
	}

	@Override
	protected final boolean isDialogStale() {
		
		return false;
	}
	
	@Override
	protected final void onDialogShown(AlertDialog dialog) {
		
		super.onDialogShown(dialog);
		
		// set cursor at the end of input string
		editText.requestFocus();
		
		if (editText != null && editText instanceof EditText) {
			
			final EditText currentEditText = (EditText) editText;
			// The cursor goes to the end first; selectAll below runs afterwards, so with
			// selectOnShow the full selection wins.
			currentEditText.setSelection(editText.getText().length());
    	}
		
		// select all input when needed
		if (selectOnShow) {
			
			if (editText != null && EditText.class.isInstance(editText)) {
				
				((EditText) editText).selectAll();
			}
		}
	}
	
	public MetaEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MetaEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MetaEditTextPreference(Context context) {
		super(context);
	}

	@Override
	protected final void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
		
		super.initAttributes(attrs, defStyle);
		
		final TypedArray inputTypeArray = AttributeUtil.obtain(getContext(), attrs, android.R.attr.inputType);
		
		if (inputTypeArray != null) {
			
			if (inputTypeArray.hasValue(0)) {
				
				// 0 means no input type; onCreateDialogView leaves the editor's default when it is
				// 0.
				inputType = inputTypeArray.getInt(0, 0);
			}

			inputTypeArray.recycle();
		}
		
		final TypedArray minLinesArray = AttributeUtil.obtain(getContext(), attrs, android.R.attr.minLines);
		
		if (minLinesArray != null) {
			
			if (minLinesArray.hasValue(0)) {
				
				// -1 when unreadable; only values above 0 are applied to the editor.
				minLines = minLinesArray.getInt(0, -1);
			}

			minLinesArray.recycle();
		}
	}
	
	public String getText() {
		
		return (String) super.getValue();
	}

	/**
	 * Set text for edit text view
	 * 
	 * @param text text
	 */
	public void setText(String text) {

		super.setValue(text);
	}
	
	/**
	 * Set text shown in the edit text view
	 * 
	 * @param text text
	 */
	protected void setEditTextText(String text) {
		
		if (editText != null) {
			
			editText.setText(text);
		}
	}
	
	/**
	 * Set minLines parameter for edit text view
	 * 
	 * @param lines min lines
	 */
	protected void setEditTextMinLines(int lines) {
		
		this.minLines = lines;
	}
	
	@Override
	protected final void onPrepareBuilder(AlertDialog.Builder builder) {
		
		// Snapshot of the stored value taken each time the dialog is prepared.
		text = getText();
		
		if (showDialogMessage) {

			if (showValueInSummary) {
				
				final CharSequence summary = getOriginalSummary();
				
				// A summary holding the %value% placeholder is a template for the row, so the
				// title is shown instead; an empty summary also falls back to the title.
				if (StringUtils.isEmpty(summary) || summary.toString().contains("%value%")) {

					builder.setMessage(getTitle());
				}
				else {
					
					builder.setMessage(summary);
				}
			}
			else {
				
				// Without a dialog message, the summary is shown.
				if (StringUtils.isEmpty(getDialogMessage())) {
					
					builder.setMessage(getSummary());
				}
				else {
					
					builder.setMessage(getDialogMessage());
				}
			}
		}
	}
	
	@Override
	protected final void prepareRefresh() {
		
		super.prepareRefresh();
	}
	
	private FrameLayout container;
	
	@Override
	protected final View onCreateDialogView(Context context) {

        // Built once and reused, so later setInputType or setEditTextMinLines calls do not reach
        // an editor that already exists.
        if (container == null) {

    		container = new FrameLayout(getContext());
    		container.setLayoutParams(AdSizes.defaults().params);
    		
    		editText = new EditText(getContext());
    		if (inputType != 0) {

    			editText.setInputType(inputType);
    		}
    		
    		if (minLines > 0) {

    			editText.setMinLines(minLines);
    			// A multi-line editor starts its text at the top instead of the vertical center.
    			editText.setGravity(Gravity.TOP | Gravity.NO_GRAVITY);
    		}
    		
    		editText.setOnEditorActionListener(this);
    		
    		container.addView(editText, AdSizes.of(AdSizes.DEFAULT_WIDTH, AdSizes.DEFAULT_HEIGHT).params);
        }

		return container;
	}
	
	@Override
	protected final void onDialogClosed(boolean positiveResult) {
		
		// The editor text is read even on cancel, but only a positive result that differs from the
		// stored value requests a change.
		text = editText.getText().toString();

		if (positiveResult && text != null && !text.equals(getText())) {
			
			onValueChangeRequested(text);
		}
		
		// Failures while hiding the keyboard are only logged, so closing the dialog still
		// completes.
		try {
			
			final InputMethodManager keyboard = (InputMethodManager) AppResources.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		catch(Exception e) {
			
			TinyLog.warnWithArgsAndThrowable("MetaEditTextPreference", "onDialogClosed()", e);
		}
	}
	
	@Override
	protected final void onDialogCreated(AlertDialog dialog) {
		
		// Shows the soft keyboard as soon as the dialog window appears.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		
		if (state != null && state.getClass().equals(TextSavedState.class)) {
			
			final TextSavedState savedState = (TextSavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			// Applied after the super state, so the saved text wins.
			setText(savedState.text);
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
		final TextSavedState savedState = new TextSavedState(superState);
		
		savedState.text = getText();
		
		return savedState;
	}
	
	/**
	 * @return string value of this preference
	 */
	public String getString() {
		
		return getText();
	}
	
	/**
	 * @param value string value to be set
	 */
	public void setString(String value) {

		setText(value);
	}
	
	public void setInputType(int inputType) {
		
		// Takes effect only if set before the dialog view is first created.
		this.inputType = inputType;
	}
	
	static class TextSavedState extends Preference.BaseSavedState {

	    String text;
	    
	    public TextSavedState(Parcel source) {
	        super(source);
	        text = (String) source.readString();
	    }

	    public TextSavedState(Parcelable superState) {
	        super(superState);
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        super.writeToParcel(dest, flags);
	        // Written after the base fields; the Parcel constructor reads them back in this order.
	        dest.writeString(text);
	    }

	    public static final Parcelable.Creator<TextSavedState> CREATOR =
	                            new Parcelable.Creator<TextSavedState>() {
	        public TextSavedState createFromParcel(Parcel in) {
	            return new TextSavedState(in);
	        }

	        public TextSavedState[] newArray(int size) {
	            return new TextSavedState[size];
	        }
	    };
	}

	/**
	 * Sets whether the dialog is dismissed on an editor action.
	 * 
	 * @param action true to dismiss the dialog on an editor action
	 */
	public void setCloseOnEditorAction(boolean action) {
		
		this.closeOnAction = action;
	}
	
	/**
	 * This method is called when an editor action is performed.
	 * 
	 * @param v The view that was clicked.
	 * @param actionId Identifier of the action. This will be either the identifier you supplied, or EditorInfo.IME_NULL if being called due to the enter key being pressed.
	 * @param event If triggered by an enter key, this is the event; otherwise, this is null.
	 * 
	 * @return Return true if you have consumed the action, else false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// When enabled, the action is consumed and the dialog closes; otherwise false lets the
		// default editor handling run.
		if (closeOnAction) {

			dismissDialog();
			return true;
		}
		else {

			return false;
		}
	}
}
