package fennevio.apps.security.firewall.ui;

import android.view.View;

final class EntrySetupActivity$3$1 implements Runnable {
    final EntrySetupActivity$3 this$1;

    EntrySetupActivity$3$1(EntrySetupActivity$3 outer) {
        this$1 = outer;
    }

    @Override
    public final void run() {
        // Attaching the adapter only now shows the pages; the loading view hides at the same time.
        this$1.this$0.viewPager.setAdapter(this$1.this$0.pagerAdapter);
        // Lets the activity track page changes, which the save check and keyboard hiding depend
        // on.
        this$1.this$0.pagerAdapter.pageChangeListener = this$1.this$0;
        this$1.this$0.viewPager.requestLayout();
        this$1.this$0.loadingView.setVisibility(View.GONE);
    }
}
