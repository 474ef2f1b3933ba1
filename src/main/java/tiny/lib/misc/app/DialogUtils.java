/*
 * Builds alert, input, password and progress dialogs using the activity held in a weak reference,
 * which setActivity fills and the builders use as their context. Alert builders take up to three
 * string resource ids, which become the positive, negative and neutral buttons in that order.
 * runWithProgress runs a ProgressTask on a background executor while ExFactory posts the show,
 * dismiss and finish steps. The task reports progress through a ProgressHandler, which turns each
 * change into a Handler message applied to the ProgressDialog. attachButtons keeps each dialog's
 * content view in a static map until a button is clicked, and validated password dialogs leave
 * button handling to InputShowListener. CompatAlertDialog intercepts its own listeners so that
 * each show, cancel and dismiss is forwarded at most once per cycle.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.ResourceIds;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.misc.text.StringUtils;

/**
 * Some helper methods for dialog creation/getting builders for that purpose.
 */
public final class DialogUtils {

  /**
   * Weak, so a stored activity can still be collected; getActivity then returns null.
   */
  protected static Reference<Activity> activityRef;
  /**
   * Used only by getStringOrNull to resolve string ids; it is read from AppResources when the
   * class is initialized.
   */
  protected static Context appContext = AppResources.context;
  /**
   * Content views of dialogs built by attachButtons, keyed by dialog. An entry is removed when one
   * of that dialog's buttons is clicked or when its view leaves the window.
   */
  @NonNull
  private static HashMap<DialogInterface, View> viewsByDialog = new HashMap<>();
  /**
   * Cached id of the app_name string; 0 means it has not been found yet.
   */
  private static int appNameResId;

  /**
   * Shows an indeterminate, non-cancelable progress dialog at once (delay 0) while the task runs
   * in the background; an id of 0 leaves the title or message null.
   */
  public static void showProgress(final int titleResId,
                                  final int messageId,
                                  @NonNull final DialogUtils.ProgressTask task) {
    showProgressTimed(titleResId, messageId, true, task, 0L);
  }

  /**
   * Like showProgress, but the caller picks a determinate bar and a delay before the dialog
   * appears; the dialog is never cancelable here.
   */
  public static void showProgressTimed(final int titleResId,
                                       final int messageId,
                                       final boolean indeterminate,
                                       @NonNull final DialogUtils.ProgressTask task,
                                       final long topDelayInMillis) {
    runWithProgress(getStringOrNull(titleResId),
      getStringOrNull(messageId),
      indeterminate,
      task,
      topDelayInMillis,
      false);
  }

  /**
   * Returns at once, and the work runs on a cached executor thread. Events happen in this order:
   * the dialog is created here; the worker posts the show step (at once or after topDelayInMillis)
   * together with callback.onAbort; runTask runs; then a post dismisses the dialog and calls
   * onFinish with the success flag. Cancelling or dismissing the dialog early calls cancelTask
   * once.
   */
  public static void runWithProgress(@Nullable final CharSequence title,
                                     @Nullable final CharSequence message,
                                     boolean indeterminate,
                                     @NonNull final ProgressTask callback,
                                     final long topDelayInMillis,
                                     boolean cancelable) {
    final ProgressDialog dialog = createProgressDialog(title == null ? null : title.toString(),
      message != null ? message.toString() : null, indeterminate, cancelable);
    // Determinate progress needs the horizontal style, because the default spinner shows neither a
    // max nor a value.
    if (!indeterminate) {
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    // Shared by the listeners below and the worker: completed and cancelledFlag decide whether a
    // dismissal counts as a cancellation.
    final ProgressHandler handler = new ProgressHandler(dialog, callback);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialog) {
        // Prevents a second cancelTask call, because a cancel is followed by a dismissal that also
        // reaches the dismiss listener.
        if (handler.cancelledFlag) {
          return;
        }
        handler.cancelledFlag = true;
        callback.cancelTask(handler);
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public final void onDismiss(DialogInterface dialog) {
        // A dismissal after runTask has finished is the normal end, not a cancellation; completed
        // is set before the dismissing post is made.
        if (handler.completed) {
          return;
        }
        if (handler.cancelledFlag) {
          return;
        }
        // Any other dismissal before completion is treated as a cancellation.
        handler.cancelledFlag = true;
        callback.cancelTask(handler);
      }
    });
    ExExecutor.submitCached(new Runnable() {
      @Override
      public final void run() {
        // Recorded first so that cancelTask can interrupt this thread; until this runs, getThread
        // returns null and there is nothing to interrupt.
        handler.worker = Thread.currentThread();
        final Runnable showRunnable = new Runnable() {
          @Override
          public final void run() {
            // Failures while showing, such as a window that is already gone, are swallowed so the
            // task still runs.
            try {
              dialog.show();
            } catch (Exception ex) {
            }
          }
        };
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
            // With no delay, the dialog is shown in the same post that calls onAbort, just before
            // it.
            if (topDelayInMillis <= 0L) {
              showRunnable.run();
            }
            callback.onAbort(handler);
          }
        });
        // Example: with a 500 ms delay and a task that takes 200 ms, the removeCallbacks in the
        // final post drops this pending show, and the dialog never appears.
        if (topDelayInMillis > 0L) {
          ExFactory.postDelayed(showRunnable, topDelayInMillis);
        }
        boolean succeeded = false;
        try {
          // do time-consuming work
          callback.runTask(handler);
          // Reached only if runTask returns normally; any Exception is logged and reported to
          // onFinish as a failure.
          succeeded = true;
        } catch (Exception e) {
          TinyLog.errorWithThrowable("Utils.wrapWithProgress()", e);
        }
        // Set before the dismissal is posted, so the dismiss listener sees it and does not call
        // cancelTask.
        handler.completed = true;
        // An effectively final copy is needed so the inner class can capture it.
        final boolean succeededCopy = succeeded;
        ExFactory.post(new Runnable() {
          @Override
          public final void run() {
            if (topDelayInMillis>0L) {
              // Stops a delayed show that has not fired yet, so the dialog does not appear after
              // the work is done.
              ExFactory.removeCallbacks(showRunnable);
            }
            try {
              // The dialog is dismissed before onFinish runs; errors from a window that is gone
              // are ignored.
              dialog.dismiss();
            } catch (Exception ignored) {
            }
            try {
              // Only a BadTokenException thrown by onFinish is ignored; other exceptions propagate
              // from this post.
              callback.onFinish(handler, succeededCopy);
            } catch (WindowManager.BadTokenException ignored) {
            }
          }
        });
      }
    });
  }

  /**
   * Looks the id up once and caches it; if the lookup yields 0, it is tried again on every call.
   */
  private static int getAppNameResId() {
    if (appNameResId != 0) {
      return appNameResId;
    }
    return appNameResId = ResourceUtils.getResourceId(AppResources.context, "string", "app_name");
  }

  @Nullable
  private static String getStringOrNull(int id) {
    // 0 means no text, so callers pass 0 to leave out a title, message or label.
    if (id == 0) {
      return null;
    }
    return appContext.getString(id);
  }

  /**
   * Returns null if setActivity was never called or the activity has been collected.
   */
  public static Activity getActivity() {
    if (activityRef != null) {
      return activityRef.get();
    }
    return null;
  }

  public static void setActivity(Activity activity) {
    DialogUtils.activityRef = new WeakReference<>(activity);
  }

  @NonNull
  private static AlertDialog createAlertDialog(String title, String message) {
    // Creates a cancelable dialog with no buttons; attachButtons adds the view and buttons
    // afterwards.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(title)
      .setMessage(message)
      .setCancelable(true);
    return builder.create();
  }

  @NonNull
  public static AlertDialog createDialogWithTitleRes(int messageId,
                                                     @Nullable DialogInterface.OnClickListener listener,
                                                     int... buttonIds) {
    // The title is the app name string, and the dialog is cancelable.
    return createDialogRes(getAppNameResId(), messageId, true, listener, buttonIds);
  }

  @NonNull
  public static AlertDialog createDialogWithMessage(String message, int... buttonIds) {
    // The title is null if app_name cannot be resolved to a nonzero id.
    String title = getStringOrNull(getAppNameResId());
    return createDialog(title, message, true, null, buttonIds);
  }

  @NonNull
  public static AlertDialog createDialogWithTitleAndMessage(int titleId,
                                                            int messageId,
                                                            @Nullable DialogInterface.OnClickListener listener,
                                                            int... buttonIds) {
    String title = getStringOrNull(titleId);
    String message = getStringOrNull(messageId);
    return createDialog(title, message, true, listener, buttonIds);
  }

  @NonNull
  private static AlertDialog.Builder buildDialogBuilder(String title,
                                                        String message,
                                                        boolean isCancelable,
                                                        @Nullable DialogInterface.OnClickListener listener,
                                                        @NonNull int... buttonIds) {
    // Each button id is a string resource used as that button's label.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
      .setTitle(title)
      .setMessage(message)
      .setCancelable(isCancelable);
    // Ids map by position: first to positive, second to negative, third to neutral, and any
    // further ids are ignored. Example: two ids give a positive and a negative button, both
    // calling listener, with which set to BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2).
    if (buttonIds.length > 0) {
      builder.setPositiveButton(buttonIds[0], listener);
    }
    if (buttonIds.length > 1) {
      builder.setNegativeButton(buttonIds[1], listener);
    }
    if (buttonIds.length > 2) {
      builder.setNeutralButton(buttonIds[2], listener);
    }
    return builder;
  }

  @NonNull
  public static AlertDialog createDialog(String title,
                                         String message,
                                         boolean isCancelable,
                                         @Nullable DialogInterface.OnClickListener listener,
                                         @NonNull int... buttonIds) {
    return buildDialogBuilder(title, message, isCancelable, listener, buttonIds).create();
  }

  @NonNull
  public static AlertDialog createViewDialog(View view, int... buttonIds) {
    // Title and message are both null because getStringOrNull(0) returns null; no button callback
    // is set, so clicks only clear the stored view.
    return createDialogWithView(getStringOrNull(0), getStringOrNull(0), view, null, buttonIds);
  }

  /**
   * Sets view as the content and adds up to three buttons, all sharing one listener; that listener
   * passes the callback the button constant and the content view stored for this dialog.
   */
  @NonNull
  public static AlertDialog attachButtons(@NonNull final AlertDialog dialog,
                                          final View view,
                                          @Nullable final ButtonCallback callback,
                                          @NonNull int... buttonIds) {
    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(@NonNull DialogInterface dialog, int which) {
        // After the first click the entry is gone, so later clicks on the same dialog pass a null
        // view until it is shown again.
        View view = viewsByDialog.get(dialog);
        viewsByDialog.remove(dialog);
        if (callback != null) {
          callback.onButtonClick(dialog, which, view);
        }
      }
    };
    dialog.setView(view);
    if (buttonIds.length > 0) {
      // Labels go through getStringOrNull, so an id of 0 gives a null label.
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, getStringOrNull(buttonIds[0]), listener);
    }
    if (buttonIds.length > 1) {
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getStringOrNull(buttonIds[1]), listener);
    }
    if (buttonIds.length > 2) {
      dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getStringOrNull(buttonIds[2]), listener);
    }
    // the content view is handed to the callback when a button is clicked
    viewsByDialog.put(dialog, view);
    // Detaching the view removes its entry, so the static map does not keep holding a dialog whose
    // view has left the window.
    if (view != null) {
      view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
          viewsByDialog.put(dialog, v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
          viewsByDialog.remove(dialog);
        }
      });
    }
    return dialog;
  }

  @NonNull
  private static AlertDialog createDialogWithView(String title,
                                          String message,
                                          View view,
                                          @Nullable ButtonCallback callback,
                                          int... buttonIds) {
    // Builds a titled alert with no buttons, then lets attachButtons add the view and the buttons.
    return attachButtons(createAlertDialog(title, message), view, callback, buttonIds);
  }

  @NonNull
  public static AlertDialog createDialogRes(int titleId, int messageId, boolean isCancelable,
                                            @Nullable DialogInterface.OnClickListener listener, int... buttonIds) {
    return createDialog(getStringOrNull(titleId), getStringOrNull(messageId),
      isCancelable, listener, buttonIds);
  }

  /**
   * Wraps a single EditText in a centered layout; on any button press, InputClickListener hands
   * the callback the field's current text.
   */
  @NonNull
  public static AlertDialog createInputDialog(int titleId,
                                              int messageId,
                                              String text,
                                              InputCallback callback,
                                              int... buttonIds) {
    String title = getStringOrNull(titleId);
    String message = getStringOrNull(messageId);
    String hint = getStringOrNull(0);
    Activity activity = getActivity();
    LinearLayout layout = new LinearLayout(activity);
    layout.setPadding(7, 7, 7, 7);
    layout.setGravity(Gravity.CENTER);
    EditText input = new EditText(activity);
    input.setInputType(64);
    layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT));
    // Prefills the field only when text is not empty according to StringUtils.
    if (!StringUtils.isEmpty((CharSequence) text)) {
      input.setText(text);
    }
    if (!StringUtils.isEmpty((CharSequence) hint)) {
      input.setHint(hint);
    }
    return createDialogWithView(title, message, layout, new InputClickListener(callback, input), buttonIds);
  }

  /**
   * Like createInputDialog, but the text is masked and not prefilled; the callback reads the field
   * directly instead of going through InputClickListener.
   */
  @NonNull
  public static AlertDialog createPasswordDialog(@Nullable String title,
                                                 @Nullable String message,
                                                 @Nullable final InputCallback callback,
                                                 int... buttonIds) {
    Activity activity = getActivity();
    LinearLayout layout = new LinearLayout(activity);
    layout.setPadding(7, 7, 7, 7);
    layout.setGravity(Gravity.CENTER);
    final EditText input = new EditText(activity);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    if (!StringUtils.isEmpty((CharSequence) null)) {
      input.setText(null);
    }
    layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT));
    AlertDialog dialog = createDialogWithView(title, message, layout, new ButtonCallback() {
      @Override
      public final void onButtonClick(@NonNull DialogInterface d, int which, View view) {
        if (callback != null) {
          callback.onClick(d, which, input.getText() != null ? input.getText().toString() : null);
        }
      }
    }, buttonIds);
    // Asks for the soft keyboard to be shown whenever the window has focus, so the user can type
    // at once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    return dialog;
  }

  @NonNull
  public static AlertDialog createListDialog(String[] items, @Nullable DialogInterface.OnClickListener listener) {
    // Each tap calls listener with which set to the index of the tapped item.
    return new AlertDialog.Builder(getActivity()).setTitle(null).setItems(items, listener).create();
  }

  @NonNull
  private static ProgressDialog createProgressDialog(String title,
                                                     String message,
                                                     boolean indeterminate,
                                                     boolean cancelable) {
    // Built against the held activity; the indeterminate value set here is only the starting mode,
    // and ProgressController.setIndeterminate can change it later.
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setCancelable(cancelable);
    dialog.setIndeterminate(indeterminate);
    return dialog;
  }

  @NonNull
  public static ProgressDialog createIndeterminateProgressDialog(int titleId, int messageId) {
    // Indeterminate and not cancelable; the caller shows and dismisses it.
    return createProgressDialog(getStringOrNull(titleId), getStringOrNull(messageId), true, false);
  }

  /**
   * The buttons come from createDialog with no listener; the real handling is installed by
   * InputShowListener once the dialog is shown. The views are built from the dialog's own context,
   * not from the held activity.
   */
  @NonNull
  public static AlertDialog createValidatedPasswordDialog(@Nullable String title,
                                                          @Nullable String message,
                                                          Validator validator,
                                                          @Nullable InputCallback callback,
                                                          int... buttonIds) {
    AlertDialog dialog = createDialog(title, message, true, null, buttonIds);
    LinearLayout layout = new LinearLayout(dialog.getContext());
    layout.setPadding(7, 7, 7, 7);
    layout.setGravity(Gravity.CENTER);
    layout.setOrientation(LinearLayout.VERTICAL);
    EditText input = new EditText(dialog.getContext());
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT));
    if (!StringUtils.isEmpty((CharSequence) null)) {
      input.setText(null);
    }
    if (!StringUtils.isEmpty((CharSequence) null)) {
      input.setHint(null);
    }
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    dialog.setView(layout);
    // buttons are wired after showing so that a failed validation keeps the dialog open
    dialog.setOnShowListener(new InputShowListener(dialog, validator, input, callback));
    return dialog;
  }

  /**
   * view is the content view that attachButtons stored for the dialog, or null when no entry
   * remains.
   */
  public interface ButtonCallback {
    void onButtonClick(@NonNull DialogInterface d, int which, View view);
  }

  /**
   * showError depends on inputField, which InputShowListener or CompositeValidator sets just
   * before calling validate.
   */
  public static abstract class Validator {

    protected EditText inputField;
    AlertDialog dialog;

    public final void showError(CharSequence message) {
      inputField.setError(message);
      inputField.requestFocus();
    }

    /**
     * Return true to accept. which is the button pressed, and value is the field's current text or
     * null.
     */
    protected abstract boolean validate(DialogInterface dialog, int which, String value);
  }

  /**
   * Runs its validators in order and stops at the first one that rejects; before each call, it
   * copies its own inputField and dialog into that validator.
   */
  public static final class CompositeValidator extends Validator {

    List<Validator> validators;
    /**
     * 0 means every button is checked; otherwise only the button whose which equals mode is
     * checked.
     */
    private int mode;

    /**
     * Gets a validator, which applies others.
     *
     * @param validators Validators to apply in order.
     * @return A composite validator.
     */

    @NonNull
    public static Validator of(@Nullable Validator... validators) {
      CompositeValidator validator = new CompositeValidator();
      // When validators are given, only BUTTON_POSITIVE is checked. With none, mode stays 0 and
      // validators stays null, so validate accepts everything.
      if (validators.length > 0) {
        validator.validators = Arrays.asList(validators);
        validator.mode = DialogInterface.BUTTON_POSITIVE;
      }
      return validator;
    }

    @Override
    protected final boolean validate(DialogInterface dialog, int which, String v) {
      // Example: mode is BUTTON_POSITIVE (-1) and the negative button (-2) is pressed, so the
      // method returns true without running any validator.
      if (mode != 0 && mode != which) {
        return true;
      }
      if (validators == null) {
        return true;
      }
      boolean isValid = true;
      // The loop exits as soon as one validator returns false, so later ones do not run.
      for (int i = 0, size = validators.size(); isValid && i < size; ++i) {
        Validator validator = validators.get(i);
        validator.inputField = inputField;
        validator.dialog = this.dialog;
        isValid = validator.validate(dialog, which, v);
      }
      return isValid;
    }
  }

  /**
   * Registers itself as the platform's cancel, dismiss and show listener and keeps the listeners
   * callers set in its own fields. Each event is forwarded at most once until the next show resets
   * the flags.
   */
  public static class CompatAlertDialog extends AlertDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    public static int themeStyle;
    public static int themeVariant;
    /**
     * Resolved by name through ResourceIds and used as the theme below API 11.
     */
    public static int alertThemeId = ResourceIds.getResourceId("com.android.internal.R.style.Theme_Dialog_Alert");
    private OnCancelListener cancelListener;
    private OnDismissListener dismissListener;
    private boolean dismissed;
    private boolean shown;
    private boolean cancelled;
    private boolean showing;
    private OnShowListener showListener;
    private View contentView;

    static {
      // Picks the device-default themes from API 14, Holo from API 11, and the internal alert
      // theme looked up by name before that.
      if (Build.VERSION.SDK_INT >= 14) {
        themeStyle = THEME_DEVICE_DEFAULT_DARK;
        themeVariant = THEME_DEVICE_DEFAULT_LIGHT;
      } else if (Build.VERSION.SDK_INT >= 11) {
        themeStyle = THEME_HOLO_DARK;
        themeVariant = THEME_HOLO_LIGHT;
      } else {
        // Both values stay 0 if reading the looked-up id throws.
        themeVariant = themeStyle = 0;
        try {
          themeVariant = themeStyle = alertThemeId;
        } catch (Exception e) {
          TinyLog.errorWithThrowable("Can't resolve android internal ids", e);
        }
      }
    }

    public CompatAlertDialog(Context context) {
      this(context, (byte) 0);
    }

    public CompatAlertDialog(Context context, byte v) {
      // The theme comes from themeStyle at construction, so changing the static fields only
      // affects dialogs built afterwards.
      super(resolveContext(context), themeStyle);
      context = resolveContext(context);
      // Registered on super so that every event reaches this class first; the setter overrides
      // below only store the caller's listeners.
      super.setOnCancelListener(this);
      super.setOnDismissListener(this);
      super.setOnShowListener(this);
      // The owner is set only when an activity was resolved.
      if (context instanceof Activity) {
        setOwnerActivity((Activity) context);
      }
    }

    /**
     * An Activity is returned as is. Otherwise the activity held by DialogUtils is used; if there
     * is none, ActivityStack's current activity is used.
     */
    @Nullable
    private static Context resolveContext(Context context) {
      if (context instanceof Activity) {
        return context;
      }
      Activity held = DialogUtils.getActivity();
      if (held != null) {
        return held;
      }
      return ActivityStack.currentActivity();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
      this.cancelListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
      this.dismissListener = listener;
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
      this.showListener = listener;
    }

    @Override
    public void show() {
      if (!shown) {
        shown = true;
        Context ctx = getContext();
      }
      super.show();
    }

    @Override
    public void setView(View view) {
      this.contentView = view;
      super.setView(view);
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
      this.contentView = view;
      super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }

    /**
     * Uses this as the button listener, and its onClick does nothing, so the button has no action
     * of its own.
     */
    public void setButtonLabel(int which, CharSequence label) {
      setButton(which, label, this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
      // An onShow that arrives while already showing is not forwarded. Resetting dismissed and
      // cancelled lets the next dismissal and cancel be forwarded.
      if (showing) {
        return;
      }
      showing = true;
      dismissed = false;
      cancelled = false;
      if (showListener != null) {
        showListener.onShow(dialog);
      }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      // Forwarded once per show; clearing showing lets the next show be forwarded.
      if (dismissed) {
        return;
      }
      dismissed = true;
      showing = false;
      if (dismissListener != null) {
        dismissListener.onDismiss(dialog);
      }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      // Forwarded once per show, like onDismiss. dismissed is left untouched, so the dismissal
      // that follows a cancel is still forwarded.
      if (cancelled) {
        return;
      }
      cancelled = true;
      showing = false;
      if (cancelListener != null) {
        cancelListener.onCancel(dialog);
      }
    }
  }

  /**
   * runTask runs on the worker thread, while onAbort and onFinish run in posts made through
   * ExFactory. cancelTask is called once when the dialog is cancelled or dismissed before the work
   * completes.
   */
  public static abstract class ProgressTask {

    public abstract void runTask(ProgressController controller);

    public void onBegin(ProgressController controller) {
    }

    public void onAbort(ProgressController controller) {
    }

    public void onFinish(ProgressController controller, boolean success) {
      onBegin(controller);
    }

    /**
     * By default this only interrupts the worker, so runTask stops only if it checks the interrupt
     * status or reacts to InterruptedException.
     */
    public void cancelTask(@NonNull ProgressController progressController) {
      if (progressController.getThread() != null) {
        progressController.getThread().interrupt();
      }
    }
  }

  /**
   * Its methods can be called from the worker thread, because ProgressHandler queues each change
   * as a Handler message instead of touching the dialog directly.
   */
  public interface ProgressController {

    void setMax(int progress);

    void setProgress(int progress);

    void incrementProgress();

    void setIndeterminate(boolean indeterminate);

    void setMessage(String message);

    Thread getThread();

  }

  public interface InputCallback {
    void onClick(@NonNull DialogInterface dialog, int which, @Nullable String result);
  }

  /**
   * Each setter sends a message whose what code selects the dialog change in applyMessage: 1 max,
   * 2 progress, 3 indeterminate, 4 message, 8 increment.
   */
  static final class ProgressHandler implements DialogInterface.OnClickListener, Handler.Callback, ProgressController {
    Handler handler;
    /**
     * volatile because the worker thread writes it while cancelTask reads it from another thread.
     */
    volatile Thread worker;
    private ProgressTask callback;
    private ProgressDialog progressDialog;
    private boolean completed;
    private boolean cancelledFlag;

    public ProgressHandler(ProgressDialog dialog, ProgressTask task) {
      this.progressDialog = dialog;
      handler = ExExecutor.createHandler(this);
      callback = task;
    }

    @Override
    public final void setMax(int max) {
      handler.sendMessage(handler.obtainMessage(1, max, 0));
    }

    @Override
    public final void setProgress(int progress) {
      handler.sendMessage(handler.obtainMessage(2, progress, 0));
    }

    @Override
    public final void incrementProgress() {
      // Sends a step of 1 in arg1.
      handler.sendMessage(handler.obtainMessage(8, 1, 0));
    }

    @Override
    public final void setIndeterminate(boolean indeterminate) {
      // The boolean travels in arg1, as 1 for true and 0 for false.
      handler.sendMessage(handler.obtainMessage(3, indeterminate ? 1 : 0, 0));
    }

    @Override
    public final void setMessage(String message) {
      // The text travels in obj; arg1 is not used for this code.
      handler.sendMessage(handler.obtainMessage(4, message));
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public final Thread getThread() {
      return worker;
    }

    // applies a queued progress update to the dialog; failures are ignored
    private boolean applyMessage(int what, int progress, Object obj) {
      // arg1 carries the number for each code. Example: setMax(100) arrives as what 1 with arg1
      // 100 and calls progressDialog.setMax(100).
      switch (what) {
        case 1:
          try {
            progressDialog.setMax(progress);
          } catch (Exception ignored) {
          }
          break;
        case 2:
          try {
            progressDialog.setProgress(progress);
          } catch (Exception ignored) {
          }
          break;
        case 3:
          try {
            if (progress != 0) {
              progressDialog.setIndeterminate(true);
            } else {
              progressDialog.setIndeterminate(false);
            }
          } catch (Exception ignored) {
          }
          break;
        case 4:
          try {
            progressDialog.setMessage(((String) obj));
          } catch (Exception ignored) {
          }
          break;
        case 5:
          try {
            progressDialog.show();
          } catch (Exception ignored) {
          }
          break;
        case 6:
          try {
            progressDialog.dismiss();
          } catch (Exception ignored) {
          }
          break;
        case 7:
          try {
            // A nonzero arg1 means cancelable.
            progressDialog.setCancelable(progress != 0);
          } catch (Exception ignored) {
          }
          break;
        case 8:
          try {
            progressDialog.incrementProgressBy(progress);
          } catch (Exception ignored) {
          }
          break;
        case 9:
          try {
            // arg1 is the button constant and obj the label; a click goes to this class's empty
            // onClick.
            progressDialog.setButton(progress, ((CharSequence) obj), this);
          } catch (Exception ignored) {
          }
          break;
      }
      // Returning true marks every message as handled, so the Handler's own handleMessage is never
      // called.
      return true;
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
      return applyMessage(message.what, message.arg1, message.obj);
    }
  }
}
