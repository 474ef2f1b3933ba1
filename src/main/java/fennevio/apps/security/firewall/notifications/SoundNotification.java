/*
 * Plays a ringtone as a keyed notification: onCreate resolves the stored sound URI into a
 * Ringtone, onExecute starts it unless it is already playing, and onCancel stops it.
 */
package fennevio.apps.security.firewall.notifications;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import tiny.lib.bundle.annotation.BundleKey;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.log.TinyLog;

public final class SoundNotification extends KeyedNotification 
{
    @BundleKey
    private String mSoundUri;

    private Ringtone ringtone;

    public SoundNotification(int id, String soundUri, int entryType) {
        super(id, entryType);
        mSoundUri = soundUri;
    }

    public SoundNotification() {

    }

    @Override
    public int getKey() {
        // Key 2 keeps it apart from VibrationNotification's key 1.
        return 2;
    }

    @Override
    public boolean shouldPersist() {
        return true;
    }

    @Override
    protected void onCancel() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    @Override
    protected void onExecute() {
        try
        {
            if (!ringtone.isPlaying())
            {
                ringtone.play();
            }
        }
        catch (Exception e) {
            // Any failure while playing, including a ringtone left null by onCreate, is logged
            // instead of thrown.
            TinyLog.warnWithArgsAndThrowable("SoundNotification", "execute()", e, new Object[0]);
        }
    }

    @Override
    protected void onCreate() {
        try
        {
            ringtone = RingtoneManager.getRingtone(AppResources.context, Uri.parse(mSoundUri));
        }
        catch (Exception e)
        {
            // A URI that can't be parsed or resolved leaves the ringtone null, which onCancel
            // checks for.
            ringtone = null;
        }
    }
}
