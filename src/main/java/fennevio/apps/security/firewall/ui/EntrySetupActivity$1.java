package fennevio.apps.security.firewall.ui;

import android.view.View;

import fennevio.apps.security.firewall.db.objects.Entry;

final class EntrySetupActivity$1 implements View.OnClickListener {
    final EntrySetupActivity this$0;

    EntrySetupActivity$1(EntrySetupActivity activity) {
        this$0 = activity;
    }

    @Override
    public final void onClick(View view) {
        // Creates an empty entry if none exists, so saveEntry never works on null.
        if (this$0.entry == null) {
            this$0.entry = new Entry();
        }

        this$0.saveEntry();
    }
}
