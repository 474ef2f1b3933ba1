package fennevio.apps.security.firewall.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.time.Duration;
import java.util.ArrayList;

import fennevio.apps.security.firewall.DeviceHost;
import fennevio.apps.security.firewall.R;

/** What the screen tests share: a fresh app database, the looper, and a user's taps. */
final class Screens {

    private Screens() {
    }

    /** The app's own database afresh and the device (its providers and radio). */
    static void freshDevice() throws Exception {
        DeviceHost.freshDatabase();
        DeviceHost.start();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Background work (executor threads) with the main looper turning. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    /** A meta preference takes its clicks on its first child. */
    static void tap(View root, int pref) {
        ((ViewGroup) root.findViewById(pref)).getChildAt(0).performClick();
        idle(100);
    }

    static CompoundButton switchOf(View root, int pref) {
        return (CompoundButton) root.findViewById(pref).findViewById(R.id.meta_settings_button);
    }

    static View dialogView() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The clickable parent of the text shown on screen (a toolbar icon's label, a button). */
    static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
