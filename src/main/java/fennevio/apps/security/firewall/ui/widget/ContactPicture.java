/*
 * Displays a contact photo with a bottom-right badge and a bottom-left linked icon, and loads full
 * images off the calling thread. setContact checks whether the contact or its photo key changed,
 * then calls loadContact. loadContact shows the default photo at once, uses a BitmapCache hit when
 * one is drawable, or posts a load to the shared background handler that fills the cache and posts
 * the result through uiHandler. Both posted tasks re-check the contact field, so a result for a
 * contact that has since been replaced is dropped. Clicks go through a transparent overlay and
 * open QuickContactActivity for Entry contacts.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.BitmapCache;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.ui.QuickContactActivity;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.utils.PhoneBookUtils;

/**
 * Компонент вывода изображения контакта
 */
public class ContactPicture extends FrameLayout implements View.OnClickListener {

    /**
     * Both handlers are static, so all instances queue their photo loads on this one named handler
     * and deliver results through uiHandler.
     */
    private static final Handler backgroundHandler = ExExecutor.getNamedHandler("ContactPicture-thread", null);

    private static final Handler uiHandler = ExExecutor.createHandler((Handler.Callback) null);
    private Contact contact;
    /**
     * Holds the photo lookup key of the shown contact, or null when there is no contact or no
     * photo. setContact compares against it to detect a changed photo.
     */
    private String pictureKey;
    private ImageView pictureView;
    private View clickOverlay;
    private ImageView badgeView;
    private ImageView linkedIcon;
    private Bitmap bitmap;

    public ContactPicture(Context context) {
        super(context);
        init(context);
    }

    public ContactPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactPicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pictureView = new ImageView(context);
        badgeView = new ImageView(context);
        linkedIcon = new ImageView(context);
        linkedIcon.setImageResource(R.drawable.ic_stat_contact_linked);
        linkedIcon.setVisibility(GONE);
        linkedIcon.setPadding(3, 3, 3, 3);
        clickOverlay = new View(context);

        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children stack in the order they are added. The overlay is added last so it draws above
        // the photo and icons and takes the touches with its selector background.
        addView(pictureView, AdSizes.matchParent().params);
        addView(badgeView, AdSizes.wrapContent().gravity(Gravity.RIGHT | Gravity.BOTTOM).params);

        addView(linkedIcon, AdSizes.wrapContent().gravity(Gravity.LEFT | Gravity.BOTTOM).params);
        addView(clickOverlay, AdSizes.matchParent().params);

        pictureView.setImageResource(R.drawable.ic_contact_picture_holo_light);
        badgeView.setImageResource(R.drawable.btn_divot);
        clickOverlay.setBackgroundResource(R.drawable.default_selector_transparent_light);
        clickOverlay.setClickable(true);

        // This call goes through the override below, so it lands on clickOverlay, which must
        // already exist at this point.
        setOnClickListener(this);
    }

    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setContact(final Contact newContact) {
        // A new or unequal contact always reloads. Even a null current contact with a null
        // argument calls loadContact, which resets to the default photo.
        if (contact != null && !contact.equals(newContact) || contact == null) {
            loadContact(newContact);
            return;
        }

        // For an equal contact the image reloads only when the lookup key changed, for example
        // from null to a key or from one key to another. An unchanged key keeps the current image.
        if (contact.equals(newContact)) {
            String key = newContact.getPhoto() != null ? newContact.getPhoto().getLookupKey() : null;
            if ((pictureKey == null && key != null) || (pictureKey != null && !pictureKey.equals(key)))
                loadContact(newContact);
        }
    }

    public void setLinkStatus(boolean linkStatus) {

    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            pictureView.setImageBitmap(PhoneBookUtils.getDefaultContactPhotoSmall());
            return;
        }

        pictureView.setImageBitmap(bitmap);
    }

    /**
     * The overlay covers the whole frame and receives the clicks. A caller's listener therefore
     * replaces the QuickContactActivity behaviour in onClick.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickOverlay.setOnClickListener(listener);
    }

    /**
     * Загрузить новый контакт
     *
     * @param newContact Новый контакт, который необходимо вывести
     */
    private void loadContact(final Contact newContact) {
        if (newContact == null) {
            pictureKey = null;
            contact = null;

            setImageBitmap(PhoneBookUtils.getDefaultContactPhotoSmall());

            return;
        }

        contact = newContact;

        pictureKey = (contact.getPhoto() != null ? contact.getPhoto().getLookupKey() : null);

        // With no key there is nothing to load, so the default photo is shown and no background
        // task is posted.
        if (pictureKey == null) {
            setImageBitmap(PhoneBookUtils.getDefaultContactPhotoSmall());
            return;
        }

        // A recycled cached bitmap cannot be drawn, so it counts as a miss.
        Bitmap bitmap = (Bitmap) BitmapCache.getInstance().get(pictureKey);
        if (bitmap != null && bitmap.isRecycled())
        {
            bitmap = null;
        }

        pictureView.setImageBitmap(bitmap != null ? bitmap : PhoneBookUtils.getDefaultContactPhotoSmall());

        if (bitmap != null) return;

        // The key is captured so the task loads the key for this request even if a later call
        // changes pictureKey.
        final String key = pictureKey;

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap newBitmap = null;

                Contact current = contact;
                // getPhoto() is non-null here because key came from it. The load is skipped,
                // leaving newBitmap null, if the view now holds another contact or the photo is
                // the default one.
                if (current != null && current.equals(newContact) && (!newContact.getPhoto().isDefault())) {
                    if(key != null)
                    {
                        Bitmap cachedBitmap = (Bitmap) BitmapCache.getInstance().get(key);
                        if(cachedBitmap == null || cachedBitmap.isRecycled())
                        {
                            cachedBitmap = newContact.getPhoto().getFullImage();
                            if(cachedBitmap != null && key != null)
                                BitmapCache.getInstance().put(key, cachedBitmap);
                        }

                        newBitmap = cachedBitmap;
                    }
                }

                if (newBitmap == null || newBitmap.isRecycled())
                    newBitmap = PhoneBookUtils.getDefaultContactPhotoSmall();

                final Bitmap bitmap1 = newBitmap;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The contact is checked again on delivery because it may have changed
                        // while the image was loading.
                        if (contact == null || !contact.equals(newContact)) return;

                        pictureView.setImageBitmap(bitmap1);
                        invalidate();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only Entry contacts carry an id to open. Other Contact types ignore the click.
        if (contact != null && contact instanceof Entry) {
            getContext().startActivity(QuickContactActivity.createIntent(((Entry) contact).getId()));
        }
    }
}
