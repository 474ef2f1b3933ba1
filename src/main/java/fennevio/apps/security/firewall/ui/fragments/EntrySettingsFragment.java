/*
 * Edits one firewall Entry: the entry comes from the host activity's extras, is copied into the
 * name field, picture frame, color preview and a column of number panels, and is written back only
 * when the host sends a Save action to onAction. Until then, pending edits live in this fragment's
 * fields: the chosen image path or contact picture id, the picked color, the linked phone-book
 * contact, and the numbers whose panels were removed. A Validate action rejects a form with no
 * numbers, or with a number already held by another entry, before anything is saved. Picking a
 * contact or an image pauses SessionWatcher until a few seconds after the result arrives. An
 * isUnchanged action combines the mModified flag with a comparison of the form against the stored
 * entry.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.ui.EntrySetupActivity;
import fennevio.apps.security.firewall.ui.base.ActionListener;
import fennevio.apps.security.firewall.ui.base.BaseFragment;
import fennevio.apps.security.firewall.ui.base.SessionWatcher;
import fennevio.apps.security.firewall.ui.renderers.ColorRenderer;
import fennevio.apps.security.firewall.ui.widget.ContactNameAutoCompleteTextView;
import fennevio.apps.security.firewall.ui.widget.ContactNumberAutoCompleteTextView;
import fennevio.apps.security.firewall.ui.widget.ContactNumberPanel;
import fennevio.apps.security.firewall.ui.widget.ContactPicture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.BitmapLoader;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.collections.FunctionalArrayList;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.misc.layout.LayoutParamsBuilder;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.ContactPhoto;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.contacts.phonebook.ContactBase;
import tiny.lib.phone.contacts.phonebook.PhoneBookContact;
import tiny.lib.phone.utils.PhoneBookUtils;
import tiny.lib.ui.widget.AttributeUtil;
import tiny.lib.ui.widget.MenuPopupWindow;
import tiny.lib.ui.widget.PopupMenuHelper;

/**
 * Firewall Entry settings fragment. Allow to edit entry name, colors, set contact picture, etc.
 *
 * @see Entry
 * */
@ExMapping(path = "R.layout.entry_settings_fragment")
public class EntrySettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "EntrySettingsFragment";

    /**
     * Distinct request codes let onActivityResult tell a contact pick from an image pick; each
     * branch also requires RESULT_OK and non-null data.
     */
    private static final int REQUEST_PICK_CONTACT = 0xFF01;
    private static final int REQUEST_SELECT_IMAGE = 0xFF02;


    /**
     * Numbers whose panels the user removed with a hide button. They are removed from the entry in
     * validateEntryNumbers or updateEntry; validateEntryNumbers also clears this list.
     */
    private final ArrayList<PhoneNumberEntry> mNumbersDeleted = new ArrayList<PhoneNumberEntry>();


    /**
     * Contact picture source, set by picking a contact or filling from one. FirewallLevels.zero
     * means no contact picture; setting an image path resets it to zero, so at most one picture
     * source is pending.
     */
    private int pictureLinkedFromContact = FirewallLevels.zero;
    /**
     * File path of a gallery image; when non-null it wins over pictureLinkedFromContact in
     * updateEntry.
     */
    private String selectedImagePath;
    private boolean pictureModified;

    /**
     * Color chosen in the picker, or taken from the entry or contact; written to entry.color1 on
     * save.
     */
    private int mColor;
    /**
     * Entry being edited, read from the activity extras in onLazyActivityCreated.
     * validateEntryNumbers and findEntryWithNumbers use it without a null check.
     */
    Entry mEditEntry;


    /**
     * Non-null only while the entry is linked to a phone-book contact; controls the link and
     * unlink texts and the linkedPBId written on save.
     */
    Contact contactFromBook;


    public EntrySettingsFragment() {
        super();
    }

    public EntrySettingsFragment(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Copies the form onto the given entry and saves it; null does nothing. Note that the entry
     * passed in becomes mEditEntry.
     */
    public  void updateEntry(Entry entry) {
        mEditEntry = entry;

        if (mEditEntry != null) {

            // Without a linked contact, linkedPBId is reset to zero, so unlinking in the UI takes
            // effect only here on save.
            if (contactFromBook != null) {
                mEditEntry.linkedPBId = contactFromBook.getNumberCount();
            } else
                mEditEntry.linkedPBId = FirewallLevels.zero;


            // An image path takes precedence over a contact picture. If neither is set, the
            // picture fields are left as they are; clearPicture has already reset them on
            // mEditEntry.
            if (selectedImagePath != null) {

                mEditEntry.pictureSource = 0;
                mEditEntry.pictureUri = selectedImagePath;
                mEditEntry.hasPicture = true;

            } else if (pictureLinkedFromContact != FirewallLevels.zero){

                mEditEntry.pictureSource = 1;
                mEditEntry.picturePBId = pictureLinkedFromContact;
                mEditEntry.hasPicture = true;
            }

            mEditEntry.numberName = nameText.getText().toString();
            // The number list is rebuilt from scratch from the panels, so the panel order becomes
            // the stored order.
            mEditEntry.getNumberList().clear();

            // The main contactNumberPanel is itself a child of phoneFieldsView, so its number is
            // included here along with every added panel.
            for (int i = 0; i < phoneFieldsView.getChildCount(); i++) {

                String phoneNum = ((ContactNumberPanel) phoneFieldsView.getChildAt(i)).getNumberText().getText().toString();

                EntryNumber newNum = new EntryNumber();
                newNum.setNumber(phoneNum);
                mEditEntry.addNumber(newNum);
            }

            // Removed numbers are applied after the re-add, so a number that was deleted and then
            // typed again in another panel is removed as well.
            for (PhoneNumberEntry phoneNum : mNumbersDeleted) {
                mEditEntry.removeNumber(phoneNum);
            }

            mEditEntry.color1 = mColor;
            mEditEntry.save();

        }
    }



    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// SessionWatcher was disabled before the external picker was launched; it is re-enabled
		// 3000 ms later for any request code and result, including a cancelled pick.
		ExFactory.postDelayed(new Runnable() {

			@Override
			public void run() {
				SessionWatcher.Holder.INSTANCE.enable();
			}

		}, 3000);

        // A picked contact supplies only its picture here. Name and numbers are not copied, and
        // the contact does not become contactFromBook.
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
            final PhoneBookContact contact = PhoneBookContact.fromLookupUri(data.getData());

            if (contact != null) {

                // Choosing a contact picture drops any earlier gallery path, so updateEntry stores
                // pictureSource 1.
                pictureLinkedFromContact = contact.getNumberCount();
                selectedImagePath = null;

                // A default contact photo clears the frame instead of showing the placeholder
                // bitmap.
                if (!contact.getPhoto().isDefault()) {
                    contactPictureFrame.setImageBitmap(contact.getPhoto().getThumbnail());
                } else {
                    contactPictureFrame.setImageBitmap(null);
                }

                mModified = true;
            }

        }
        else if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Image results are resolved to a file path and decoded off the UI thread in
            // setPicture.
            setPicture(data);

        }


    }

    /**
     * Runs path lookup and decoding inside a timed progress task. The task's fields carry results
     * from runTask to onFinish, which applies them to the view. Fragment state is touched only in
     * onFinish.
     */
    private void setPicture(final Intent data) {
        DialogUtils.showProgressTimed(R.string.titleProgressWorking, R.string.titleProgressWorking, true, new DialogUtils.ProgressTask() {

            String imagePath;
            Bitmap bitmap;

            @Override
            public final void runTask(DialogUtils.ProgressController controller) {

                // A missing Uri ends the task with imagePath and bitmap still null, so onFinish
                // changes nothing.
                Uri selectedImage = data != null ? data.getData() : null;
                if (selectedImage == null) {
                    return;
                }

                try {

                    Activity context = getActivity();

                    // On API 19+ the media documents provider returns document ids rather than
                    // file paths, so the id is mapped back to a MediaStore table and row.
                    if (Build.VERSION.SDK_INT >= 19 && "com.android.providers.media.documents".equals(selectedImage.getAuthority())) {
                        // Will return "image:x*"
                        String wholeID = DocumentsContract.getDocumentId(selectedImage);

                        // Split at colon: media type first, id second
                        String id = wholeID.split(":")[0];

                        // The selection uses the row id from the document id as its single
                        // argument, passed in the array named projection.
                        String column = "_id=?";
                        String[] projection = {wholeID.split(":")[1]};

                        // Picks the MediaStore table from the media type part of the document id.
                        // Any other type leaves uri null.
                        Uri uri; {
                            Uri tmp = null;

                            if ("image".equals(id)) {
                                tmp = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            }
                            else if ("video".equals(id)) {
                                tmp = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            }
                            else if ("audio".equals(id)) {
                                tmp = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            }

                            uri = tmp;
                        }

                        imagePath = LogUtils.queryDataColumn(context, uri, column, projection);
                    }
                    else if ("content".equalsIgnoreCase(selectedImage.getScheme())) {
                        // Any other content Uri is queried directly with no selection. Uris with
                        // other schemes leave imagePath null and nothing is decoded.
                        imagePath = LogUtils.queryDataColumn(context, selectedImage, null, null);
                    }

                    if (imagePath != null) {
                        // Decodes the file scaled for a 100 by 100 target, which keeps the
                        // in-memory picture small.
                        bitmap = BitmapLoader.decodeFileScaled(imagePath, 100, 100);
                    }


                } catch (Exception e) {
                    // Any failure is only logged; bitmap stays null, so onFinish leaves the
                    // current picture and state unchanged.
                    TinyLog.warnWithArgsAndThrowable(TAG, "run()", e, new Object[0]);
                }


            }

            @Override
            public void onFinish(DialogUtils.ProgressController controller, boolean success) {
                super.onFinish(controller, success);

                // State changes only when decoding produced a bitmap. The path and the cleared
                // contact picture are then set together with the image shown.
                if (bitmap != null) {

                    // The old bitmap is recycled before it is replaced, so its memory is freed at
                    // once. It must not be shown elsewhere after this.
                    if (EntrySettingsFragment.this.contactPictureFrame.getBitmap() != null) {
                        EntrySettingsFragment.this.contactPictureFrame.getBitmap().recycle();
                    }

                    EntrySettingsFragment.this.contactPictureFrame.setImageBitmap(bitmap);
                    selectedImagePath = imagePath;
                    pictureLinkedFromContact = FirewallLevels.zero;
                    mModified = true;
                }
            }

        }, 600);
    }


    @Override
    public void onDestroyView() {

        // Closes the adapters of the name field, the main number panel and every added panel. The
        // check below skips the main panel so its adapter is not closed twice.
        nameText.adapter.close();

        contactNumberPanel.getNumberText().adapter.close();
        for (int i = 0; i < phoneFieldsView.getChildCount(); i++) {
            View v = phoneFieldsView.getChildAt(i);
            if (v instanceof ContactNumberPanel && v != contactNumberPanel) {
                ContactNumberPanel contactNumberPanel = (ContactNumberPanel) v;

                contactNumberPanel.getNumberText().adapter.close();
            }

        }

        super.onDestroyView();
    }


    @Override
    public void onLazyActivityCreated(Bundle savedInstanceState) {
        super.onLazyActivityCreated(savedInstanceState);

        // Setup runs only while attached to an activity. getBaseActivity is cast and used without
        // further checks.
        Activity context = getActivity();
        if (context != null) {

            nameText.setOnItemClickListener(this);

            // INVISIBLE keeps the hide button's space but stops the main panel from being removed,
            // so at least one number field always remains.
            contactNumberPanel.getHideButton().setVisibility(View.INVISIBLE);

            // Tapping the picture opens a popup with clear, pick-from-contacts and
            // pick-from-gallery choices.
            contactPictureFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupMenuHelper popupMenu = new PopupMenuHelper(getActivity(), R.menu.contact_picture_popup);
                    popupMenu.listener = new ActivityListener() {

                        @Override
                        public void onClick(MenuItem item2) {

                            if (R.id.menu_clear_picture == item2.getItemId()) {

                                clearPicture();

                            } else if (R.id.menu_select_from_contact == item2.getItemId()) {

                                selectFromContacts();

                            } else if (R.id.menu_select_from_gallery == item2.getItemId()) {

                                selectFromGallery();

                            }

                        }
                    };

                    popupMenu.showAsDropDown(EntrySettingsFragment.this.contactPictureFrame);
                }

            });

            // The entry to edit comes from the host activity's "EXTRA_ENTRY" extra; it may be
            // null, which editEntry accepts.
            mEditEntry = (Entry) getBaseActivity().extras.get("EXTRA_ENTRY");

            // Filling the form is posted rather than run here, so it happens after the current
            // setup pass.
            post(new Runnable() {

                @Override
                public void run() {
                    editEntry(mEditEntry);
                }
            });
        }

    }


    @Override
    public void onLazyViewCreated(View view, Bundle savedInstanceState) {
        super.onLazyViewCreated(view, savedInstanceState);
    }



    /**
     * Appends a full-width number panel at the end of phoneFieldsView and returns it.
     */
    private ContactNumberPanel addPhonePane() {

        final ContactNumberPanel panel = new ContactNumberPanel(getActivity());
        panel.getHideButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {

                // Only panels that hold a PhoneNumberEntry are recorded for deletion. A panel with
                // only typed text is removed without a trace, since getNumbers and updateEntry
                // read the remaining panels anyway.
                if (panel.getNumber() != null) {
                    mNumbersDeleted.add(panel.getNumber());
                }

                phoneFieldsView.removeView(panel);
                panel.getNumberText().adapter.close();
            }
        });

        // New panels always go last, so fillFromEntry and fillFromContact can find a new panel at
        // index pos.
        phoneFieldsView.addView(panel, LayoutParamsBuilder.of(LayoutParamsBuilder.MATCH, LayoutParamsBuilder.WRAP).params);
        return panel;
    }


    private void clearAllNumbers() {

        // Views are gathered first and removed afterwards, because removing children while
        // indexing through them would shift later children and skip some.
        final Stack<View> s = new Stack<View>();

        // gather views to be removed, keep the main number panel
        for (int i = 0; i < phoneFieldsView.getChildCount(); i++) {

            if (phoneFieldsView.getChildAt(i) != contactNumberPanel) {
                s.push(phoneFieldsView.getChildAt(i));
            }
            else {
                // The main panel stays in place but its text is cleared, so after this call
                // phoneFieldsView holds only an empty main panel.
                contactNumberPanel.getNumberText().setTextUnFiltered(null);
            }

        }

        // Popping the stack removes panels from last to first, each with its adapter closed first.
        while (!s.isEmpty()) {

            View view = s.pop();

            if (view instanceof ContactNumberPanel) {

                ContactNumberPanel panel = (ContactNumberPanel) view;
                panel.getNumberText().adapter.close();
                phoneFieldsView.removeView(panel);
            }
        }

    }


    /**
     * Clears the picture on screen and both pending sources, and resets mEditEntry's picture
     * fields at once, so a later updateEntry with no source keeps the entry without a picture.
     */
    private void clearPicture() {
        contactPictureFrame.setImageBitmap(null);
        pictureLinkedFromContact = FirewallLevels.zero;
        selectedImagePath = null;

        if (mEditEntry != null) {
            mEditEntry.hasPicture = false;
            mEditEntry.picturePBId = FirewallLevels.zero;
            mEditEntry.pictureSource = 0;
            mEditEntry.pictureUri = null;
        }

        mModified = true;
    }

    private void editEntry(Entry entry) {
        // mModified is reset before filling the form, so edits made by fillFromEntry itself do not
        // count as user changes.
        mModified = false;

        if (entry != null) {
            fillFromEntry(entry);

            EntrySetupActivity ac = (EntrySetupActivity) getActivity();
            // Assumes the host is an EntrySetupActivity. The keyboard is shown only for a new
            // entry or one opened from a lookup Uri.
            boolean showKeyboard = ac.fromLookupUri || ac.isNewEntry;

            // give focus to corresponding view
            if (showKeyboard) {

                // Focus goes to the name field while it is empty; otherwise the search moves on to
                // the number fields.
                ContactNumberAutoCompleteTextView newView = nameText;
                if (!StringUtils.isEmpty(nameText.getText())) {

                    newView = contactNumberPanel.getNumberText();
                    if (newView.getText() != null && phoneFieldsView.getChildCount() > 0) {

                        // Walks the panels from last to first and stops at the first non-empty
                        // one, so focus lands on the earliest empty panel of the trailing run.
                        // With children [main "123", B empty, C empty], C and then B are chosen
                        // and main stops the loop, so B gets focus.
                        for (int i = phoneFieldsView.getChildCount() - 1; i >= 0; i--) {
                            View child = phoneFieldsView.getChildAt(i);
                            if (child instanceof ContactNumberPanel) {
                                ContactNumberPanel panel = (ContactNumberPanel) child;
                                if (!StringUtils.isEmpty(panel.getNumberText().getText())) {
                                    break;
                                }
                                newView = panel.getNumberText();
                            }
                        }
                    }

                }

                // bring up the keyboard only for an empty field
                if (newView != null && StringUtils.isEmpty(newView.getText())) {

                    // If the chosen field already has text, for example when the last panel is
                    // filled, neither focus nor keyboard changes.
                    newView.requestFocus();
                    InputMethodManager imm = (InputMethodManager) AppResources.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(newView, 0);
                }

            }

        }
    }


    /**
     * Fills the form from a phone-book contact. addedByLink true links the contact; false copies
     * its data but leaves contactFromBook null.
     */
    private void fillFromContact(ContactBase contact, boolean addedByLink) {

        // if true then user has intentionally linked this
        if (addedByLink)
            contactFromBook = contact;
        else
            contactFromBook = null;

        nameText.setTextUnFiltered(contact.getDisplayName());
        contactPictureFrame.setLinkStatus(addedByLink);

        // A contact carries no entry color, so the color resets to the clActionBarLight resource.
        mColor = getResources().getColor(R.color.clActionBarLight);
        contactColorPreview.setBackgroundColor(mColor);


        // update widget text
        updateLinkText();

        // update picture
        ContactPhoto thumbnail = contact.getPhoto();
        if (!thumbnail.isDefault())
            contactPictureFrame.setImageBitmap(thumbnail.getThumbnail());
        else
            contactPictureFrame.setImageBitmap(PhoneBookUtils.getDefaultContactPhotoSmall());

        // Records the contact picture source so the next updateEntry stores pictureSource 1.
        pictureLinkedFromContact = contact.getNumberCount();

        // Starts from an empty main panel only, so the first number fills it and each later number
        // gets a new panel.
        clearAllNumbers();
        // update numbers
        int pos = 0;
        for (PhoneNumberEntry number : contact.getNumbers())
        {
            if (pos == 0) {
                contactNumberPanel.getNumberText().setTextUnFiltered(number.getNumberFormatted());
            }
            else {

                // After clearAllNumbers only the main panel remains, so for each later number pos
                // equals the child count and a new panel is added at index pos. A contact with
                // three numbers gives the main panel plus two panels.
                if (pos > phoneFieldsView.getChildCount() - 1) {

                    addPhonePane();
                    ContactNumberPanel panel = (ContactNumberPanel) phoneFieldsView.getChildAt(pos);
                    panel.getNumberText().setTextUnFiltered(number.getNumberFormatted());
                }
            }

            pos++;
        }
    }

    private void fillFromEntry(Entry entry) {

        // A non-zero linkedPBId reloads the linked contact from the phone book so the link text
        // can show it.
        if (entry.linkedPBId != FirewallLevels.zero) {
            this.contactFromBook = PhoneBookContact.loadById(entry.linkedPBId);
        }  else {
            this.contactFromBook = null;
        }

        // widget text
        updateLinkText();

        // name
        nameText.setTextUnFiltered(entry.getDisplayName());

        // picture
        this.contactPictureFrame.setContact(entry);

        // color
        mColor = entry.color1;
        // The preview shows the stored color, and mColor keeps it so saving without picking writes
        // the same value back.
        contactColorPreview.setBackgroundColor(mColor);

        clearAllNumbers();
        // numbers
        int pos = 0;
        for (PhoneNumberEntry number : entry.getNumbers())
        {
            if (pos == 0) {
                // Panels get the entry's own PhoneNumberEntry objects via setNumber, unlike
                // fillFromContact, which sets only text.
                contactNumberPanel.setNumber(number);
            }
            else {

                if (pos > phoneFieldsView.getChildCount() - 1) {

                    addPhonePane();
                    ContactNumberPanel panel = (ContactNumberPanel) phoneFieldsView.getChildAt(pos);
                    panel.setNumber(number);
                }
            }

            pos++;
        }
    }


    private void selectFromContacts() {

        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        // SessionWatcher is paused while the picker is in front and is re-enabled from
        // onActivityResult.
        SessionWatcher.getInstance().disable();
        startActivityForResult(pickContact, REQUEST_PICK_CONTACT);

    }

    private void selectFromGallery() {

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");


        // Disabled before the permission request; a denial re-enables it at once, because
        // onActivityResult will not run.
        SessionWatcher.getInstance().disable();

        PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback() {

            @Override
            public void onResult(boolean result) {
                if (result) {
                    startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                }
                else {
                    SessionWatcher.Holder.INSTANCE.enable();
                }
            }
        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }



    private void showColorPicker() {

        String[] strArr = getResources().getStringArray(R.array.contactColors);

        final ArrayList<Integer> colors = new ArrayList<Integer>();
        for (String s : strArr) {
            // Long.decode accepts 32-bit ARGB hex above the int range. For example 0xFF000000
            // decodes to 4278190080, and intValue keeps the same 32 bits as -16777216.
            colors.add(Long.decode(s).intValue());
        }

        final ExArrayAdapter<Integer> adapter = new ExArrayAdapter<Integer>(getActivity(), colors, new ColorRenderer(), (byte) 0);

        GridView gridView = new GridView(getActivity());

        gridView.setGravity(android.view.Gravity.CENTER);
        // Shows the colors in four columns in a popup anchored to the color button.
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);

        int defPadding = ResourceUtils.dpToPx(10);
        gridView.setPadding(defPadding, defPadding, defPadding, defPadding);

        gridView.setHorizontalSpacing(ResourceUtils.dpToPx(15));
        gridView.setVerticalSpacing(ResourceUtils.dpToPx(25));

        gridView.setSelector(AttributeUtil.resolveDrawable(getActivity(), R.attr.defaultSelectorBackground, R.drawable.def_selector_trans_pressed_light));
        gridView.setDrawSelectorOnTop(true);

        final MenuPopupWindow popup = MenuPopupWindow.create(gridView, R.attr.colorPopupStyle);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a color updates only mColor and the preview; the entry changes on save.
                mColor = adapter.getItem(position);
                contactColorPreview.setBackgroundColor(mColor);

                popup.dismiss();
                mModified = true;
            }

        });


        popup.showAsDropDown(contactColorBtn);

    }


    /**
     * Unlinking affects only this fragment's state and texts. The entry's linkedPBId becomes zero
     * at the next updateEntry.
     */
    private void unlinkContact() {
        contactFromBook = null;
        updateLinkText();
        contactPictureFrame.setLinkStatus(false);
    }

    /**
     * With a linked contact, shows two clickable texts: the contact name, which opens the contact,
     * and an unlink prompt. Without one, both texts are cleared.
     */
    private void updateLinkText() {

        if (contactFromBook != null) {

            // update simple text
            SpannableString linkText = new SpannableString(getString(R.string.linkedTo) + " " + contactFromBook.getDisplayName());
            SpannableString unlinkText = new SpannableString(getString(R.string.linkUnlink));



            // The span covers only the name at the end of the text, from length minus name length
            // to length. For a label "Linked to" and the name "Ann", the text has 13 characters
            // and the span covers 10 to 13.
            linkText.setSpan(new ContactLinkSpan("contact_id:" + contactFromBook.getNumberCount(), new ContactLinkSpan.SpanClickListener() {

                @Override
                public void onSpanClick() {

                    // Opens the contact by appending its id to the Contacts content Uri.
                    Intent contactsIntent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Integer.toString(contactFromBook.getNumberCount())));
                    startActivity(contactsIntent);
                }
            }), linkText.length() - contactFromBook.getDisplayName().length(), linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            unlinkText.setSpan(new ContactLinkSpan("unlink" + contactFromBook.getNumberCount(), new ContactLinkSpan.SpanClickListener() {

                @Override
                public void onSpanClick() {

                    // Unlinking happens only on the positive button; cancel leaves the link.
                    Dialog d = DialogUtils.createDialogWithTitleRes(R.string.promptUnlinkContact, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                unlinkContact();
                            }
                        }

                    }, new int[]{R.string.unlink, R.string.cancel});

                    d.show();


                }
            }), 0 , unlinkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            this.linkText.setText(linkText);
            this.unlinkText.setText(unlinkText);

            // LinkMovementMethod is needed for the TextViews to send taps to the spans' onClick.
            this.linkText.setMovementMethod(LinkMovementMethod.getInstance());
            this.unlinkText.setMovementMethod(LinkMovementMethod.getInstance());

        }
        else {

            this.linkText.setText(null);
            this.unlinkText.setText(null);

        }

    }


    /**
     * True as soon as any number field holds text. The main panel is checked first and again as a
     * child of phoneFieldsView, which does not change the result.
     */
    private boolean isSomeNumbersAdded() {

        boolean result = StringUtils.isNotEmpty(contactNumberPanel.getNumberText().getText().toString());
        for (int i = 0; i < phoneFieldsView.getChildCount(); i++) {

            result = result || !StringUtils.isEmpty(((ContactNumberPanel) phoneFieldsView.getChildAt(i)).getNumberText().getText().toString());
            if (result) {
                break;
            }

        }

        return result;
    }


    /**
     * Fields bound by layout id; clicks on the two fields marked clickable reach onClick.
     */
    @ViewId(id = "R.id.nameText") ContactNameAutoCompleteTextView nameText;

    @ViewId(id = "R.id.addNumberButton", clickable = true) Button addNumberButton;
    @ViewId(id = "R.id.contactPictureFrame") ContactPicture contactPictureFrame;


    @ViewId(id = "R.id.contactNumberPanel") ContactNumberPanel contactNumberPanel;
    @ViewId(id = "R.id.phoneFieldsView") ViewGroup phoneFieldsView;

    /**
     * Handles the add-number and color buttons, then always passes the click on to the base class.
     */
    @Override
    public void onClick(View v) {

        if (addNumberButton == v) {
            ContactNumberPanel number = addPhonePane();
            // A new panel takes focus and opens the keyboard, so the user can type the number
            // right away.
            number.numberText.requestFocus();
            InputMethodManager imm = (InputMethodManager) AppResources.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(number.getNumberText(), 0);

        }
        else if (contactColorBtn == v) {
            this.showColorPicker();
        }


        super.onClick(v);
    }


    @ViewId(id = "R.id.linkText") TextView linkText;
    @ViewId(id = "R.id.unlinkText") TextView unlinkText;

    @ViewId(id = "R.id.contactColorBtn", clickable = true) View contactColorBtn;
    @ViewId(id = "R.id.contactColorPreview") View contactColorPreview;

    /**
     * Set by picture, contact and color actions and read first by isEntryChanged. Name and number
     * edits are detected by comparison instead.
     */
    private boolean mModified;


    /**
     * URLSpan whose click calls a callback instead of opening its url string; the string only
     * distinguishes the spans.
     */
    static final class ContactLinkSpan extends URLSpan implements ParcelableSpan {

        interface SpanClickListener {

            void onSpanClick();

        }


        private SpanClickListener callback;

        public ContactLinkSpan(String url, SpanClickListener callback) {
            super(url);

            this.callback = callback;
        }


        /**
         * Overriding onClick stops URLSpan from opening the url. With a null callback a click does
         * nothing.
         */
        @Override
        public final void onClick(View v) {
            if (callback != null) {
                getURL();
                callback.onSpanClick();
            }
        }
    }



    /**
     * Handles the host's Save, Validate and isUnchanged actions. A false return blocks the action;
     * anything else, including an unknown action, returns true.
     */
    @Override
    public boolean onAction(ActionListener.Action2 action, Object object) {

        if (ActionListener.Action2.Save == action) {

            if (object != null) {
                updateEntry((Entry) object);
            }

        }

        else if (ActionListener.Action2.Validate == action) { // check for an entry without numbers before saving

            // With no number, the error is set on the main number field in a posted runnable. The
            // host is switched to page 0, where this form is presumably shown.
            if (!isSomeNumbersAdded()) {

                post(new Runnable() {

                    @Override
                    public void run() {

                        contactNumberPanel.getNumberText().setError(getString(R.string.errNoNumbersDefined));
                        contactNumberPanel.getNumberText().requestFocus();

                    }
                });

                getBaseActivity().onPageChanged(0);
                return false;
            }
            else {
                // A number already used by another entry blocks validation and names that entry in
                // a cancel-only dialog.
                Entry existingEntry = findEntryWithNumbers();
                if (existingEntry != null) {

                    Dialog dialog = DialogUtils.createDialogWithMessage(ExFactory.getString(R.string.numbersAlreadyAdded, new Object[]{existingEntry.getDisplayName()}), new int[]{R.string.cancel});
                    dialog.show();

                    return false;
                }
                else {

                    // Validation passed, so pending deletions are applied to mEditEntry now.
                    validateEntryNumbers();
                }
            }


        }

        else if (ActionListener.Action2.isUnchanged == action) {
            // isUnchanged expects the stored entry as the object and returns the negation of
            // isEntryChanged.
            return !isEntryChanged((Entry) object);

        }

        return true;
    }


    /**
     * Removes the recorded deletions from mEditEntry and clears the list, so they are not applied
     * again when updateEntry runs.
     */
    private void validateEntryNumbers() {

        for (final PhoneNumberEntry number : mNumbersDeleted) {
            mEditEntry.removeNumber(number);
        }

        mNumbersDeleted.clear();
    }


    /**
     * Returns a stored entry, other than the one being edited, that already has any of the form's
     * normalized numbers.
     */
    private Entry findEntryWithNumbers() {

        final FunctionalList<PhoneNumberEntry> numbers = getNumbers();

        return FirewallDb.getInstance().entries.find(new FunctionalTypes.Predicate() {

            @Override
            public boolean test(Object item1) {

                final Entry entry = (Entry) item1;

                // A new entry is checked against every stored entry; an existing one skips its own
                // _id, so its own numbers do not count as duplicates.
                return (mEditEntry.isNew() || entry._id != mEditEntry._id) && numbers.find(new FunctionalTypes.Predicate() {

                    @Override
                    public boolean test(Object item2) {

                        PhoneNumberEntry number = (PhoneNumberEntry) item2;

                        return number != null && entry.hasNumber(number.getNumber());
                    }
                }) != null;
            }
        });
    }

    private boolean isEntryChanged(Entry entry) {

        // Any picture, contact or color change counts as a change without comparing fields.
        if (mModified) {
            return mModified;
        }

        if (!nameText.getText().toString().equals(entry.numberName)) {
            return true;
        }

        List<PhoneNumberEntry> existingNumbers = entry.getNumbers();
        FunctionalList<PhoneNumberEntry> dialogNumbers = getNumbers();


        if (existingNumbers == null && !dialogNumbers.isEmpty()) {
            return true;
        }

        if (existingNumbers instanceof ArrayList) {
            return true;
        }
        else {

            // Different counts mean a change. For equal counts, the two-way comparison below
            // decides, ignoring order.
            if (existingNumbers != null && dialogNumbers != null && dialogNumbers.size() != existingNumbers.size()) {
                return true;
            }
            else {

                return !compareNumbers(existingNumbers, dialogNumbers);
            }

        }

    }


    /**
     * True when every number in each collection has an isEqual match in the other, ignoring order.
     * [A, B] and [B, A] match. [A, A] and [A] also match, so callers compare sizes first.
     */
    public boolean compareNumbers(Collection<PhoneNumberEntry> sourceList, Collection<PhoneNumberEntry> targetList) {

        return compareNumbersFrom(sourceList, targetList) && compareNumbersFrom(targetList, sourceList);
    }


    /**
     * Checks one direction only: every number in sourceList must have an isEqual partner in
     * targetList. An empty sourceList gives true. The cost grows with the product of the two
     * sizes.
     */
    public boolean compareNumbersFrom(Collection<PhoneNumberEntry> sourceList, Collection<PhoneNumberEntry> targetList) {

        for (PhoneNumberEntry num1 : sourceList) {

            boolean result = false;
            for (PhoneNumberEntry num2 : targetList) {

                if (num1.isEqual(num2)) {
                    result = true;
                    break;
                }
            }

            if (!result)
                return false;
        }

        return true;
    }


    /**
     * Builds a list with one EntryNumber per panel, the main panel included. Empty fields still
     * produce an entry, and every child is assumed to be a ContactNumberPanel.
     */
    private FunctionalList<PhoneNumberEntry> getNumbers() {

        final FunctionalList<PhoneNumberEntry> dialogNumbers = new FunctionalArrayList<PhoneNumberEntry>();

        for (int i = 0; i < phoneFieldsView.getChildCount(); i++) {
            String phoneNum = ((ContactNumberPanel) phoneFieldsView.getChildAt(i)).getNumberText().getText().toString();
            EntryNumber newNum = new EntryNumber();

            // Normalizing makes the duplicate search and the change check compare numbers
            // regardless of formatting.
            phoneNum = ContactUtils.normalizeNumber(phoneNum);

            newNum.number = phoneNum;

            dialogNumbers.add(newNum);
        }

        return dialogNumbers;
    }


    /**
     * Called when a contact is picked from the name field's suggestions. It loads the contact's
     * primary phone row and offers to copy the contact into the form.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ContactBase contactBase = (ContactBase) parent.getAdapter().getItem(position);
        Cursor cursor = PhoneBookUtils.getPrimaryPhoneCursor(contactBase.getNumberCount());

        // With no phone row, the cursor is closed and nothing else happens; the other branch
        // closes it right after reading.
        if (cursor.moveToFirst()) {
            final ContactBase contact = PhoneBookContact.fromCursor(cursor, ContactBase.DisplayMode.Name);
            cursor.close();

            Dialog d = DialogUtils.createDialogWithTitleRes(R.string.promptLinkContact, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        // Copy, not link: addedByLink false leaves contactFromBook null, so the
                        // entry will not stay tied to the contact.
                        fillFromContact(contact, false);
                    }
                }

            }, new int[]{R.string.copy, R.string.cancel});

            d.show();

        }
        else {
            cursor.close();
        }

    }


}
