/*
 * Vibrates with a stored pattern string as a keyed notification: onCreate parses the pattern into
 * a VibrationSpec and onExecute plays it.
 */
package fennevio.apps.security.firewall.notifications;

import tiny.lib.bundle.annotation.BundleKey;
import tiny.lib.misc.vibration.VibrationSpec;

public final class VibrationNotification extends KeyedNotification 
{
    @BundleKey
    private String mPattern;

    private VibrationSpec vibration;

    public VibrationNotification(int id, String pattern, int entryType) {
        super(id, entryType);
        mPattern = pattern;
    }

    public VibrationNotification() {

    }

    @Override
    public int getKey() {
        return 1;
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected void onExecute() {
        // The spec stays null until onCreate runs, so executing earlier does nothing.
        if (vibration != null) {
	        VibrationSpec.vibrate(vibration);
        }
    }

    @Override
    protected void onCreate() {
        vibration = new VibrationSpec(mPattern);
    }
}
