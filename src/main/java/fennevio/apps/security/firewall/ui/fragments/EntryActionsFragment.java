/*
 * Edits the actions attached to a firewall entry. These cover how blocked events are handled
 * (block method, a pattern lock with its own sound and vibration, an SMS reply) and the LED,
 * sound, vibration and status-bar alerts for calls and for messages. The preference widgets come
 * from the layout by id and are then bound to the entry's property set, so values move between
 * storage and widgets through that binding. The host drives the page through onAction: Validate
 * checks that a secure mode has a pattern, isUnchanged compares widgets with stored values, and
 * Save copies widget values back into the entry. Preview taps post test notifications, play
 * vibration patterns or play ringtones. Ringtone picks leave through startActivityForResult and
 * come back in onActivityResult.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.action.model.SecurityMode;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.config.NotificationChannels;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.ui.PatternDialog;
import fennevio.apps.security.firewall.ui.base.ActionListener;
import fennevio.apps.security.firewall.ui.base.BasePreferenceFragment;
import fennevio.apps.security.firewall.ui.base.MetaStringPreference;
import fennevio.apps.security.firewall.ui.base.SessionWatcher;
import fennevio.apps.security.firewall.ui.widget.MetaLEDColorPreference;
import fennevio.apps.security.firewall.ui.widget.MetaSwitchGroupPreviewPreference;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.holder.ValueHolder;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.preference.meta.MetaEditTextPreference;
import tiny.lib.ui.preference.meta.MetaGroupPreference;
import tiny.lib.ui.preference.meta.MetaImageResPreference;
import tiny.lib.ui.preference.meta.MetaListDescPreference;
import tiny.lib.ui.preference.meta.MetaListPreference;
import tiny.lib.ui.preference.meta.MetaPreference;
import tiny.lib.ui.preference.meta.MetaPreferenceGroup;
import tiny.lib.ui.preference.meta.MetaSliderPreference;
import tiny.lib.ui.preference.meta.MetaSwitchGroupPreference;
import tiny.lib.ui.preference.meta.MetaTimeSliderPreference;
import tiny.lib.ui.preference.meta.MetaVibratePreference;
import tiny.lib.ui.preference.meta.props.PropertySet;

/**
 * The fragment is itself the preview, dismiss, change and click listener for its own preferences,
 * so each callback below tells the source apart by comparing it with the injected fields by
 * identity.
 */
@ExMapping(value = "R.layout.entry_actions_fragment")
public class EntryActionsFragment extends BasePreferenceFragment implements DialogInterface.OnDismissListener, MetaPreference.PreferenceChangedListener, MetaPreference.PreferenceClickListener {
    private static final String TAG = "EntryActionsFragment";
    @ViewId(value = "R.id.loadingScreen")
    View loadingScreen;
    @ViewId(value = "R.id.prefEvents")
    MetaPreferenceGroup prefEvents;
    /**
     * Visible only while the handle method sits at index 0, through the binder added in
     * onLazyViewCreated.
     */
    @ViewId(value = "R.id.prefEventsBlockMethod")
    MetaListDescPreference prefEventsBlockMethod;
    @ViewId(value = "R.id.prefEventsHandleMethod")
    MetaListDescPreference prefEventsHandleMethod;
    /**
     * Visible only while the handle method sits at index 1.
     */
    @ViewId(value = "R.id.prefEventsPattern")
    MetaGroupPreference prefEventsPattern;
    @ViewId(value = "R.id.prefEventsPatternLook")
    MetaGroupPreference prefEventsPatternLook;
    @ViewId(value = "R.id.prefEventsPatternSound")
    MetaSwitchGroupPreviewPreference prefEventsPatternSound;
    @ViewId(value = "R.id.prefEventsPatternSoundRingtone")
    MetaStringPreference prefEventsPatternSoundRingtone;
    /**
     * Holds the lock pattern string written by showPatternDialog; Validate and onChanged treat an
     * empty value as no pattern defined.
     */
    @ViewId(value = "R.id.prefEventsPatternValue")
    MetaStringPreference prefEventsPatternValue;
    @ViewId(value = "R.id.prefEventsPatternVibration")
    MetaSwitchGroupPreviewPreference prefEventsPatternVibration;
    @ViewId(value = "R.id.prefEventsPatternVibrationPattern")
    MetaVibratePreference prefEventsPatternVibrationPattern;
    /**
     * Turning this on asks for SEND_SMS, and the switch is turned off again if the permission is
     * refused.
     */
    @ViewId(value = "R.id.prefEventsSmsReply")
    MetaSwitchGroupPreference prefEventsSmsReply;
    @ViewId(value = "R.id.prefEventsSmsReplyText")
    MetaEditTextPreference prefEventsSmsReplyText;
    @ViewId(value = "R.id.prefNotify")
    MetaPreferenceGroup prefNotify;
    @ViewId(value = "R.id.prefNotifyCalls")
    MetaSwitchGroupPreference prefNotifyCalls;
    @ViewId(value = "R.id.prefNotifyCallsLed")
    MetaSwitchGroupPreviewPreference prefNotifyCallsLed;
    @ViewId(value = "R.id.prefNotifyCallsLedBlinkLen")
    MetaSliderPreference prefNotifyCallsLedBlinkLen;
    @ViewId(value = "R.id.prefNotifyCallsLedColor")
    MetaLEDColorPreference prefNotifyCallsLedColor;
    @ViewId(value = "R.id.prefNotifyCallsLedPauseLen")
    MetaSliderPreference prefNotifyCallsLedPauseLen;
    @ViewId(value = "R.id.prefNotifyCallsSound")
    MetaSwitchGroupPreviewPreference prefNotifyCallsSound;
    @ViewId(value = "R.id.prefNotifyCallsSoundRingtone")
    MetaStringPreference prefNotifyCallsSoundRingtone;
    @ViewId(value = "R.id.prefNotifyCallsStatusBar")
    MetaSwitchGroupPreviewPreference prefNotifyCallsStatusBar;
    @ViewId(value = "R.id.prefNotifyCallsStatusBarIcon")
    MetaImageResPreference prefNotifyCallsStatusBarIcon;
    @ViewId(value = "R.id.prefNotifyCallsStatusBarText")
    MetaEditTextPreference prefNotifyCallsStatusBarText;
    @ViewId(value = "R.id.prefNotifyCallsStatusBarTimeOut")
    MetaSwitchGroupPreference prefNotifyCallsStatusBarTimeOut;
    @ViewId(value = "R.id.prefNotifyCallsStatusBarTimeOutValue")
    MetaTimeSliderPreference prefNotifyCallsStatusBarTimeOutValue;
    @ViewId(value = "R.id.prefNotifyCallsStatusBarTitle")
    MetaEditTextPreference prefNotifyCallsStatusBarTitle;
    @ViewId(value = "R.id.prefNotifyCallsVibration")
    MetaSwitchGroupPreviewPreference prefNotifyCallsVibration;
    @ViewId(value = "R.id.prefNotifyCallsVibrationPattern")
    MetaVibratePreference prefNotifyCallsVibrationPattern;
    @ViewId(value = "R.id.prefNotifyMessages")
    MetaSwitchGroupPreference prefNotifyMessages;
    @ViewId(value = "R.id.prefNotifyMessagesLed")
    MetaSwitchGroupPreviewPreference prefNotifyMessagesLed;
    @ViewId(value = "R.id.prefNotifyMessagesLedBlinkLen")
    MetaSliderPreference prefNotifyMessagesLedBlinkLen;
    @ViewId(value = "R.id.prefNotifyMessagesLedColor")
    MetaLEDColorPreference prefNotifyMessagesLedColor;
    @ViewId(value = "R.id.prefNotifyMessagesLedPauseLen")
    MetaSliderPreference prefNotifyMessagesLedPauseLen;
    @ViewId(value = "R.id.prefNotifyMessagesSound")
    MetaSwitchGroupPreviewPreference prefNotifyMessagesSound;
    @ViewId(value = "R.id.prefNotifyMessagesSoundRingtone")
    MetaStringPreference prefNotifyMessagesSoundRingtone;
    @ViewId(value = "R.id.prefNotifyMessagesStatusBar")
    MetaSwitchGroupPreviewPreference prefNotifyMessagesStatusBar;
    @ViewId(value = "R.id.prefNotifyMessagesStatusBarIcon")
    MetaImageResPreference prefNotifyMessagesStatusBarIcon;
    @ViewId(value = "R.id.prefNotifyMessagesStatusBarText")
    MetaEditTextPreference prefNotifyMessagesStatusBarText;

    @ViewId(value = "R.id.prefNotifyMessagesStatusBarTimeOut")
    MetaSwitchGroupPreference prefNotifyMessagesStatusBarTimeOut;
    @ViewId(value = "R.id.prefNotifyMessagesStatusBarTimeOutValue")
    MetaTimeSliderPreference prefNotifyMessagesStatusBarTimeOutValue;
    @ViewId(value = "R.id.prefNotifyMessagesStatusBarTitle")
    MetaEditTextPreference prefNotifyMessagesStatusBarTitle;

    @ViewId(value = "R.id.prefNotifyMessagesVibration")
    MetaSwitchGroupPreviewPreference prefNotifyMessagesVibration;
    @ViewId(value = "R.id.prefNotifyMessagesVibrationPattern")
    MetaVibratePreference prefNotifyMessagesVibrationPattern;
    private LayoutInflater mInflater;
    /**
     * The one ringtone preview playing, if any; a new preview stops it first, and closing a sound
     * dialog stops it through onDismiss.
     */
    private Ringtone mRingTone;
    /**
     * Last picked URIs per request, set in onActivityResult; each pick is also written to its
     * string preference, except the events-notify one, which lands only in this field.
     */
    private Uri mEventsNotifySoundRingtone;
    private Uri mEventsPatternSoundRingtone;
    private Uri mNotifyCallsSoundRingtone;
    private Uri mNotifyMessagesSoundRingtone;
    /**
     * Set in onCreateView to the parent container passed in, not to the view the superclass builds
     * and returns.
     */
    private ViewGroup mRootView;
    /**
     * Request codes for the ringtone picker; onActivityResult routes a returned pick by matching
     * these, so they must stay distinct.
     */
    private static final int REQUEST_SET_RINGTONE_CALLS = 65281;
    private static final int REQUEST_SET_RINGTONE_MESSAGES = 65282;
    private static final int REQUEST_SET_RINGTONE_EVENTS_NOTIFY = 65283;
    private static final int REQUEST_SET_RINGTONE_EVENTS_PATTERN = 65284;

    /**
     * Static, so one instance serves every fragment: it paints light gray behind each icon row in
     * the status-bar icon list.
     */
    private static MetaImageResPreference.OnBindListener backgroundItemDecorator = new MetaImageResPreference.OnBindListener() {
        @Override
        public final void onBind(MetaImageResPreference.ImageResRenderer.ViewHolder holder) {
            holder.icon.setBackgroundColor(Color.LTGRAY);
        }
    };

    /**
     * Static as well; it paints the icon preference's own widget view light gray, to match the
     * list rows.
     */
    private static MetaPreference.ViewUpdater backgroundWidgetDecorator = new MetaPreference.ViewUpdater() {
        @Override
        public final void update(View v) {
            v.setBackgroundColor(Color.LTGRAY);
        }
    };

    /**
     * No-argument constructor for when the system re-creates the fragment; the other one hands its
     * arguments to the base class.
     */
    public EntryActionsFragment() {
    }

    public EntryActionsFragment(Bundle args) {
        super(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including cancels and unrelated request codes, queues this re-enable 3000
        // ms later. It pairs with the disable call in pickRingtone, so any new flow that calls
        // disable before leaving the screen relies on this to switch the watcher back on.
        ExFactory.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SessionWatcher.Holder.INSTANCE.enable();
            }
        }, 3000L);

        // Only RESULT_OK with an intent counts, so a cancel leaves both the field and the
        // preference as they were. The picked URI may come back null, and the preference is then
        // set to null rather than left with its old value.
        if ((requestCode == REQUEST_SET_RINGTONE_CALLS) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            mNotifyCallsSoundRingtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            prefNotifyCallsSoundRingtone.setString(mNotifyCallsSoundRingtone != null ? mNotifyCallsSoundRingtone.toString() : null);
        } else if ((requestCode == REQUEST_SET_RINGTONE_MESSAGES) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            mNotifyMessagesSoundRingtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            prefNotifyMessagesSoundRingtone.setString(mNotifyMessagesSoundRingtone != null ? mNotifyMessagesSoundRingtone.toString() : null);
        } else if ((requestCode == REQUEST_SET_RINGTONE_EVENTS_NOTIFY) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            // Events-notify picks are kept in the field only; no preference is updated for them.
            mEventsNotifySoundRingtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        } else if ((requestCode == REQUEST_SET_RINGTONE_EVENTS_PATTERN) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            mEventsPatternSoundRingtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            prefEventsPatternSoundRingtone.setString(mEventsPatternSoundRingtone != null ? mEventsPatternSoundRingtone.toString() : null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = container;
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onLazyActivityCreated(Bundle savedInstanceState) {
        super.onLazyActivityCreated(savedInstanceState);

        // Missing arguments or a missing key leave the id at zero, which means a new entry, so a
        // blank ActionStorage supplies the bindings. With an id, the stored entry is looked up,
        // and if none is found the widgets stay unbound.
        int entryId = FirewallLevels.zero;
        if (getArguments() != null) {
            entryId = getArguments().getInt("EXTRA_ENTRY_ID", FirewallLevels.zero);
        }

        if (entryId != FirewallLevels.zero) {
            Entry entry = FirewallDb.getInstance().entries.findById(entryId);
            if (entry != null) {
                final Entry entryToCopy = entry;
                // The entry's binding is posted so it runs after this callback returns;
                // updateSummaries follows it, so the calls summary matches the loaded handle
                // method.
                post(new Runnable() {
                    @Override
                    public void run() {
                        entryToCopy.toContentValues().getBinding().attachTo(EntryActionsFragment.this);
                        updateSummaries();
                    }
                });
            }
        } else {
            // A new entry binds at once, without posting, and gets its summaries straight away.
            new ActionStorage().properties.attachTo(this);
            updateSummaries();
        }
    }

    @Override
    public void onLazyViewCreated(View view, Bundle savedInstanceState) {
        super.onLazyViewCreated(view, savedInstanceState);

        // All wiring runs in one posted task inside a single try, so an exception part way stops
        // every later step and is dropped.
        post(new Runnable() {
            @Override
            public void run() {
                try {
            /*
             * Bindings
             */
                    EntryActionsFragment.this.prefEventsHandleMethod.addBinder(prefEventsBlockMethod, MetaListPreference.indexVisibilityBinder(0));
                    // Binder chain: index 0 of the handle method shows the block method, and the
                    // block method's visibilityBinder then decides whether the SMS reply switch
                    // shows.
                    prefEventsBlockMethod.addBinder(prefEventsSmsReply, MetaPreference.visibilityBinder);
                    // Turning the reply on requests SEND_SMS, and a refusal turns it off. That
                    // fires this listener again, but with the switch off no new request is made,
                    // so it does not loop.
                    prefEventsSmsReply.setOnPreferenceChangedListener(new MetaPreference.PreferenceChangedListener() {
                        @Override
                        public final void onChanged(MetaPreference p) {
                            if (prefEventsSmsReply.isChecked()) {
                                PermissionUtils.requestPermissions(EntryActionsFragment.this, new PermissionUtils.ResultCallback() {
                                    @Override
                                    public final void onResult(boolean isGranted) {
                                        if (!isGranted)
                                            prefEventsSmsReply.setChecked(false);
                                    }
                                }, Manifest.permission.SEND_SMS);
                            }
                        }
                    });

                    // Index 1 of the handle method shows the pattern group instead of the block
                    // method.
                    prefEventsHandleMethod.addBinder(prefEventsPattern, MetaListPreference.indexVisibilityBinder(1));
            /*
             * Listeners
             */
                    prefEventsHandleMethod.setOnPreferenceChangedListener(EntryActionsFragment.this);

                    // Preview taps on these widgets arrive in onClick(View). Clicks on the
                    // ringtone and pattern-value rows arrive in onClick(MetaPreference). Handle
                    // method changes arrive in onChanged.
                    prefNotifyCallsLed.setOnPreviewListener(EntryActionsFragment.this);
                    // The blink and pause sliders show a milliseconds suffix; their positions are
                    // passed to setLights in showPreviewForLed as on and off times.
                    prefNotifyCallsLedBlinkLen.setSuffix(AppResources.context.getString(R.string.suffixMs));
                    prefNotifyCallsLedPauseLen.setSuffix(AppResources.context.getString(R.string.suffixMs));

                    prefNotifyMessagesLed.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyMessagesLedBlinkLen.setSuffix(AppResources.context.getString(R.string.suffixMs));
                    prefNotifyMessagesLedPauseLen.setSuffix(AppResources.context.getString(R.string.suffixMs));
                    prefNotifyCallsLedColor.setOnPreviewListener(EntryActionsFragment.this);

                    prefNotifyCallsVibration.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyCallsStatusBar.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyCallsSound.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyCallsSoundRingtone.setOnPreferenceClickListener(EntryActionsFragment.this);
                    prefNotifyMessagesLedColor.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyMessagesStatusBar.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyMessagesVibration.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyMessagesSound.setOnPreviewListener(EntryActionsFragment.this);
                    prefNotifyMessagesSoundRingtone.setOnPreferenceClickListener(EntryActionsFragment.this);
                    prefEventsPatternValue.setOnPreferenceClickListener(EntryActionsFragment.this);
                    prefEventsPatternVibration.setOnPreviewListener(EntryActionsFragment.this);
                    prefEventsPatternSound.setOnPreviewListener(EntryActionsFragment.this);
                    prefEventsPatternSoundRingtone.setOnPreferenceClickListener(EntryActionsFragment.this);
            /*
             * Dismiss listeners
             */
                    prefNotifyCallsSound.setOnDialogDismissListener(EntryActionsFragment.this);
                    // Closing any of these three sound dialogs calls onDismiss, which stops the
                    // preview ringtone.
                    prefNotifyMessagesSound.setOnDialogDismissListener(EntryActionsFragment.this);
                    prefEventsPatternSound.setOnDialogDismissListener(EntryActionsFragment.this);
            /*
             * Misc
             */
                    prefEventsPatternVibrationPattern.setCheckboxVisible(false);
                    prefNotifyCallsVibrationPattern.setCheckboxVisible(false);
                    prefNotifyMessagesVibrationPattern.setCheckboxVisible(false);

                    /*
                     * Decorations
                     */
                    prefNotifyCallsStatusBarIcon.addListener(backgroundItemDecorator);
                    // Each icon preference gets both decorators: one for the rows of its list and
                    // one for its own widget.
                    prefNotifyCallsStatusBarIcon.addViewUpdater(backgroundWidgetDecorator);
                    prefNotifyMessagesStatusBarIcon.addListener(backgroundItemDecorator);
                    prefNotifyMessagesStatusBarIcon.addViewUpdater(backgroundWidgetDecorator);

                    // The title and text rows show their current value in the summary, so the
                    // status-bar text can be read without opening it.
                    prefNotifyCallsStatusBarTitle.setShowValueInSummary(true);
                    prefNotifyCallsStatusBarText.setShowValueInSummary(true);
                    prefNotifyMessagesStatusBarText.setShowValueInSummary(true);
                    prefNotifyMessagesStatusBarTitle.setShowValueInSummary(true);
                } catch (Exception e) {
                    // ignore;
                }
            }
        });
    }

    /**
     * Second step after showPasswordDialog. The validator compares the re-entered text with the
     * first entry; on a mismatch it clears the field and shows an error, while Cancel closes with
     * no check.
     */
    private void confirmPassword(final MetaPreference p, final String password) {
        AlertDialog confirmPasswordDialog = DialogUtils.createValidatedPasswordDialog(p.getTitle().toString(), AppResources.context.getString(R.string.promptConfirmPassword), new DialogUtils.Validator() {
            @Override
            public boolean validate(DialogInterface dlg, int buttonId, String text) {
                if ((buttonId == Dialog.BUTTON_POSITIVE)) {
                    if (!password.equals(text)) {
                        inputField.setText(null);
                        showError(AppResources.context.getString(R.string.passwordNotMatch));
                        return false; // keep dialog open
                    }
                }

                return true; // close dialog, user clicked <cancel> or no error
            }
        }, new DialogUtils.InputCallback() {
            @Override
            public final void onClick(DialogInterface dlg, int buttonId, String input) {
                if ((buttonId == Dialog.BUTTON_POSITIVE)) {
                    if (password.equals(input)) {
                        // ok, it's equal
                    }
                }
            }
        }, new int[]{R.string.ok, R.string.cancel});
        confirmPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // nothing
            }
        });
        confirmPasswordDialog.show();
    }

    /**
     * ringtoneType only chooses the default URI that is offered, because the list always shows all
     * types. An empty or unparseable current value opens the picker with nothing preselected, and
     * a parse failure is logged.
     */
    private void pickRingtone(int requestCode, String ringtoneUri, int ringtoneType) {
        final Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);

        Uri uri = null;
        if (StringUtils.isNotEmpty(ringtoneUri)) {
            try {
                uri = Uri.parse(ringtoneUri);
            } catch (Exception e) {
                TinyLog.errorWithArgsAndThrowable(TAG, "pickRingtone()", e, new Object[0]);
            }
        }

        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(ringtoneType));
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getActivity().getString(R.string.picRingtone));
        SessionWatcher.getInstance().disable();
        startActivityForResult(ringtoneIntent, requestCode);
    }

    private void saveEntry(final Entry entry) {
        // The actions are kept under the entry's id, and the pages save in no set order: a new
        // entry is stored first (the contact page then updates it).
        if (entry.isNew()) {
            entry.save();
        }
        // Each bound property with a nonzero id takes the value of the preference with that id,
        // through apply. Properties with id 0, or with no such preference on this page, keep their
        // stored value.
        PropertySet binding = entry.toContentValues().getBinding();
        String properties[] = binding.properties.keySet().toArray(new String[binding.properties.size()]);

        for (String property : properties) {
            PropertySet.Property value = binding.properties.get(property);

            if (value != null) {
                int viewId = value.id;
                if (viewId != 0) {
                    ValueHolder vh = findPreferenceById(viewId);

                    if (vh != null) {
                        value.apply(vh);
                    }
                }
            }
        }

        // Storage is saved once, after every property has been copied over.
        entry.toContentValues().getBinding().storage.save();
    }

    /**
     * Only OK with non-empty input leads on to confirmPassword; OK with an empty field just closes
     * the dialog.
     */
    private void showPasswordDialog(final MetaPreference p) {
        AlertDialog inputPasswordDialog = DialogUtils.createPasswordDialog(p.getTitle().toString(), getString(R.string.promptEnterPassword), new DialogUtils.InputCallback() {
            @Override
            public final void onClick(DialogInterface dlg, int buttonId, String input) {
                if ((buttonId == Dialog.BUTTON_POSITIVE) && (!StringUtils.isEmpty(input)))
                    confirmPassword(p, input);
            }
        }, new int[]{R.string.ok, R.string.cancel});

        inputPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // nothing
            }
        });
        inputPasswordDialog.show();
    }

    /**
     * The pattern is asked for in Confirm mode, using the define, confirm and mismatch prompts set
     * here. The listener writes the entered pattern into prefEventsPatternValue, and a cancel
     * leaves the stored pattern as it was.
     */
    private void showPatternDialog() {
        PatternDialog p = new PatternDialog(getActivity());
        p.setTitle(prefEventsPatternValue.getTitle());
        p.initialPrompt = getString(R.string.promptDefinePattern);
        p.confirmPrompt = getString(R.string.promptConfirmPattern);
        p.errorPrompt = getString(R.string.errPatternsNotMatch);
        p.mode = PatternDialog.PatternMode.Confirm;
        p.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // nothing
            }
        });

        p.listener = new PatternDialog.PatternListener() {
            @Override
            public final void onPasswordEntered(final String password) {
                prefEventsPatternValue.setString(password);
            }
        };
        p.show();
    }

    /**
     * Nothing is posted when the dialog opens. The activity is told that screen-off is handled,
     * and the callback posts the lit notification only when the activity's screen listener fires,
     * then dismisses the dialog. Any dismissal unregisters the callback and clears the flag.
     */
    private void showPreviewForLed(final int color, final int onMillis, final int offMillis) {
        final AlertDialog dialog = DialogUtils.createDialogWithTitleRes(R.string.msgLedPreview, null, new int[]{R.string.ok});

        getBaseActivity().setScreenOffHandled(true);
        final MarketLauncher.CallbackReceiver.Callback callback = new MarketLauncher.CallbackReceiver.Callback() {
            @Override
            public final void onReceived(MarketLauncher.CallbackReceiver receiver, Context context, Intent intent) {
                NotificationChannels.createChannels(context);
                NotificationManager notificationManager = (NotificationManager) AppResources.context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = new NotificationCompat.Builder(getActivity(), NotificationChannels.eventChannelId)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setLights(color, onMillis, offMillis).build();

                // Notification id 1 is shared with the status-bar preview, so each preview
                // replaces the other.
                notificationManager.notify(1, notification);
                dialog.dismiss();
                getBaseActivity().setScreenOffHandled(false);
            }
        };

        getBaseActivity().addScreenListener(callback);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dlg) {
                try {
                    getBaseActivity().setScreenOffHandled(false);
                    getBaseActivity().removeScreenListener(callback);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
        dialog.show();
    }

    /**
     * A null uri does nothing. Any earlier preview is stopped first, so only one plays at a time;
     * getRingtone can return null, and then nothing plays.
     */
    private void showPreviewForSound(String uri) {
        if (uri != null) {
            if (mRingTone != null) {
                mRingTone.stop();
            }

            mRingTone = RingtoneManager.getRingtone(getActivity(), Uri.parse(uri));
            if (mRingTone != null) {
                mRingTone.play();
            }
        }
    }

    /**
     * Shows the dialog first and then posts the test notification under id 1. Both the Close
     * button and any dismissal cancel all of this app's notifications, not only the preview.
     */
    private void showPreviewForStatusBar(int iconResId, CharSequence title, CharSequence text) {
        AlertDialog dialog = DialogUtils.createDialogWithTitleRes(R.string.msgPreviewStatusBar, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                NotificationManager mNM = (NotificationManager) AppResources.context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancelAll();
            }
        }, new int[]{R.string.close});

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NotificationManager mNM = (NotificationManager) AppResources.context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancelAll();
            }
        });
        dialog.show();

        NotificationCompat.Builder b;
        NotificationChannels.createChannels(getContext());
        b = new NotificationCompat.Builder(getActivity(), NotificationChannels.eventChannelId);

        b.setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(text);

        // The large icon is set only when the resource is a bitmap. Any failure is logged, and the
        // notification still goes out with just its small icon.
        try {
            Drawable d = AppResources.context.getResources().getDrawable(iconResId);
            if (d instanceof BitmapDrawable) {
                b.setLargeIcon(((BitmapDrawable) d).getBitmap());
            }
        } catch (Throwable t) {
            TinyLog.warnWithThrowable("Notification", t, new Object[0]);
        }

        NotificationManager mNM = (NotificationManager) AppResources.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(1, b.build());
    }

    @Override
    public void onClick(View view) {
        // The LED switch and the colour widget both preview with the current colour and the slider
        // positions as on and off times. For example, positions 500 and 1000 give 500 ms lit and
        // 1000 ms dark.
        if ((view == prefNotifyCallsLed) || (view == prefNotifyCallsLedColor)) {
            showPreviewForLed(prefNotifyCallsLedColor.getCurrentColor(), prefNotifyCallsLedBlinkLen.getPosition(), prefNotifyCallsLedPauseLen.getPosition());
        } else if ((view == prefNotifyMessagesLed) || (view == prefNotifyMessagesLedColor)) {
            showPreviewForLed(prefNotifyMessagesLedColor.getCurrentColor(), prefNotifyMessagesLedBlinkLen.getPosition(), prefNotifyMessagesLedPauseLen.getPosition());
        } else if ((view == prefNotifyCallsStatusBar)) {
            showPreviewForStatusBar(prefNotifyCallsStatusBarIcon.getImageResId(), prefNotifyCallsStatusBarTitle.getText(), prefNotifyCallsStatusBarText.getText());
        } else if ((view == prefNotifyMessagesStatusBar)) {
            showPreviewForStatusBar(prefNotifyMessagesStatusBarIcon.getImageResId(), prefNotifyMessagesStatusBarTitle.getText(), prefNotifyMessagesStatusBarText.getText());
        } else if ((view == prefNotifyMessagesVibration)) {
            prefNotifyMessagesVibrationPattern.playPattern();
        } else if ((view == prefNotifyCallsVibration)) {
            prefNotifyCallsVibrationPattern.playPattern();
        } else if ((view == prefEventsPatternVibration)) {
            prefEventsPatternVibrationPattern.playPattern();
        } else if ((view == prefNotifyCallsSound)) {
            // Calls and messages check the sound switch's value, while events check the ringtone
            // value itself. In every case, the ringtone preference's string is what plays.
            if (prefNotifyCallsSound.getValue() != null)
                showPreviewForSound((String) prefNotifyCallsSoundRingtone.getValue());
        } else if ((view == prefNotifyMessagesSound)) {
            if (prefNotifyMessagesSound.getValue() != null)
                showPreviewForSound((String) prefNotifyMessagesSoundRingtone.getValue());
        } else if ((view == prefEventsPatternSound)) {
            if (prefEventsPatternSoundRingtone.getValue() != null)
                showPreviewForSound((String) prefEventsPatternSoundRingtone.getValue());
        }

        // The base class still handles the click after any preview.
        super.onClick(view);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the sound when a sound dialog closes. The Ringtone stays referenced, so the next
        // preview stops it again before starting its own.
        if (mRingTone != null) {
            mRingTone.stop();
        }
    }

    @Override
    public boolean onAction(ActionListener.Action2 action, Object data) {
        // Save with null data does nothing and still returns true.
        if (ActionListener.Action2.Save == action) {
            if (data != null) {
                saveEntry((Entry) data);
            }
        } else if (ActionListener.Action2.isUnchanged == action) {
            // Walks the bound properties and stops at the first preference whose value doesn't
            // match. Properties with id 0, or with no preference here, are not compared. The
            // result is true only when nothing differs.
            PropertySet binding = ((Entry) data).toContentValues().getBinding();
            String properties[] = binding.properties.keySet().toArray(new String[binding.properties.size()]);

            boolean isChanged = false;

            for (String property : properties) {
                PropertySet.Property value = binding.properties.get(property);

                if (value != null) {
                    int viewId = value.id;
                    if (viewId != 0) {
                        ValueHolder vh = findPreferenceById(viewId);

                        if (vh != null) {
                            if (!value.matches(vh.getValue())) {
                                // values are left out, they may hold the lock pattern
                                TinyLog.debugWithArgs("Changed property: %s", value.key, new Object[0]);

                                isChanged = true;
                                break;
                            }
                        }
                    }
                }
            }

            return !isChanged;
        } else if (ActionListener.Action2.Validate == action) {
            // A secure handle method with no pattern fails validation: a dialog offers to set one
            // up, the host is sent to page 1, and false is returned. Every other action and case
            // falls through to true.
            if ((prefEventsHandleMethod.getIndex() == SecurityMode.Secure.value) && StringUtils.isEmpty(prefEventsPatternValue.getString())) {
                DialogUtils.createDialogWithTitleAndMessage(R.string.appName, R.string.msgPatternNotDefined, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            // do setup
                            showPatternDialog();
                        }
                    }
                }, new int[]{R.string.yes, R.string.cancel}).show();

                getBaseActivity().onPageChanged(1);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(MetaPreference p) {
        // Ringtone rows open the picker with the right default, the ringtone default for events
        // and the notification default for calls and messages. Results come back through
        // onActivityResult under these request codes.
        if (p == prefEventsPatternValue) {
            showPatternDialog();
        } else if (p == prefNotifyCallsSoundRingtone) {
            pickRingtone(REQUEST_SET_RINGTONE_CALLS, prefNotifyCallsSoundRingtone.getString(), RingtoneManager.TYPE_NOTIFICATION);
        } else if (p == prefNotifyMessagesSoundRingtone) {
            pickRingtone(REQUEST_SET_RINGTONE_MESSAGES, prefNotifyMessagesSoundRingtone.getString(), RingtoneManager.TYPE_NOTIFICATION);
        } else if (p == prefEventsPatternSoundRingtone) {
            pickRingtone(REQUEST_SET_RINGTONE_EVENTS_PATTERN, prefEventsPatternSoundRingtone.getString(), RingtoneManager.TYPE_RINGTONE);
        }
    }

    @Override
    public void onChanged(MetaPreference preference) {
        // Choosing Secure without a pattern prompts to define one now. Answering No keeps the mode
        // with no pattern, and Validate then rejects it.
        if ((preference == prefEventsHandleMethod) && (prefEventsHandleMethod.getIndex() == SecurityMode.Secure.value)
                && StringUtils.isEmpty(prefEventsPatternValue.getString())) {
            DialogUtils.createDialogWithTitleAndMessage(R.string.appName, R.string.msgSetupPatternLock, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        // do setup
                        showPatternDialog();
                    }
                }
            }, new int[]{R.string.yes, R.string.no}).show();
        }

        // Runs after every change this listener hears, whether or not the prompt was shown.
        updateSummaries();
    }

    private void updateSummaries() {
        // Only the summary depends on the mode: Sweep gets its own text, and every other index
        // gets the normal one.
        if (prefEventsHandleMethod.getIndex() != SecurityMode.Sweep.value) {
            prefNotifyCalls.setSummary(R.string.notifyCallsSummary);
            prefNotifyCalls.setEnabled(true);
        } else {
            prefNotifyCalls.setSummary(R.string.summaryCallNotifyInSweep);
            prefNotifyCalls.setEnabled(true);
        }
    }
}
