/*
 * Adapts a ButtonCallback to an InputCallback: on any button press it reads the EditText's current
 * text and passes it on with the button constant, ignoring the content view.
 */
package tiny.lib.misc.app;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

final class InputClickListener implements DialogUtils.ButtonCallback {

    final DialogUtils.InputCallback callback;
    final EditText text;

    InputClickListener(DialogUtils.InputCallback callback, EditText text) {
      this.callback = callback;
      this.text = text;
    }

    @Override
    public final void onButtonClick(@NonNull DialogInterface dialog, int which, View contentView) {
      // With a null callback, clicks do nothing.
      if (callback != null) {
        callback.onClick(dialog,
            which,
            text.getText() != null ? text.getText().toString() : null
        );
      }
    }

}
