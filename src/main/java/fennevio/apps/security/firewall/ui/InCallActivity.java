/*
 * Shows a full-screen incoming-call screen over the lock screen, where the user allows the call by
 * drawing a pattern or rejects or ignores it with buttons. startCall posts work through ExFactory
 * that takes a wake lock, stores the entry and phone event in static fields and launches the
 * activity. onCreate reads those statics, starts a looping ringtone and a repeating vibration, and
 * wires the overlay. Each choice sets callHandled, updates the event's action and finishes, and
 * both finish and onDestroy run releaseResources. Other code reads the choice through
 * clearSelection and closes the screen through finishCall.
 */
package fennevio.apps.security.firewall.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.phone.PhoneLogger;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.widget.PatternOverlayView;

import java.io.IOException;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.vibration.VibrationSpec;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.QueuedHandler;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.call.CallAction;
import tiny.lib.phone.call.PhoneEvent;
import tiny.lib.phone.message.EventSide;
import tiny.lib.ui.widget.LockPatternView;
import tiny.lib.ui.widget.PatternCodec;

@ExMapping(path = "R.layout.in_call_activity")
public class InCallActivity extends BaseFragmentActivity implements LockPatternView.OnPatternListener {
    /**
     * Set to true once the user picks allow, reject or ignore. startCall resets it to false,
     * onCreate resets it again, and other code reads it through clearSelection.
     */
    private static boolean callHandled;
    /**
     * Event of the call being shown, which receives the user's choice as its action. It is static
     * because the launching intent carries no extras, so onCreate takes the call from here.
     */
    private static PhoneEvent callHandler;

    /**
     * The live screen, which lets the static finishCall reach it. finishCall clears it, and
     * onDestroy clears it only while it still points to the activity being destroyed.
     */
    private static InCallActivity instance;
    /**
     * Wake lock taken for each call by startCall. The previous lock is released before a new one
     * replaces it.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * This activity's own reference to the call's wake lock, so onPause and releaseResources
     * release the lock taken for this call even after a later startCall has replaced the static
     * field.
     */
    private PowerManager.WakeLock screenWakeLock;
    private PatternOverlayView callScreen;
    /**
     * Entry matched for the call. onPatternDetected reads the stored pattern from here rather than
     * from the local variable captured in onCreate.
     */
    private static Entry currentEntry;
    /**
     * Handler that runs the repeating vibration. Quitting it in releaseResources ends the loop.
     */
    private QueuedHandler handler2;
    private MediaPlayer ringtonePlayer;

    /**
     * The finish is posted, so it runs after work that is already queued. It does nothing while no
     * screen has set instance.
     */
    public static synchronized void finishCall() {
        ExFactory.post(new Runnable() {

            @Override
            public final void run() {
                if (instance != null) {
                    instance.finish();
                    instance = null;
                }
            }
        });
    }

    /**
     * Order matters: the statics are set before startActivity so onCreate sees this call's entry
     * and event. NEW_TASK is needed to start an activity from a non-activity context, and
     * CLEAR_TASK clears the task, removing any screen left from an earlier call.
     */
    public static synchronized void startCall(final Context context, final Entry entry, final PhoneEvent event) {
        ExFactory.post(new Runnable() {
            @Override
            public final void run() {
                if (wakeLock != null) {
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                    }
                }
                // Below API 17 a full wake lock with ACQUIRE_CAUSES_WAKEUP lights the screen. From
                // 17 on a partial lock is taken instead, and the window flags set in onCreate turn
                // the screen on.
                int flags = Build.VERSION.SDK_INT < 17 ? PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP : PowerManager.PARTIAL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP;
                wakeLock = ((PowerManager) AppResources.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(flags,
                        "InCallActivity");
                wakeLock.acquire();
                // A new call has no choice yet, even if it ends before the screen is created.
                callHandled = false;
                currentEntry = entry;
                callHandler = event;
                Intent intent = MarketLauncher.createIntent(InCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Returns whether a choice has been made for the current call on this screen. It stays false
     * until one of the choice handlers runs.
     */
    public static boolean clearSelection() {
        return callHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Entry entry;
        PhoneEvent event;

        // Cleared here as well, so a recreated screen also starts with no choice.
        callHandled = false;
        entry = currentEntry;
        event = callHandler;
        screenWakeLock = wakeLock;
        // These flags let the window show over the keyguard, dismiss it, turn the screen on and
        // keep it on while the call rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        instance = this;
        // If startCall has not stored both an entry and an event, the screen closes at once.
        // finish still runs releaseResources, and each of its steps catches the failure caused by
        // the unset fields.
        if (entry == null || event == null) {
            finish();
            return;
        }
        // Plays the entry's configured ringtone in a loop on the ring stream. An IOException is
        // only logged, so the screen still appears without sound.
        try {
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.setDataSource(this, Uri.parse(entry.getConfig().getProperties().patternSoundRingtone.get()));
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.prepare();
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
            ringtonePlayer.setLooping(true);
        } catch (IOException ex) {
            TinyLog.errorWithThrowable("Error", ex);
        }
        callScreen = PatternOverlayView.show(this);
        callScreen.setBackgroundColor(entry.color1);
        callScreen.setOnPatternListener(this);
        // -1 is 0xFFFFFFFF, opaque white, as an ARGB int.
        callScreen.getLockView().setColors(-1, -1, -1, 0xFF993300);
        callScreen.getIgnoreButton().show();
        callScreen.getRejectButton().show();
        // Reject and ignore both mark the call handled, set the action, mark the event as
        // incoming, log it without the flag and close the screen. They differ only in the action.
        callScreen.getRejectButton().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InCallActivity.callHandled = true;
                event.updateAction(CallAction.Hangup);
                event.side = EventSide.Incoming;
                PhoneLogger.LoggerHolder.getInstance().logEvent(entry, event, false);
                finish();
            }
        });
        callScreen.getIgnoreButton().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View e) {
                InCallActivity.callHandled = true;
                event.updateAction(CallAction.Ignore);
                event.side = EventSide.Incoming;
                PhoneLogger.LoggerHolder.getInstance().logEvent(entry, event, false);
                finish();
            }
        });
        // The vibration spec is parsed from the string configured on the entry.
        String toneSort = entry.getConfig().getProperties().patternVibrationPattern.get();
        final VibrationSpec vibration = new VibrationSpec(toneSort);
        handler2 = ExExecutor.createHandler();
        // Vibrates, then reposts itself after one full pattern plus a second. For example, vibrate
        // 500 ms, pause 500 ms and 2 repeats give (500+500)*2+1000 = 3000 ms until the next run.
        // The loop ends only when releaseResources quits handler2.
        handler2.post(new Runnable()
        {
            @Override
            public final void run() {
                VibrationSpec.vibrate(vibration);
                InCallActivity.this.handler2.postDelayed(this, ((vibration.vibrateTime + vibration.pauseTime)
                        * vibration.repeats) + 1000);
            }
        });
    }

    /**
     * Releases sound, vibration, overlay and wake lock before the activity leaves, so they stop
     * now rather than at onDestroy.
     */
    @Override
    public void finish() {
        releaseResources();
        super.finish();
    }

    @Override
    public void onDestroy() {
        // releaseResources runs a second time here. Each step catches its own exception, so
        // running it again on released objects does not throw.
        releaseResources();
        // Only clear the static while it still refers to this activity, so a newer screen stays
        // reachable from finishCall.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The wake lock taken for this screen is released when the screen leaves the foreground. The
     * static field is replaced by the next startCall.
     */
    @Override
    public void onPause() {
        try {
            screenWakeLock.release();
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Each step has its own try, so one failure, or a field left null when onCreate returned
     * early, does not skip the remaining steps.
     */
    private void releaseResources() {
        try {
            ExExecutor.quitHandler(handler2);
        } catch (Exception e) {
        }
        try {
            ringtonePlayer.stop();
        } catch (Exception e) {
        }
        try {
            ringtonePlayer.release();
        } catch (Exception e) {
        }
        try {
            callScreen.dismiss();
        } catch (Exception e) {
        }
        try {
            screenWakeLock.release();
        } catch (Exception e) {
        }
    }

    /**
     * With no stored pattern on the entry, any drawn pattern is accepted. Otherwise the drawn
     * cells are encoded by PatternCodec and compared with the stored string. A match shows correct
     * and, 600 ms later, allows the call, silences the ringer for 3 seconds and finishes. A
     * mismatch shows wrong and blocks input for 1 second.
     */
    @Override
    public final void onPatternDetected(List<LockPatternView.Cell> patternAsList) {
        if (StringUtils.isEmpty(currentEntry.getConfig().getProperties().patternValue.get())) {
            callScreen.getLockView().setDisplayMode(LockPatternView.DisplayMode.Correct);
            ExFactory.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The ringer mode is saved, set to silent and restored 3000 ms later. The
                    // restore is posted on its own, so it still runs after this activity has
                    // finished.
                    callHandled = true;
                    callHandler.updateAction(CallAction.Allow);
                    final AudioManager audioManager = (AudioManager) AppResources.context
                            .getSystemService(Context.AUDIO_SERVICE);
                    int current = audioManager.getRingerMode();
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    final int finalCurrent = current;
                    ExFactory.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            audioManager.setRingerMode(finalCurrent);
                        }
                    }, 3000L);
                    finish();
                }
            }, 600L);
            return;
        } else {
            if (PatternCodec.patternToString(patternAsList).equals(
                    currentEntry.getConfig().getProperties().patternValue.get())) {
                callScreen.getLockView().setDisplayMode(LockPatternView.DisplayMode.Correct);
                ExFactory.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        callHandled = true;
                        callHandler.updateAction(CallAction.Allow);
                        final AudioManager audioManager = (AudioManager) AppResources.context
                                .getSystemService(Context.AUDIO_SERVICE);
                        int current = audioManager.getRingerMode();
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        final int finalCurrent = current;
                        ExFactory.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                audioManager.setRingerMode(finalCurrent);
                            }
                        }, 3000L);
                        finish();
                    }
                }, 600L);
                return;
            }
        }
        // Input stays disabled while the wrong pattern is shown. After 1000 ms it is enabled again
        // and the pattern is cleared so the user can retry.
        callScreen.getLockView().setDisplayMode(LockPatternView.DisplayMode.Wrong);
        callScreen.getLockView().setEnabled(false);
        ExFactory.postDelayed(new Runnable() {
            @Override
            public final void run() {
                callScreen.getLockView().setEnabled(true);
                callScreen.getLockView().clearPattern();
            }
        }, 1000L);
    }
}
