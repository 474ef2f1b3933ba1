package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.widget.AttributeUtil;

/**
 * Preference that opens an AlertDialog with OK and Cancel buttons. Subclasses supply the content
 * view and handle closing. The dialog is built once and reused unless isDialogStale returns true.
 */
public abstract class MetaDialogPreference extends MetaPreference implements DialogInterface.OnClickListener {

    /**
	 * Constructor
	 *
	 * @param context a context in which to run
	 */
	public MetaDialogPreference(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 *
	 * @param context a context in which to run
	 * @param attrs a set of attributes
	 */
	public MetaDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 *
	 * @param context a context in which to run
	 * @param attrs a set of attributes
	 * @param defStyle a default style
	 */
	public MetaDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Set the message that is used in the dialog if it is enabled
	 *
	 * @param dialogMessage a string to display in the dialog if it is enabled
	 */
	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	/**
	 * Get the message that is used in the dialog
	 *
	 * @return the message to 
	 * display
	 */
	public String getDialogMessage() {
		return dialogMessage;
	}

	/**
	 * Set the message that is used in the dialog if it is enabled
	 *
	 * @param id the ID of a string to display in the dialog
	 */
	public void setDialogMessage(int id) {
		// An id of 0 clears the message.
		setDialogMessage(id != 0 ? getContext().getString(id) : null);
	}

	/** String to display in the dialog */
	private String dialogMessage;

	/**
	 * Set whether or not the dialog shows a message
	 *
	 * @param showDialogMessage <code>true</code> if the dialog should display a message
	 */
	public void setShowDialogMessage(boolean showDialogMessage) {
		this.showDialogMessage = showDialogMessage;
	}

	/** <code>true</code> if the dialog should display a message */
	boolean showDialogMessage = true;


	/**
	 * Set the title of the dialog if it is enabled
	 *
	 * @param dialogTitle a string to display in the dialog if it is enabled
	 */
	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	/**
	 * Set the title of the dialog if it is enabled
	 *
	 * @param id the ID of a string to display in the dialog
	 */
	public void setDialogTitle(int id) {
		setDialogTitle(id != 0 ? getContext().getString(id) : null);
	}

	/** Title to display in the dialog */
	private String dialogTitle;

	/**
	 * Set whether or not the dialog shows a title
	 *
	 * @param showDialogTitle <code>true</code> if the dialog should display a title
	 */
	public void setShowDialogTitle(boolean showDialogTitle) {
		this.showDialogTitle = showDialogTitle;
	}

	/** <code>true</code> if the dialog should display a title */
	private boolean showDialogTitle = true;

	/** The dialog's builder */
	private AlertDialog.Builder dialogBuilder;


	/** The actual dialog */
	AlertDialog dialog;

	/** The content view for the dialog */
	private View dialogView;

	
	/**
	 * Get the dialog's view
	 *
	 * @param parent the context of the dialog
	 * @return the view created to display
	 */
	protected abstract View onCreateDialogView(Context parent);

	/**
	 * Notify any listeners that the dialog needs be rebound to its
	 * extra info
	 */
	protected abstract void notifyBinders();

	/**
	 * Called after the dialog builder has been created to add updates
	 *
	 * @param builder the builder to use
	 */
	protected void onPrepareBuilder(AlertDialog.Builder builder) {
	}

	/**
	 * Called once after the dialog has been created
	 */
	protected void onDialogCreated(AlertDialog dialog) {
	}

	/**
	 * Called when the dialog has been shown
	 */
	protected void onDialogShown(AlertDialog dialog) {}

	/**
	 * Called every time before the dialog is shown
	 *
	 * @param dialog the dialog to show
	 */
	protected void onDialogReady(AlertDialog dialog) {
	}

	/**
	 * Override to return true to rebuild the dialog on every show.
	 */
	protected boolean isDialogStale() {
		return false;
	}

	/**
	 * Show the dialog, creating it if needed
	 */
	void showDialog() {
		// Create the builder if needed
		if ((dialog == null) || isDialogStale()) {

			// Create the builder and get its settings
			dialogBuilder = new AlertDialog.Builder(getContext())
			.setNegativeButton(android.R.string.cancel, this)
			.setPositiveButton(android.R.string.ok, this);


			// An empty or unset message falls back to the summary; the title below falls back the
			// same way.
			if (showDialogMessage) {
				if (!StringUtils.isEmpty((CharSequence) dialogMessage)) {
					dialogBuilder.setMessage(dialogMessage);
				} else {
					dialogBuilder.setMessage(getSummary());
				}
			}

			// Set the dialog's title
			if (showDialogTitle) {
				if (!StringUtils.isEmpty((CharSequence) dialogTitle)) {
					dialogBuilder.setTitle(dialogTitle);
				} else {
					dialogBuilder.setTitle(getTitle());
				}
			}

			// Let the child do anything it needs to
			onPrepareBuilder(dialogBuilder);			

			// Create the dialog
			dialog = dialogBuilder.create();

			// Update the content view
			dialogView = onCreateDialogView(dialog.getContext());
			// A null view leaves only the builder's message and title.
			if (dialogView != null) {
				dialog.setView(dialogView);
			}


			// OnShowListener needs API 8; older versions use the delayed post below.
			if (Build.VERSION.SDK_INT > 7) {
				dialog.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog) {
						onDialogShown(MetaDialogPreference.this.dialog);
					}
				});
			}

			// onDialogCreated runs only when the dialog is built. notifyBinders runs on every show
			// so the content reflects the current value.
			onDialogCreated(dialog);
			notifyBinders();
		} else {
			notifyBinders();
		}
			// Runs on every show, whether the dialog is new or reused.
			onDialogReady(dialog);
			dialog.show();
			if (Build.VERSION.SDK_INT < 8)
			{
				// The 100 ms delay approximates the moment the dialog appears on pre-API-8
				// versions.
				ExFactory.postDelayed(new Runnable() {
					@Override
					public void run() {
						onDialogShown(MetaDialogPreference.this.dialog);
					}
				}, 100);
			}
	}




	@Override
	protected void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
		super.initAttributes(attrs, defStyle);
		final TypedArray a = AttributeUtil.obtainAttributes(getContext(), attrs, android.R.attr.dialogMessage);
		if (a != null) {
			if (a.hasValue(0)) {
				this.dialogMessage = a.getString(0);
			}
			a.recycle();
		}

		final TypedArray dT = AttributeUtil.obtainAttributes(getContext(), attrs, android.R.attr.dialogTitle);
		if (dT != null) {
			if (dT.hasValue(0)) {
				this.dialogTitle = dT.getString(0);
			}
			dT.recycle();
		}


	}


	@Override
	protected final void onClickPrepare ()
	{
		showDialog();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the OK and Cancel buttons report here, so closing the dialog with back or an
		// outside touch does not call onDialogClosed.
		onDialogClosed(DialogInterface.BUTTON_POSITIVE == which);
	}

	protected abstract void onDialogClosed(boolean positiveResult);

	/**
	 * Dismiss a previously shown dialog
	 */
	final void dismissDialog() {
		// Dismiss the dialog
		if (dialog != null) {
			dialog.dismiss();
			// A dismissal from code counts as confirmation, so ColorPreference commits its working
			// color.
			this.onDialogClosed(true);
		}
	}



}
