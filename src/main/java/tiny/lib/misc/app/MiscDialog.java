package tiny.lib.misc.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.annotation.Injection;
import tiny.lib.misc.annotation.ViewType;
import tiny.lib.misc.app.inject.ViewInjector;

/**
 * Dialog that injects annotated views and routes dismiss, cancel, key and show callbacks through
 * itself.
 */
public class MiscDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
		DialogInterface.OnKeyListener, DialogInterface.OnShowListener, View.OnClickListener {

	@Injection(ViewType.ContentView)
	protected View contentView;
	
	private OnDismissListener dismissListener;
	private OnCancelListener cancelListener;
	private OnKeyListener keyListener;
	private OnShowListener showListener;	
	
	public MiscDialog(@NonNull Context context) { super(context); }
	
	/**
	 * Applies the content layout annotation and routes the dismiss, cancel, key and show
	 * callbacks through this dialog
	 */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// apply content layout annotation
		ViewInjector.applyContentLayout(this);
		
		// set listeners on dialog
		super.setOnDismissListener(this);
		// The overridden public setters only store the listener. The superclass must therefore
		// register this dialog, which forwards to the stored one. A listener set before or after
		// onCreate is used either way.
		super.setOnCancelListener(this);
		super.setOnKeyListener(this);
		super.setOnShowListener(this);
	}
	
	@Override
	public void setContentView(int layoutResId) { super.setContentView(layoutResId);  ViewInjector.injectDialog(this, MiscDialog.class); }
	
	@Override
	public void setContentView(View content) { super.setContentView(content); ViewInjector.injectDialog(this, MiscDialog.class); }
	
	@Override
	public void setContentView(View content, ViewGroup.LayoutParams params) { super.setContentView(content, params); ViewInjector.injectDialog(this, MiscDialog.class); }
	
	@Override
	public void setTitle(CharSequence title) { super.setTitle(title); }	
	
    /**
     * Does nothing, can be overridden to provide button click handling
     */
    @Override
    public void onClick(View v) {
    	// may be overridden
    }		

	/**
     * Passes the call onto a previously set OnDismissListener
     */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
	}
	
	/**
     * Passes the call onto a previously set OnCancelListener
     */
	@Override
	public void onCancel(DialogInterface dialog) {
		
		// With no listener stored, the call does nothing.
		if (cancelListener != null)
			cancelListener.onCancel(dialog);
	}

    /**
     * Passes the call onto a previously set OnKeyListener
     * @return the listener's result, or false if no OnKeyListener is set
     */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, @NonNull KeyEvent event) { return (keyListener != null) && keyListener.onKey(dialog, keyCode, event); }

    /**
     * Passes the call onto a previously set OnShowListener
     */
	@Override
	public void onShow(DialogInterface dialog) {
		
		if (showListener != null)
			showListener.onShow(dialog);		
	}
	
	/**
	 * Stores only; nothing reaches Dialog, because onCreate has already registered this dialog as
	 * the listener.
	 */
	@Override
	public void setOnCancelListener(OnCancelListener cancelListener) { this.cancelListener = cancelListener; }
	
	@Override
	public void setOnDismissListener(OnDismissListener dismissListener) { this.dismissListener = dismissListener; }
	
	@Override
	public void setOnShowListener(OnShowListener showListener) { this.showListener = showListener; }
	
	@Override
	public void setOnKeyListener(OnKeyListener keyListener) { this.keyListener = keyListener; }

	
}
