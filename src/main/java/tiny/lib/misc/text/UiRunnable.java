/*
 * Abstract Runnable that lets subclasses post, delay or cancel tasks through ExFactory's post,
 * postDelayed and removeCallbacks.
 */
package tiny.lib.misc.text;

import tiny.lib.misc.ExFactory;

public abstract class UiRunnable implements Runnable {

    protected void onUiThread(final Runnable sink) {
        ExFactory.post(sink);
    }

    protected void onUiThreadDelayed(final Runnable sink, long delayMillis) {
        ExFactory.postDelayed(sink, delayMillis);
    }

    protected void removeOnUiThread(final Runnable sink) {
        ExFactory.removeCallbacks(sink);
    }
}
