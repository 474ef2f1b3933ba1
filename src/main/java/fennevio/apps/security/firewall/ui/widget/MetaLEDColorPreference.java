/*
 * Extends ColorPreference with a Preview button in its dialog. onPrepareBuilder adds a neutral
 * button with an empty handler. Once the dialog exists, onDialogShown replaces that button's click
 * listener so that a press calls the registered preview listener with this preference. This
 * bypasses the dialog's own button handling, so the dialog stays open.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import fennevio.apps.security.firewall.R;
import tiny.lib.ui.preference.meta.ColorPreference;

public class MetaLEDColorPreference extends ColorPreference {
    private View.OnClickListener previewListener;

    public MetaLEDColorPreference(Context context) {
        super(context);
    }

    public MetaLEDColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaLEDColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the pending colorValue when it is set, otherwise the stored getColor().
     */
    public int getCurrentColor() {
        return colorValue != null ? colorValue : getColor();
    }

    @Override
    public final void onValueChangeRequested(Object newValue) {
        super.onValueChangeRequested(newValue);
    }

    public void setOnPreviewListener(View.OnClickListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public final void prepareRefresh() {
        super.prepareRefresh();
    }

    @Override
    public final void onPrepareBuilder(AlertDialog.Builder builder) {
        super.onPrepareBuilder(builder);
        builder.setNeutralButton(R.string.preview, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }

    @Override
    public final void onDialogShown(AlertDialog dialog) {
        super.onDialogShown(dialog);
        // This button is non-null only because onPrepareBuilder registered a neutral button.
        // Without that registration this call would return null.
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no preview listener set, the button does nothing.
                if (previewListener != null)
                    previewListener.onClick(MetaLEDColorPreference.this);
            }
        });
    }
}
