package fennevio.apps.security.firewall.ui;

import android.app.ProgressDialog;

import tiny.lib.misc.text.UiRunnable;

final class EntrySetupActivity$4 extends UiRunnable {
    final EntrySetupActivity val$activity;
    final ProgressDialog val$dialog;

    EntrySetupActivity$4(EntrySetupActivity activity, ProgressDialog dialog) {
        val$activity = activity;
        val$dialog = dialog;
    }

    @Override
    public final void run() {
        // Dialog dismissal and finishing must run on the UI thread, whichever thread the sweep
        // ends on.
        val$activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    val$dialog.dismiss();
                    new Runnable() {
                        @Override
                        public final void run() {
                            val$activity.finish();
                        }
                    }.run();
                    // Cleared after finish so no further save can start while the screen closes.
                    val$activity.saving = false;
                } catch (final Exception e) {
                }
            }
        });
    }

}
