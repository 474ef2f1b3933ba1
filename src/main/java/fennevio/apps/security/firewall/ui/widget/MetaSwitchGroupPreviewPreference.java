/*
 * Extends MetaSwitchGroupPreference with a Preview button in its dialog. onBeforeDialogShow adds a
 * neutral button with an empty handler. onDialogShown then replaces the button's click listener so
 * that a press calls the registered preview listener with this preference. This skips the dialog's
 * own button handling, so the dialog is not dismissed.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import fennevio.apps.security.firewall.R;

import tiny.lib.ui.preference.meta.MetaSwitchGroupPreference;

public class MetaSwitchGroupPreviewPreference extends MetaSwitchGroupPreference {

    private View.OnClickListener previewListener;

    public MetaSwitchGroupPreviewPreference(final Context ctx) {
        super(ctx);
    }

    public MetaSwitchGroupPreviewPreference(final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);
    }

    public MetaSwitchGroupPreviewPreference(final Context ctx, final AttributeSet attrs, final int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public void setOnPreviewListener(View.OnClickListener previewListener) {
        this.previewListener = previewListener;
    }


    @Override
    public final void onBeforeDialogShow(final AlertDialog dlg) {
        super.onBeforeDialogShow(dlg);

        // The button has to be set before the dialog is shown, because onDialogShown fetches it
        // with getButton and calls setOnClickListener on the result.
        dlg.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getString(R.string.preview),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    public final void onDialogShown(AlertDialog dlg) {
        super.onDialogShown(dlg);

        Button neutralButton = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public final void onClick(View v) {
                                                 // This preference is passed as the clicked view so a
                                                 // shared listener can tell which preference asked
                                                 // for a preview. With a null listener, clicks are
                                                 // ignored.
                                                 if (previewListener != null)
                                                     previewListener.onClick(MetaSwitchGroupPreviewPreference.this);
                                             }
                                         }
        );
    }
}
