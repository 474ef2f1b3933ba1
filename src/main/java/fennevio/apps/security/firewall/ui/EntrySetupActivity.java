/*
 * Lets the user create or edit an entry across two fragment pages, a contact page and an actions
 * page, and then save it. The static factories tag an intent with an action string, and onCreate
 * uses it to pick the entry's source: a phone-book contact (by lookup URI or by id), a bare
 * number, a stored entry id, or nothing. Contact sources first offer to delete the contact while
 * keeping its photo, and only then does PageSetup build the pages. Saving runs the Validate and
 * Save actions through dispatchAction. For new entries or entries with added numbers, it then runs
 * a Sweeper import before the screen closes.
 */
package fennevio.apps.security.firewall.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Constants;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.phone.Sweeper;
import fennevio.apps.security.firewall.ui.base.ActionListener;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.base.TabHeaderStyler;
import fennevio.apps.security.firewall.ui.fragments.EntryActionsFragment;
import fennevio.apps.security.firewall.ui.fragments.EntrySettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import tiny.lib.ads.AdInjector;
import tiny.lib.core.text.normalize.TextNormalizeRunnable;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.ExHeaderPagerAdapter;
import tiny.lib.misc.app.view.ViewPagerHeader;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.text.UiRunnable;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.contacts.phonebook.PhoneBookContact;
import tiny.lib.phone.utils.PhoneBookUtils;

@ExMapping(path = "R.layout.entry_setup_activity")
public class EntrySetupActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    @ViewId("R.id.loadingView")
    ViewGroup loadingView;

    @ViewId("R.id.pagerHeader")
    ViewPagerHeader pagerHeader;

    @ViewId("R.id.viewPager")
    ViewPager viewPager;

    /**
     * Holds the two pages. PageSetup adds the fragments, and AdapterAttacher attaches the adapter
     * to viewPager only later.
     */
    ExHeaderPagerAdapter pagerAdapter;

    /**
     * Set once page 1 is selected. saveEntry sends a new entry to that page before it will save
     * it.
     */
    boolean contactPageVisited;
    public boolean fromLookupUri;
    public boolean isNewEntry;
    /**
     * The entry being edited. PageSetup and DoneClickListener replace null with a blank Entry,
     * because saveEntry reads it without a null check.
     */
    Entry entry;
    /**
     * Raw formatted numbers of the stored entry as it was loaded for editing. isSweepNeeded2
     * compares the current numbers against them.
     */
    private final ArrayList<String> originalNumbers = new ArrayList<>();

    private Bundle savedState;

    /**
     * Stops saveEntry from running again while validation or a sweep is under way. It is cleared
     * after a failed validation and after finishing.
     */
    boolean saving;

    /**
     * Each factory sets an action string that onCreate matches to decide where the entry comes
     * from.
     */
    public static Intent newLinkFromLookupIntent(final Uri lp) {
        Intent intent = MarketLauncher.createIntent(EntrySetupActivity.class);
        intent.setAction("ACTION_LINK_FROM_LOOKUP_URI");
        intent.putExtra("EXTRA_LINK_FROM_CONTACT", lp);
        return intent;
    }

    public static Intent newLinkFromContactIntent(final int id) {
        Intent intent = MarketLauncher.createIntent(EntrySetupActivity.class);
        intent.setAction("ACTION_LINK_FROM_CONTACT_ID");
        intent.putExtra("contact_id", id);
        return intent;
    }

    public static Intent newLinkFromNumberIntent(final String number) {
        Intent intent = MarketLauncher.createIntent(EntrySetupActivity.class);
        intent.setAction("ACTION_LINK_FROM_NUMBER");
        intent.putExtra("number", number);
        return intent;
    }

    public static Intent newEditIntent(final int entryId) {
        Intent intent = MarketLauncher.createIntent(EntrySetupActivity.class);
        intent.setAction("ACTION_EDIT_ENTRY");
        intent.putExtra("EXTRA_ENTRY_ID", entryId);
        return intent;
    }

    /**
     * Carries no action. When the intent holds no extras, onCreate starts a blank new entry.
     */
    public static Intent newIntent() {
        Intent intent = MarketLauncher.createIntent(EntrySetupActivity.class);
        return intent;
    }

    @Override
    public final void onConsentChanged() {
        super.onConsentChanged();
        // Injects the bottom banner again once ad consent changes.
        AdInjector.getInstance().inject(this, AdInjector.BannerPosition.Bottom);
    }

    @Override
    public void onCreate(final Bundle b) {
        super.onCreate(b);

        // After recreation the saved bundle is used, with the intent extras copied into it; the
        // branch is still chosen from the intent action.
        final Bundle extras = b != null ? b : getIntent().getExtras();
        if (b != null && getIntent().getExtras() != null) {
            b.putAll(getIntent().getExtras());
        }

        // topBar may be absent. When present, its icon becomes the Done button that saves the
        // entry.
        if (topBar != null) {
            topBar.setIcon(R.drawable.btn_ab_select_done);
            topBar.setIconClickable(true);
            topBar.setTitleVisible(false);
            topBar.setIconText(R.string.done);
            topBar.setOnIconClickListener(new DoneClickListener(this));
        }

        pagerAdapter = new ExHeaderPagerAdapter(this, viewPager, pagerHeader);
        TabHeaderStyler.styleHeader(pagerHeader);

        final Intent intent = getIntent();

        this.savedState = extras;

        // Sets up the pages once the entry is known
        final Runnable r2 = new PageSetup(this, extras);

        // Without extras there is nothing to read, so the else branch starts a blank new entry.
        if (intent.getExtras() != null) {

            if ("ACTION_LINK_FROM_LOOKUP_URI".equals(intent.getAction())) {

                this.fromLookupUri = true;

                // The lookup URI is resolved to a contact. Like the contact-id case, it goes
                // through the delete prompt before the pages are built.
                final Parcelable p = extras.getParcelable("EXTRA_LINK_FROM_CONTACT");
                if (p != null && p instanceof Uri) {
                    final PhoneBookContact c = PhoneBookContact.fromLookupUri((Uri) extras.getParcelable("EXTRA_LINK_FROM_CONTACT"));
                    this.confirmDeleteContact(c, r2);
                }
            } else if ("ACTION_LINK_FROM_CONTACT_ID".equals(intent.getAction())) {
                final PhoneBookContact c = PhoneBookContact.loadById(extras.getInt("contact_id"));
                this.confirmDeleteContact(c, r2);
            } else if ("ACTION_LINK_FROM_NUMBER".equals(intent.getAction())) {

                final String number = extras.getString("number");

                final Entry entry = new Entry();

                // A real phone number leaves the name empty. Any other text, for example a word,
                // is lowercased in the default locale and normalized to become the entry's name.
                if (NumberUtils.isPhoneNumber(number)) {
                    entry.numberName = "";
                } else {
                    entry.numberName = TextNormalizeRunnable.normalizeName(number.toLowerCase(Locale.getDefault()));
                }

                // Either way, the given text is stored as the entry's single number.
                final EntryNumber n = new EntryNumber();
                n.setNumber(number);

                entry.addNumber(n);
                this.entry = entry;
                this.isNewEntry = true;
                r2.run();
            } else if ("ACTION_EDIT_ENTRY".equals(intent.getAction())) {

                // Only a real id loads an entry. With NO_ID, this branch runs no page setup.
                final int entryId = extras.getInt("EXTRA_ENTRY_ID", Constants.NO_ID);
                this.originalNumbers.clear();

                if (entryId != Constants.NO_ID) {

                    this.entry = FirewallDb.getInstance().entries.findById(entryId);

                    // A failure while reading the numbers is logged, which can leave
                    // originalNumbers partly filled. The pages are still built.
                    try {
                        for (final PhoneNumberEntry n : this.entry.getNumbers()) {
                            this.originalNumbers.add(n.getNumberRawFormatted());
                        }
                    } catch (final Exception e) {
                        TinyLog.errorWithMessageAndThrowable("EntrySetupActivity", "initFromIntent()", e);
                    }

                    r2.run();
                }

            }

        } else {
            this.isNewEntry = true;
            r2.run();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle b) {
        super.onSaveInstanceState(b);

        // Only an entry that is already stored has an id to save. A new entry writes nothing here.
        if (this.entry != null) {
            if (!this.entry.isNew()) {
                b.putInt("EXTRA_ENTRY_ID", this.entry._id);
            }
        }

        AdInjector.getInstance().saveState();
    }

    /**
     * Copies the contact's display name, account name and type, and every phone number into a new,
     * unsaved entry. hasPicture starts true with pictureSource 1, and the deletion path later
     * rewrites both from the saved photo.
     */
    private static Entry requestConsent(final PhoneBookContact contact) {

        final Entry entry = new Entry();

        entry.linkedPBId = Constants.NO_ID;
        entry.picturePBId = contact.getNumberCount();
        entry.hasPicture = true;
        entry.numberName = contact.getDisplayName();
        entry.pictureSource = 1;
        entry.pbAccountName = contact.accountName;
        entry.pbAccountType = contact.accountType;

        for (final PhoneNumberEntry p : contact) {
            entry.addPhoneNumber(p);
        }

        return entry;

    }

    private void confirmDeleteContact(final PhoneBookContact contact, final Runnable onCompletion) {

        // A recreated screen finds no contact once it was deleted; the unsaved entry is rebuilt empty.
        if (contact == null) {
            onCompletion.run();
            return;
        }

        // The entry is built before any dialog appears, so every answer leads to pages that show
        // the contact's data.
        this.entry = requestConsent(contact);

        // Deleting needs a yes here, a yes in the confirmation, and granted permissions. Any other
        // outcome just runs onCompletion with the entry as built.
        DialogUtils.createDialogRes(R.string.titleDeleteContact, R.string.msgDeleteContact, false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {

                            DialogUtils.createDialogRes(R.string.titleConfirmDeleteContact, R.string.msgConfirmDelete, false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {

                                            if (DialogInterface.BUTTON_POSITIVE == which) {

                                                PermissionUtils.requestPermissions(EntrySetupActivity.this, new PermissionUtils.ResultCallback() {
                                                    @Override
                                                    public final void onResult(final boolean granted) {
                                                        if (granted) {
                                                            // The photo work and the deletion are submitted to
                                                            // ExExecutor. onCompletion is handed back through
                                                            // onUiThread because it builds the pages.
                                                            ExExecutor.submitCached(new UiRunnable() {
                                                                @Override
                                                                public void run() {

                                                                    // The photo must be saved before deleteContact,
                                                                    // while the contact still exists to read it from.
                                                                    final String photoUri = savePicture(contact);
                                                                    PhoneBookUtils.deleteContact(contact);
                                                                    EntrySetupActivity.this.entry.contactDeletedFromPB = true;

                                                                    // A default photo or a failed save gives null, so
                                                                    // hasPicture becomes false. Otherwise the entry
                                                                    // points at the saved file with pictureSource 0.
                                                                    EntrySetupActivity.this.entry.hasPicture = StringUtils.isNotEmpty(photoUri);

                                                                    if (EntrySetupActivity.this.entry.hasPicture) {
                                                                        EntrySetupActivity.this.entry.pictureSource = 0;
                                                                        EntrySetupActivity.this.entry.pictureUri = photoUri;
                                                                    }

                                                                    onUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            onCompletion.run();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        } else {
                                                            onCompletion.run();
                                                        }
                                                    }
                                                }, "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                                                        "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
                                                        "android.permission.READ_SMS", PermissionUtils.writeSmsPermission,
                                                        "android.permission.SEND_SMS");
                                            } else {
                                                onCompletion.run();
                                            }
                                        }
                                    }, new int[]{R.string.yes, R.string.no}).show();
                        } else {
                            onCompletion.run();
                        }
                    }
                }, new int[]{R.string.yes, R.string.no}).show();
    }

    @Override
    public void onBackPressed() {

        // A false result from isUnchanged means an edit is pending. Yes saves, and closes only if
        // validation passes. No leaves without saving. Cancel keeps the screen open.
        if (!dispatchAction(ActionListener.Action2.isUnchanged, this.entry)) {

            DialogUtils.createDialogWithTitleAndMessage(R.string.appName, R.string.msgContactModified, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {

                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            EntrySetupActivity.this.saveEntry();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            EntrySetupActivity.super.onBackPressed();
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:

                            break;
                    }

                }
            }, new int[]{R.string.yes, R.string.no, R.string.cancel}).show();
        } else {
            super.onBackPressed();
        }

    }

    // Validates and saves the entry; new entries and new numbers get matching logs imported first
    void saveEntry() {

        // A new entry is not saved until page 1 has been shown once. The first Done only scrolls
        // there.
        if (!this.contactPageVisited && this.entry.isNew()) {
            this.viewPager.setCurrentItem(1, true);
        } else {
            if (!this.saving) {
                this.saving = true;

                // Read before the Save action so that an entry created by this save still counts
                // as new if Save changes isNew.
                final boolean isNew = this.entry.isNew();

                // A failed validation clears saving so that Done can be tried again.
                if (!dispatchAction(ActionListener.Action2.Validate, this.entry)) {
                    this.saving = false;
                } else {
                    this.entry.prepareForSave();

                    dispatchAction(ActionListener.Action2.Save, this.entry);

                    setResult(Activity.RESULT_OK);

                    // A new entry or any added number triggers a log import. An edit that only
                    // removes numbers or changes settings finishes at once.
                    final boolean scanNeeded = isNew
                            || isSweepNeeded2(this.entry);

                    if (scanNeeded) {
                        final ProgressDialog progressDialog = DialogUtils.createIndeterminateProgressDialog(R.string.titleImporting, R.string.msgImportingLogs);
                        progressDialog.show();

                        // When the sweep calls back, FinishAfterSweep dismisses the progress
                        // dialog and finishes the activity.
                        Sweeper.getInstance().sweepEntry(0L, this.entry,
                                false, false, true, new FinishAfterSweep(this, progressDialog));

                    } else {
                        this.saving = false;
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Builds a 64-character lowercase hex string from 32 random bytes. Adding 0x100 and dropping
     * the first hex digit keeps leading zeros: byte 0x0a gives 10+256=266, which is "10a" and
     * becomes "0a".
     */
    private static String clearSelection() {
        final int i = 32;
        final byte[] bytes = new byte[i];
        final Random rand = new Random();
        rand.nextBytes(bytes);
        final StringBuilder buf = new StringBuilder();
        for (byte aByte : bytes) {
            buf.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }
        return buf.toString();
    }

    /**
     * Writes a non-default contact photo as a full-quality PNG under the private "contact_pics"
     * directory and returns its absolute path. It returns null for a default photo or when the
     * write throws.
     */
    private static String savePicture(final PhoneBookContact contact) {

        if (!contact.getPhoto().isDefault()) {
            final Bitmap b = contact.getPhoto().getFullImage();

            final File contactPicsDir = AppResources.context.getDir("contact_pics", Context.MODE_PRIVATE);
            contactPicsDir.mkdirs();

            // Random names are drawn until one is unused, so an existing picture is never
            // overwritten.
            File f = new File(contactPicsDir, clearSelection() + ".png");
            while (f.exists()) {
                f = new File(contactPicsDir, clearSelection() + ".png");
            }

            try {

                final FileOutputStream fOut = new FileOutputStream(f);

                b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                b.recycle();
                return f.getAbsolutePath();
            } catch (final Exception e) {
                TinyLog.errorWithThrowable("Error", e);
            }
        }

        return null;
    }

    @Override
    public final void onPageChanged(final int position) {
        // Wired as pagerAdapter.pageChangeListener in AdapterAttacher. It scrolls the pager
        // smoothly to the chosen page.
        this.viewPager.setCurrentItem(position, true);
    }

    /**
     * For each current number, looks for an isEqual match among originalNumbers, and the first
     * unmatched number returns true. With originals [A, B], the numbers [A, C] give true because
     * of C, while [A] alone gives false. Exceptions are logged and yield false.
     */
    private boolean isSweepNeeded2(final Entry entry) {

        try {
            if (entry.isNew()) {
                return true;
            } else {
                for (final PhoneNumberEntry n : this.entry.getNumbers()) {
                    boolean found = false;
                    for (final String rawNumber : this.originalNumbers) {
                        if (n.isEqual(rawNumber)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        return true;
                    }
                }
            }
        } catch (final Exception e) {
            TinyLog.errorWithMessageAndThrowable("EntrySetupActivity", "isSweepNeeded()", e);
        }

        return false;
    }


    @Override
    public void onPageSelected(final int position) {
        // Selecting page 1, the actions page, satisfies saveEntry's check for new entries.
        if (position == 1) {
            this.contactPageVisited = true;
        }
    }

    @Override
    public void onPageScrolled(final int position,
                               final float positionOffset,
                               final int positionOffsetPixels) {
        // Scrolling away from the first page hides the soft keyboard so that it does not cover the
        // other page.
        if (position > 0) {

            final InputMethodManager inputManager = (InputMethodManager) AppResources.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(this.contentView.getWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPause() {
        // The ad injector is paused before super.onPause and resumed after super.onResume,
        // matching the base activity's lifecycle order.
        AdInjector.getInstance().onActivityPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdInjector.getInstance().onActivityResumed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AdInjector.getInstance().restoreState();
    }

    /**
     * saveEntry dereferences the entry, so a blank one is created if none exists yet.
     */
    static final class DoneClickListener implements View.OnClickListener {
        final EntrySetupActivity activity;

        DoneClickListener(EntrySetupActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            if (activity.entry == null) {
                activity.entry = new Entry();
            }

            activity.saveEntry();
        }
    }

    /**
     * Makes sure an entry exists and stores it in the activity's extras under EXTRA_ENTRY before
     * the fragments are created. Both fragments receive the same bundle, which is either the
     * intent extras or the saved state.
     */
    static final class PageSetup implements Runnable {
        final EntrySetupActivity activity;
        final Bundle fragmentArgs;

        PageSetup(EntrySetupActivity activity, Bundle bundle) {
            this.activity = activity;
            fragmentArgs = bundle;
        }

        @Override
        public final void run() {
            if (activity.entry == null) {
                activity.entry = new Entry();
            }

            activity.extras.put("EXTRA_ENTRY", activity.entry);

            activity.pagerAdapter.addFragmentWithTitleRes(new EntrySettingsFragment(fragmentArgs), R.string.headerContact);
            activity.pagerAdapter.addFragmentWithTitleRes(new EntryActionsFragment(fragmentArgs), R.string.headerActions);

            // The adapter is attached 500 ms later through AdapterAttacher rather than directly
            // here.
            ExFactory.postDelayed(new AdapterAttacher(this), 500L);
        }

        static final class AdapterAttacher implements Runnable {
            final PageSetup pageSetup;

            AdapterAttacher(PageSetup pageSetup) {
                this.pageSetup = pageSetup;
            }

            @Override
            public final void run() {
                // Attaches the filled adapter and registers the activity for header page changes.
                // Only then is the loading view hidden.
                pageSetup.activity.viewPager.setAdapter(pageSetup.activity.pagerAdapter);
                pageSetup.activity.pagerAdapter.pageChangeListener = pageSetup.activity;
                pageSetup.activity.viewPager.requestLayout();
                pageSetup.activity.loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sweep callback that closes the screen after a save.
     */
    static final class FinishAfterSweep extends UiRunnable {
        final EntrySetupActivity activity;
        final ProgressDialog progressDialog;

        FinishAfterSweep(EntrySetupActivity activity, ProgressDialog dialog) {
            this.activity = activity;
            progressDialog = dialog;
        }

        @Override
        public final void run() {
            // Posted to the UI thread because the dialog and the activity must be touched there.
            // Any exception while dismissing or finishing is swallowed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        progressDialog.dismiss();
                        new Runnable() {
                            @Override
                            public final void run() {
                                activity.finish();
                            }
                        }.run();
                        // Cleared after finish, so any further Done tap on the closing screen is
                        // still ignored until this point.
                        activity.saving = false;
                    } catch (final Exception e) {
                    }
                }
            });
        }

    }
}
