package fennevio.apps.security.firewall.ui;

import android.os.Bundle;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.ui.fragments.EntryActionsFragment;
import fennevio.apps.security.firewall.ui.fragments.EntrySettingsFragment;

import tiny.lib.misc.ExFactory;

final class EntrySetupActivity$3 implements Runnable {
    final EntrySetupActivity this$0;
    final Bundle val$extras;

    EntrySetupActivity$3(EntrySetupActivity activity, Bundle bundle) {
        this$0 = activity;
        val$extras = bundle;
    }

    @Override
    public final void run() {
        // Creates an empty entry if no branch produced one, so the fragments always get an entry.
        if (this$0.entry == null) {
            this$0.entry = new Entry();
        }

        this$0.extras.put("EXTRA_ENTRY", this$0.entry);

        // Both fragments share the same extras; the first page is the contact page, the second the
        // actions page.
        this$0.pagerAdapter.addFragmentWithTitleRes(new EntrySettingsFragment(val$extras), R.string.headerContact);
        this$0.pagerAdapter.addFragmentWithTitleRes(new EntryActionsFragment(val$extras), R.string.headerActions);

        // The adapter is attached 500 ms later, on a separate runnable.
        ExFactory.postDelayed(new EntrySetupActivity$3$1(this), 500L);
    }
}
