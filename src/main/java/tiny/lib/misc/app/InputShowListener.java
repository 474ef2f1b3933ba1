/*
 * Wires the three buttons of a dialog once it is shown, so that a press checks the field's text
 * before anything else happens. Replacing the buttons' own click listeners bypasses the dialog's
 * automatic dismissal, so each handler dismisses explicitly and only after accepting, and a
 * rejected entry keeps the dialog open. It runs as a show listener because getButton returns the
 * button views only once the dialog has been created.
 */
package tiny.lib.misc.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class InputShowListener implements DialogInterface.OnShowListener {

    final DialogUtils.Validator validator;
    /**
     * Always true here, so a rejected value is always cleared.
     */
    final boolean clearOnFailure;
    final AlertDialog dialog;
    final EditText text;
    final DialogUtils.InputCallback callback;

    InputShowListener(AlertDialog dialog, DialogUtils.Validator validator, EditText text, DialogUtils.InputCallback callback) {
      this.dialog = dialog;
      this.validator = validator;
      this.text = text;
      this.callback = callback;
      this.clearOnFailure = true;
    }

    /**
     * The three handlers differ only in the button constant they pass.
     */
    @Override
    public final void onShow(DialogInterface alert) {
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (validator != null) {
            // The shared validator gets the field and the dialog before each check, because
            // showError and subclasses rely on them.
            validator.inputField = text;
            validator.dialog = dialog;
            if (validator.validate(dialog, AlertDialog.BUTTON_POSITIVE, text.getText() != null ? text.getText().toString() : null)) {
              if (callback != null) {
                callback.onClick(dialog,
                  AlertDialog.BUTTON_POSITIVE,
                  text.getText() != null ? text.getText().toString() : null
                );
              }
              // Dismissed only after the callback; a rejected value skips both.
              dialog.dismiss();
            } else if (clearOnFailure) {
              // The field is emptied and the dialog stays open for another try.
              text.getText().clear();
            }
          } else {
            // Without a validator, every press calls back and dismisses.
            if (callback != null) {
              callback.onClick(dialog,
                AlertDialog.BUTTON_POSITIVE,
                text.getText() != null ? text.getText().toString() : null
              );
            }
            dialog.dismiss();
          }
        }
      });
      // Same flow as the positive button, with BUTTON_NEGATIVE passed to the validator and the
      // callback.
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (validator != null) {
            validator.inputField = text;
            validator.dialog = dialog;
            if (validator.validate(dialog, AlertDialog.BUTTON_NEGATIVE, text.getText() != null ? text.getText().toString() : null)) {
              if (callback != null) {
                callback.onClick(dialog,
                  AlertDialog.BUTTON_NEGATIVE,
                  text.getText() != null ? text.getText().toString() : null
                );
              }
              dialog.dismiss();
            } else if (clearOnFailure) {
              text.getText().clear();
            }
          } else {
            if (callback != null) {
              callback.onClick(dialog,
                AlertDialog.BUTTON_NEGATIVE,
                text.getText() != null ? text.getText().toString() : null
              );
            }
            dialog.dismiss();
          }
        }
      });
      // Same flow again, with BUTTON_NEUTRAL.
      dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (validator != null) {
            validator.inputField = text;
            validator.dialog = dialog;
            if (validator.validate(dialog, AlertDialog.BUTTON_NEUTRAL, text.getText() != null ? text.getText().toString() : null)) {
              if (callback != null) {
                callback.onClick(dialog,
                  AlertDialog.BUTTON_NEUTRAL,
                  text.getText() != null ? text.getText().toString() : null
                );
              }
              dialog.dismiss();
            } else if (clearOnFailure) {
              text.getText().clear();
            }
          } else {
            if (callback != null) {
              callback.onClick(dialog,
                AlertDialog.BUTTON_NEUTRAL,
                text.getText() != null ? text.getText().toString() : null
              );
            }
            dialog.dismiss();
          }
        }
      });
    }
  }
