/*
 * Renders one call or SMS/MMS log row and lets the user swipe it. Subclasses supply the layout and
 * extra setup; the constructor inflates that layout, looks up the shared child views and lays a
 * swipe panel over the selector area. bindSormEntry binds a group of log entries and also shows up
 * to three call icons, while bindLogEntry binds a single entry. Both resolve the contact, fill in
 * the name, time and body, then tint mainFrame. A swipe listener calls onSwipeProgress repeatedly
 * and then either animateDismiss or resetSwipe; these share the open/closed flags and the panel
 * position, and isSwipeable depends on the number seen by the last bind.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.config.MessageItemCache;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.ui.widget.swipe.SwipeDismissTouchListener;
import fennevio.apps.security.firewall.ui.widget.swipe.SwipeableItem;

import java.util.Iterator;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.anim.compat.animation.TweenAnimation;
import tiny.lib.misc.anim.compat.view.ViewProps;
import tiny.lib.misc.anim.compat.view.ViewTween;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.ContactPhoto;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.utils.PhoneBookUtils;
import tiny.lib.phone.mms.ui.MessageItem;
import tiny.lib.phone.mms.ui.MessageListItem;
import tiny.lib.phone.mms.util.SmileyParser;
import tiny.lib.phone.mms.worker.MmsManager;
import tiny.lib.sorm.group.GroupList;

public abstract class SwipeLogItemView extends RelativeLayout implements SwipeableItem {

    protected ContactPicture contactPicture;
    protected TextView messageText;
    protected TextView messageFrom;
    protected TextView messageFromNumber;
    protected TextView messageBody;
    protected TextView messageSubBody;
    protected TextView messageAdditional;
    protected ImageView callEventIcon1;
    protected ImageView callEventIcon2;
    protected ImageView callEventIcon3;
    protected TextView mmsDownloadButton;
    protected View mainFrame;
    protected View selectorView;

    protected MessageListItem messageListItem;

    /**
     * Default only: the constructor replaces it with Config.getLogsTimeFormat(), which is read
     * once per view and not on each bind.
     */
    protected Config.LogsTimeFormat dateStyle = Config.LogsTimeFormat.Relative;

    private final boolean showContactPicture;
    private final boolean showSubject;

    /**
     * Records whether the open tweens (progress at or above 0.5) or the close tweens were started
     * last. At most one is true. Both false means neither has run since the last reset, so the
     * next progress value starts one of them.
     */
    private boolean swipeOpened;
    private boolean swipeClosed;
    private ViewGroup swipePanel;
    private View swipeTextPanel;
    private View swipeLabel;
    private View releaseLabel;
    /**
     * Platform short animation duration in milliseconds, read once and used by every swipe tween
     * except resetSwipe's fade, which reads it again.
     */
    private int animTime;

    /**
     * Result of NumberUtils.isPhoneNumber on the last bound entry's number. It is false until the
     * first bind, and isSwipeable returns it.
     */
    private boolean isNumeric;

    /**
     * Vertical side the text panel was last tweened to. Unknown after resetSwipeViews, which
     * forces the next onSwipeProgress to tween translationY again.
     */
    private SwipePosition panelPosition = SwipePosition.Unknown;

    public SwipeLogItemView(final Context context, final boolean showContactPicture,
                            final boolean showSubject) {
        super(context);
        this.showContactPicture = showContactPicture;
        this.showSubject = showSubject;

        dateStyle = Config.getLogsTimeFormat();

        // Inflated with attachToRoot true, so the layout's children become children of this view
        // and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        messageListItem = (MessageListItem) findViewById(R.id.msg_list_item_recv);

        mainFrame = findViewById(R.id.mainFrame);
        selectorView = findViewById(R.id.selectorView);
        contactPicture = (ContactPicture) findViewById(R.id.contactPictureFrame);

        // The picture is hidden and sized to zero; the bind methods also skip setContact, because
        // showContactPicture is false.
        if (!this.showContactPicture) {
            contactPicture.getLayoutParams().width = 0;
            contactPicture.getLayoutParams().height = 0;
            contactPicture.setVisibility(View.GONE);
        }

        messageFrom = (TextView) findViewById(R.id.messageFrom);
        messageFromNumber = (TextView) findViewById(R.id.messageFromNum);
        messageText = (TextView) findViewById(R.id.messageText);
        messageSubBody = (TextView) findViewById(R.id.messageSubBody);
        messageAdditional = (TextView) findViewById(R.id.messageAdditional);
        messageBody = (TextView) findViewById(R.id.messageBody);
        callEventIcon1 = (ImageView) findViewById(R.id.callEvent1);
        callEventIcon2 = (ImageView) findViewById(R.id.callEvent2);
        callEventIcon3 = (ImageView) findViewById(R.id.callEvent3);
        mmsDownloadButton = (TextView) findViewById(R.id.mmsDownloadButton);

        // The icons start hidden and are shown only by updateCallIcons or showSingleCallIcon, for
        // call rows.
        if (callEventIcon1 != null) {
            callEventIcon1.setVisibility(View.GONE);
        }
        if (callEventIcon2 != null) {
            callEventIcon2.setVisibility(View.GONE);
        }
        if (callEventIcon3 != null) {
            callEventIcon3.setVisibility(View.GONE);
        }

        // Inflated without attaching and then added last, with all four edges aligned to
        // selectorView. It covers exactly the selector area and, as the last child, draws above
        // the row content.
        swipePanel = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.log_item_swipe_panel, this, false);
        addView(swipePanel, AdSizes.newRelativeParams()
                .addRule(RelativeLayout.ALIGN_BOTTOM, R.id.selectorView)
                .addRule(RelativeLayout.ALIGN_TOP, R.id.selectorView)
                .addRule(RelativeLayout.ALIGN_LEFT, R.id.selectorView)
                .addRule(RelativeLayout.ALIGN_RIGHT, R.id.selectorView)
                .params);

        // These ids live in the swipe panel, so the lookups must come after the addView above.
        swipeTextPanel = findViewById(R.id.swipeTextPanel);
        swipeLabel = findViewById(R.id.swipeLabel);
        releaseLabel = findViewById(R.id.releaseLabel);

        animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);


        // Runs last, so subclasses can rely on every field above being set.
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Both abstract hooks are called from the base constructor, before subclass field initializers
     * and constructor bodies run, so implementations must not depend on subclass state.
     */
    protected abstract void initViews();

    /**
     * Called once, during construction. The layout must contain mainFrame, selectorView,
     * contactPictureFrame and the message TextViews, which are used later without null checks.
     */
    protected abstract int getLayoutId();

    protected View getSelectorView() {
        return selectorView;
    }

    /**
     * Highlights the selector with the pressed color, or removes its background. API 16 and later
     * use setBackground; older releases use the equivalent setBackgroundDrawable.
     */
    @TargetApi(16)
    public void setBackSelected(boolean selected) {
        if (selected) {
            selectorView.setBackgroundResource(R.color.clSelectorDefaultPressedLight);
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                selectorView.setBackground(null);
            } else {
                selectorView.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * With true, the number line follows the show-numbers-in-logs setting. With false it is always
     * visible. bindSormEntry passes true and bindLogEntry passes false.
     */
    private void setNumberVisibility(boolean isMms) {
        if (isMms) {
            int vis = Config.isShowNumbersInLogs() ? View.VISIBLE : View.GONE;
            messageFromNumber.setVisibility(vis);
        } else {
            messageFromNumber.setVisibility(View.VISIBLE);
        }
    }

    public void setEvent(final GroupList.GroupAccess<LogEntry> group) {
        bindSormEntry(group, null, 0);
    }

    /**
     * Hides the optional views first because the same view can be rebound to a different entry;
     * otherwise an earlier MMS row would leave its sub body, list item or download button showing.
     * Any exception during binding is logged and swallowed.
     */
    public final void bindSormEntry(final GroupList.GroupAccess<LogEntry> group, final CharSequence highlight, final int opts) {
        try {
            if (mmsDownloadButton != null) {
                mmsDownloadButton.setVisibility(GONE);
            }
            if (messageSubBody != null) {
                messageSubBody.setVisibility(GONE);
            }
            if (messageListItem != null) {
                messageListItem.setVisibility(GONE);
            }

            // The group's key entry drives the name, time, body and tint; the other members only
            // feed the call icons.
            final LogEntry entry = group.getKey();

            setNumberVisibility(true);

            // Outgoing entries resolve to selfContact, so the name line shows R.string.me. Other
            // entries use their stored contact, and when that is null the formatted number is
            // shown instead.
            final Contact contact = resolveContact(entry);
            isNumeric = NumberUtils.isPhoneNumber(entry.getNumber());

            // For calls the tint comes from entry.getContact() rather than the resolved contact,
            // so an outgoing call to an Entry still uses that Entry's color1. Incoming calls use
            // getContactColor and every other side uses getContactBackgroundColor. Without a
            // background drawable the color becomes a plain background instead of a filter.
            if (entry.getType() == EventType.Call) {
                bindCallStack(group, contact, highlight, opts);
                switch (entry.getSide()) {
                    case Incoming:
                        if (mainFrame.getBackground() != null) {
                            // SRC_ATOP paints the color only over the drawable's own pixels, so
                            // the frame keeps its shape.
                            mainFrame.getBackground().clearColorFilter();
                            mainFrame.getBackground().setColorFilter(getContactColor(entry.getContact()), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            mainFrame.setBackgroundColor(getContactColor(entry.getContact()));
                        }
                        break;
                    default:
                        if (mainFrame.getBackground() != null) {
                            mainFrame.getBackground().clearColorFilter();
                            mainFrame.getBackground().setColorFilter(getContactBackgroundColor(entry.getContact()), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            mainFrame.setBackgroundColor(getContactBackgroundColor(entry.getContact()));
                        }
                        break;
                }

            } else if (entry.getType() == EventType.Sms || entry.getType() == EventType.Mms) {
                // Message rows call getBackground() without a null check, so their layout needs a
                // background on mainFrame; if it is missing, the handler below catches and logs
                // the failure. Event types other than call, SMS and MMS get neither branch.
                switch (entry.getSide()) {
                    case Incoming:
                        bindSormMessage(group, contact, highlight, opts);
                        mainFrame.getBackground().clearColorFilter();
                        mainFrame.getBackground().setColorFilter(getContactColor(entry.getContact()), PorterDuff.Mode.SRC_ATOP);
                        break;
                    default:
                        bindSormMessage(group, contact, highlight, opts);
                        mainFrame.getBackground().clearColorFilter();
                        mainFrame.getBackground().setColorFilter(getContactBackgroundColor(entry.getContact()), PorterDuff.Mode.SRC_ATOP);
                        break;
                }
            }

        } catch (Exception e) {
            TinyLog.errorWithMessageAndThrowable("Logs", "setEvent()", e);
        }
    }

    /**
     * Photo returned by selfContact when the phone book's self contact can't be read. It reports
     * itself as the default and serves the default photo bitmaps.
     */
    private static final ContactPhoto unknownContactInfo = new ContactPhoto() {
        @Override
        public final Bitmap getFullImage() {
            return PhoneBookUtils.getDefaultContactPhoto();
        }

        @Override
        public final Bitmap getThumbnail() {
            return PhoneBookUtils.getDefaultContactPhotoSmall();
        }

        @Override
        public final String getLookupKey() {
            return "Unknown";
        }

        @Override
        public final boolean isDefault() {
            return true;
        }
    };

    /**
     * Contact used for outgoing entries: its name is the localized R.string.me and its photo comes
     * from the phone book's self contact. It exposes no numbers (null list, null iterator, null
     * primary number, count 0), so callers must not iterate it.
     */
    private static final Contact selfContact = new Contact() {

        @Override
        public final ContactPhoto getPhoto() {
            // Any failure here, including a null self contact causing a NullPointerException,
            // falls back to unknownContactInfo.
            try {
                return PhoneBookUtils.getSelfContact().getPhoto();
            } catch (Exception e) {
                return unknownContactInfo;
            }
        }

        @Override
        public final String getDisplayName() {
            return AppResources.context.getString(R.string.me);
        }

        @Override
        public final List<PhoneNumberEntry> getNumbers() {
            return null;
        }

        @Override
        public final Iterator<PhoneNumberEntry> iterator() {
            return null;
        }

        @Override
        public final PhoneNumberEntry getPrimaryNumber() {
            return null;
        }

        @Override
        public final int getNumberCount() {
            return 0;
        }
    };

    /**
     * Only Outgoing maps to selfContact; Incoming and Missed entries keep their stored contact,
     * which may be null.
     */
    private static Contact resolveContact(final LogEntry entry) {
        if (entry.getSide() == EventSide.Outgoing) {
            return selfContact;
        } else {
            return entry.getContact();
        }
    }

    public void setEvent(final LogEntry entry) {
        bindLogEntry(entry, null, 0);
    }

    /**
     * Single-entry counterpart of bindSormEntry. It shows one call icon for the entry, keeps the
     * number line always visible, and tints with the resolved contact, so outgoing rows get the
     * light action-bar color because selfContact is not an Entry. It has no exception handler, so
     * failures reach the caller.
     */
    public final void bindLogEntry(final LogEntry entry, final CharSequence highlight, final int opts) {
        if (mmsDownloadButton != null) {
            mmsDownloadButton.setVisibility(GONE);
        }
        if (messageSubBody != null) {
            messageSubBody.setVisibility(GONE);
        }
        if (messageListItem != null) {
            messageListItem.setVisibility(GONE);
        }

        final Contact contact = resolveContact(entry);
        isNumeric = NumberUtils.isPhoneNumber(entry.getNumber());

        setNumberVisibility(false);

        if (entry.getType() == EventType.Call) {
            bindCallEntry(entry, contact, true, highlight, opts);
            switch (entry.getSide()) {
                case Incoming:
                    if (mainFrame.getBackground() != null) {
                        mainFrame.getBackground().clearColorFilter();
                        mainFrame.getBackground().setColorFilter(getContactColor(contact), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        mainFrame.setBackgroundColor(getContactColor(contact));
                    }
                    break;
                default:
                    if (mainFrame.getBackground() != null) {
                        mainFrame.getBackground().clearColorFilter();
                        mainFrame.getBackground().setColorFilter(getContactBackgroundColor(contact), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        mainFrame.setBackgroundColor(getContactBackgroundColor(contact));
                    }
                    break;
            }

        } else if (entry.getType() == EventType.Sms || entry.getType() == EventType.Mms) {
            switch (entry.getSide()) {
                case Incoming:
                    bindMessageEntry(entry, contact, highlight, opts);
                    mainFrame.getBackground().clearColorFilter();
                    mainFrame.getBackground().setColorFilter(getContactColor(contact), PorterDuff.Mode.SRC_ATOP);
                    break;
                default:
                    bindMessageEntry(entry, contact, highlight, opts);
                    mainFrame.getBackground().clearColorFilter();
                    mainFrame.getBackground().setColorFilter(getContactBackgroundColor(contact), PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }
    }

    /**
     * Shows one icon per group member, up to three in group order, and for four or more also shows
     * the total count. For example, a group of 5 shows icons for entries 0 to 2 plus the text
     * "(5)", while a group of 2 hides the third icon and the count. Call layouts need all three
     * icon views and messageAdditional.
     */
    private void updateCallIcons(final GroupList.GroupAccess<LogEntry> group) {

        callEventIcon1.setVisibility(group.size() > 0 ? View.VISIBLE : View.GONE);
        callEventIcon2.setVisibility(group.size() > 1 ? View.VISIBLE : View.GONE);
        callEventIcon3.setVisibility(group.size() > 2 ? View.VISIBLE : View.GONE);
        messageAdditional.setVisibility(group.size() > 3 ? View.VISIBLE : View.GONE);

        if (group.size() > 0) {
            callEventIcon1.setImageResource(getCallIconRes(group.get(0)));
        }
        if (group.size() > 1) {
            callEventIcon2.setImageResource(getCallIconRes(group.get(1)));
        }
        if (group.size() > 2) {
            callEventIcon3.setImageResource(getCallIconRes(group.get(2)));
        }
        if (group.size() > 3) {
            messageAdditional.setText(String.format("(%d)", group.size()));
        }
    }

    /**
     * Shows exactly one icon, chosen from this entry's side, and hides the rest along with the
     * count.
     */
    private void showSingleCallIcon(final LogEntry entry) {
        callEventIcon1.setVisibility(View.VISIBLE);
        callEventIcon2.setVisibility(View.GONE);
        callEventIcon3.setVisibility(View.GONE);
        messageAdditional.setVisibility(View.GONE);
        callEventIcon1.setImageResource(getCallIconRes(entry));
    }

    /**
     * Fills the row from the group's key with showCallIcon false, because updateCallIcons then
     * sets the icons for the whole group.
     */
    private void bindCallStack(final GroupList.GroupAccess<LogEntry> group, final Contact contact, final CharSequence highlight, final int opts) {
        bindCallEntry(group.getKey(), contact, false, highlight, opts);
        updateCallIcons(group);
    }

    /**
     * With a contact, the display name goes on the first line and the formatted number on the
     * second. Without one, the number takes the first line and the second is cleared. Both lines
     * pass through LogUtils.highlightText with the caller's highlight and opts.
     */
    private void bindCallEntry(final LogEntry event, final Contact contact, final boolean showCallIcon, final CharSequence highlight, final int opts) {
        if (contact != null) {
            messageFrom.setText(LogUtils.highlightText(contact.getDisplayName(), highlight, opts));
            messageFromNumber.setText(LogUtils.highlightText(event.getNumberFormatted(), highlight, opts));
        } else {
            messageFrom.setText(LogUtils.highlightText(event.getNumberFormatted(), highlight, opts));
            messageFromNumber.setText(null);
        }

        // The Relative setting uses LogUtils' relative format; any other setting shows the
        // absolute date and time.
        if (dateStyle == Config.LogsTimeFormat.Relative) {
            messageText.setText(LogUtils.formatRelativeTime(getContext(), event.getDateTime()));
        } else {
            messageText.setText(DateUtils.formatDateTime(getContext(), event.getDateTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }

        // The picture uses ContactUtils.getSelfContact() for outgoing rows, not the local
        // selfContact used for the name line.
        if (showContactPicture) {
            contactPicture.setContact(event.getSide() != EventSide.Outgoing ? event.getContact() : ContactUtils.getSelfContact());
        }

        if (showCallIcon) {
            showSingleCallIcon(event);
        }
    }

    private void bindSormMessage(final GroupList.GroupAccess<LogEntry> group, final Contact contact, final CharSequence highlight, final int opts) {
        bindMessageEntry(group.getKey(), contact, highlight, opts);
    }

    /**
     * Turns a null body into empty text, trims trailing characters at or below the space code
     * point, then adds smiley spans. For "hi \n", end starts at 3, steps past '\n' and ' ' to 1,
     * and the result is "hi". An empty body leaves end at -1, which equals length - 1, so nothing
     * is cut. An all-blank "  " ends at -1 and becomes "". Leading whitespace is kept.
     */
    private static CharSequence formatBody(String body) {
        if (body == null) {
            body = "";
        }

        // Strip trailing whitespace and control characters
        int end = body.length() - 1;
        while (end >= 0 && body.charAt(end) <= ' ') {
            end--;
        }
        if (end != body.length() - 1) {
            body = body.substring(0, end+1);
        }

        return SmileyParser.getInstance().addSmileySpans(body);
    }

    /**
     * Name, number and picture follow the same rules as bindCallEntry. After that, SMS rows show
     * the body and either a status or the time, and every other type is handled as MMS.
     */
    private void bindMessageEntry(final LogEntry entry, final Contact contact, final CharSequence highlight, final int opts) {
        if (contact != null) {
            messageFrom.setText(LogUtils.highlightText(contact.getDisplayName(), highlight, opts));
            messageFromNumber.setText(LogUtils.highlightText(entry.getNumberFormatted(), highlight, opts));
        } else {
            messageFrom.setText(LogUtils.highlightText(entry.getNumberFormatted(), highlight, opts));
            messageFromNumber.setText(null);
        }

        if(showContactPicture) {
            contactPicture.setContact(entry.getSide() != EventSide.Outgoing ? entry.getContact() : ContactUtils.getSelfContact());
        }

        if (entry.getType() == EventType.Sms) {

            // Without a search term, the body is trimmed and given smileys by formatBody. With
            // one, the raw body goes through highlightText instead, so it keeps trailing
            // whitespace and shows no smileys.
            messageBody.setText(StringUtils.isEmpty(highlight) ? formatBody(entry.getBody()) : LogUtils.highlightText(entry.getBody(), highlight, opts));

            // status 3 means failed, 0 means still sending
            if (3 == entry.status) {
                messageText.setText(R.string.smsStatusFailed);
            } else if (entry.status == 0) {
                messageText.setText(R.string.smsStatusSending);
            } else if (dateStyle == Config.LogsTimeFormat.Relative) {
                messageText.setText(LogUtils.formatRelativeTime(getContext(), entry.getDateTime()));
            } else {
                messageText.setText(DateUtils.formatDateTime(getContext(), entry.getDateTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            }
        } else {
            // MMS rows always show the time, then choose between a downloaded message, a pending
            // notification and an error, according to which URI is set.
            if (dateStyle == Config.LogsTimeFormat.Relative) {
                messageText.setText(LogUtils.formatRelativeTime(getContext(), entry.getDateTime()));
            } else {
                messageText.setText(DateUtils.formatDateTime(getContext(), entry.getDateTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            }

            if (!StringUtils.isEmpty(entry.mmsUri)) {
                // Parsed MessageItems are cached by URI. On a miss, one is created and stored only
                // if creation succeeds. A null item leaves the sub body and list item hidden from
                // the reset at the start of the bind.
                MessageItem item = (MessageItem) MessageItemCache.getInstance().get(entry.mmsUri);
                if (item == null) {
                    item = MessageItem.create(getContext(), Uri.parse(entry.mmsUri));
                    if (item != null) {
                        MessageItemCache.getInstance().put(entry.mmsUri, item);
                    }
                }
                if (item != null) {
                    messageSubBody.setVisibility(VISIBLE);
                    messageSubBody.setText(item.formatSubject());
                    messageBody.setText(item.formatMessage());
                    messageListItem.bind(item, false);
                    messageListItem.setVisibility(VISIBLE);
                }

            } else if (!StringUtils.isEmpty(entry.mmsNotifyUri)) {
                entry.isStale();
                // An expired notification offers no download: the button stays hidden and the body
                // says the message expired.
                if (entry.isMmsExpired()) {
                    mmsDownloadButton.setVisibility(View.GONE);
                    messageBody.setText(getContext().getString(R.string.messageExpired));
                    mmsDownloadButton.setVisibility(View.GONE);
                } else {
                    // An mmsState of 1 is shown as a download in progress, with no button and the
                    // downloading text; any other state offers the button with the not-downloaded
                    // text.
                    final boolean downloading = entry.mmsState == 1;
                    mmsDownloadButton.setEnabled(true);
                    mmsDownloadButton.setVisibility(downloading ? View.GONE : View.VISIBLE);
                    messageBody.setText(downloading ? getContext().getString(R.string.messageDownloading) : getContext().getString(R.string.messageNotDownloaded));
                    // A new listener is set on each bind, so a click acts on this row's current
                    // entry. Clicking registers LogEntry.MMS_LISTENER with MmsManager, starts the
                    // download of the notification URI and switches the row to the downloading
                    // state at once, without waiting for a callback.
                    mmsDownloadButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogEntry.toContentValues();
                            MmsManager.get().addListener(LogEntry.MMS_LISTENER);
                            MmsManager.get().download(Uri.parse(entry.mmsNotifyUri));
                            mmsDownloadButton.setVisibility(View.GONE);
                            messageBody.setText(getContext().getString(R.string.messageDownloading));
                        }
                    });
                }

            } else if (StringUtils.isEmpty(entry.mmsNotifyUri)) {
                // Reached when neither mmsUri nor mmsNotifyUri is set.
                mmsDownloadButton.setVisibility(View.GONE);
                messageBody.setText(getContext().getString(R.string.messageDownloadError));
            }
        }
    }

    /**
     * Null entries, and sides other than Incoming, Missed and Outgoing, fall back to the incoming
     * icon.
     */
    private static int getCallIconRes(final LogEntry event) {
        if (event != null) {
            switch (event.getSide()) {
                case Incoming:
                    return R.drawable.ic_call_incoming_holo_dark;
                case Missed:
                    return R.drawable.ic_call_missed_holo_dark;
                case Outgoing:
                    return R.drawable.ic_call_outgoing_holo_dark;
                default:
                    return R.drawable.ic_call_incoming_holo_dark;
            }
        }
        return R.drawable.ic_call_incoming_holo_dark;
    }

    /**
     * Contacts that are Entry objects supply their own color1; every other contact, including null
     * and selfContact, gets the light action-bar color.
     */
    private int getContactColor(final Contact contact) {
        if (contact instanceof Entry) {
            return ((Entry)contact).color1;
        } else {
            return getResources().getColor(R.color.clActionBarLight);
        }
    }

    /**
     * Used for non-incoming sides. It applies the same rule as getContactColor: color1 for an
     * Entry, and the light action-bar color otherwise.
     */
    private int getContactBackgroundColor(final Contact contact) {
        if (contact instanceof Entry) {
            return ((Entry)contact).color1;
        } else {
            return getResources().getColor(R.color.clActionBarLight);
        }
    }

    /**
     * Vertical placement of the swipe text panel. Unknown means no Y tween has run since the last
     * reset.
     */
    enum SwipePosition {
        Top, Center, Bottom, Unknown
    }

    /**
     * Called repeatedly while the row is dragged, with rawY as the touch's screen Y and progress
     * compared against 0.5. The panel fades in over the first third of progress: 0.2 gives alpha
     * 0.6, and anything from about 0.34 gives 1.
     */
    @Override
    public final void onSwipeProgress(final float rawY, final float progress) {

        ViewProps.setAlpha(swipePanel, Math.min(1.0f, progress * 3.0f));

        // When the panel is not visible, as after resetSwipe or animateDismiss, it is shown and
        // its labels, X offset and position are returned to rest before any tween starts.
        if (swipePanel.getVisibility() != View.VISIBLE) {
            swipePanel.setVisibility(View.VISIBLE);
            swipeTextPanel.requestLayout();
            resetSwipeViews();
        }

        // The flags keep the open and close tweens from restarting on every move event: each
        // starts once each time the swipe crosses 0.5 and clears the other's flag, and resetSwipe
        // and animateDismiss clear both.
        if (progress >= 0.5f && !swipeOpened) {
            swipeOpened = true;
            swipeClosed = false;
            TinyLog.debug("TranslateBy: width: %s, panelWidth: %s, value: %s", getWidth(),
                    swipeTextPanel.getWidth(), getWidth()-swipeTextPanel.getWidth());

            // The X target is the row width minus the panel width; for example, 720 and 200 give
            // 520. Meanwhile the swipe label fades out and the release label fades in.
            final ViewTween openPanelAnim = ViewTween
                    .animate(swipeTextPanel).translationX(getWidth() - swipeTextPanel.getWidth()).duration(animTime);
            final ViewTween hideLabelAnim = ViewTween
                    .animate(swipeLabel).alpha(0).duration(animTime).listener(new HideOnAnimationEnd(swipeLabel));
            final ViewTween showLabelAnim = ViewTween
                    .animate(releaseLabel).alpha(1).duration(animTime).listener(new ShowOnAnimationStart(releaseLabel));

            openPanelAnim.start();
            hideLabelAnim.start();
            showLabelAnim.start();

        } else if (progress < 0.5f && !swipeClosed) {
            swipeClosed = true;
            swipeOpened = false;

            // Reverses the open tweens: the panel goes back to translationX 0, the swipe label is
            // shown again, and the release label is hidden once its fade ends.
            final ViewTween closePanelAnim = ViewTween
                    .animate(swipeTextPanel).translationX(0).duration(animTime);
            final ViewTween showLabelAnim = ViewTween
                    .animate(swipeLabel).alpha(1).duration(animTime).listener(new ShowOnAnimationStart(swipeLabel));
            final ViewTween hideLabelAnim = ViewTween
                    .animate(releaseLabel).alpha(0).duration(animTime).listener(new HideOnAnimationEnd(releaseLabel));

            closePanelAnim.start();
            showLabelAnim.start();
            hideLabelAnim.start();
        }

        // rawY is in screen coordinates, so the row's own screen top is subtracted to get the
        // touch's Y inside the row.
        final int[] location = new int[2];
        this.getLocationOnScreen(location);

        final float posZigma = rawY - location[1];

        final float ht = getHeight();

        // Move the text panel away from the touch point
        if (posZigma < ht / 2f) {
            // For a touch in the upper half, a 100 px row and a 40 px panel give translationY 60;
            // a touch in the lower half returns the panel to 0. panelPosition keeps each tween
            // from restarting on every move event.
            if (panelPosition != SwipePosition.Top) {
                panelPosition = SwipePosition.Top;
                ViewTween.animate(swipeTextPanel)
                        .translationY(ht - swipeTextPanel.getHeight()).duration(animTime).start();
            }
        } else {
            if (panelPosition != SwipePosition.Bottom) {
                panelPosition = SwipePosition.Bottom;
                ViewTween.animate(swipeTextPanel)
                        .translationY(0).duration(animTime).start();
            }
        }
    }

    /**
     * Tween listener that makes the view INVISIBLE once its fade-out ends, so a label at alpha 0
     * is also hidden. A cancelled tween leaves the visibility unchanged.
     */
    static final class HideOnAnimationEnd implements TweenAnimation.Listener {

        private final View view;

        protected HideOnAnimationEnd(final View view) {
            this.view = view;
        }

        @Override
        public final void onAnimationStart(TweenAnimation animation) {
        }

        @Override
        public final void onAnimationEnd(TweenAnimation animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void onAnimationCancel(TweenAnimation animation) {
        }

        @Override
        public final void onAnimationRepeat(TweenAnimation animation) {
        }
    }

    /**
     * Makes the view VISIBLE as its fade-in starts, because a label hidden by HideOnAnimationEnd
     * would otherwise fade in unseen.
     */
    static final class ShowOnAnimationStart implements TweenAnimation.Listener {

        private final View view;

        protected ShowOnAnimationStart(final View view) {
            this.view = view;
        }

        @Override
        public final void onAnimationStart(TweenAnimation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onAnimationEnd(TweenAnimation animation) {
        }

        @Override
        public final void onAnimationCancel(TweenAnimation animation) {
        }

        @Override
        public final void onAnimationRepeat(TweenAnimation animation) {
        }
    }

    @Override
    public boolean hasTransientState() {
        return false;
    }

    @Override
    public void setHasTransientState(final boolean hasTransientState) {
        // Transient state is never kept for these items
    }

    /**
     * Clears the swipe flags and the resting state, hides the panel at once with no fade, then
     * passes the list and index to the callbacks' onDismiss. The next onSwipeProgress finds the
     * panel invisible and restores it.
     */
    @Override
    public final void animateDismiss(final SwipeDismissTouchListener.SwipeCallbacks dismissCallbacks, ListView listView,  int index) {
        swipeOpened = false;
        swipeClosed = false;

        resetSwipeViews();

        swipePanel.setVisibility(View.INVISIBLE);

        dismissCallbacks.onDismiss(listView, index);
    }

    /**
     * Puts the labels and the text panel back at rest without animating. It also sets
     * panelPosition to Unknown, so the next progress call runs the Y tween again whichever half is
     * touched.
     */
    private void resetSwipeViews() {
        ViewProps.setAlpha(swipeLabel, 1f);
        ViewProps.setAlpha(releaseLabel, 0f);
        ViewProps.setTranslationX(swipeTextPanel, 0f);
        ViewProps.reset(swipeTextPanel);
        panelPosition = SwipePosition.Unknown;
    }

    /**
     * Runs when a swipe is abandoned. The flags and views reset at once, but the panel fades to
     * alpha 0 over the short animation time before becoming INVISIBLE, which lets the next
     * onSwipeProgress restore it.
     */
    @Override
    public final void resetSwipe() {

        swipeOpened = false;
        swipeClosed = false;

        resetSwipeViews();

        ViewTween.animate(swipePanel)
                .alpha(0)
                .duration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .listener(new TweenAnimation.Listener() {
                    @Override
                    public final void onAnimationStart(TweenAnimation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(TweenAnimation animation) {
                        swipePanel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onAnimationCancel(TweenAnimation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(TweenAnimation animation) {
                    }
                })
                .start();
    }

    /**
     * Only rows whose last bound number was recognised as a phone number can be swiped; before any
     * bind this returns false.
     */
    @Override
    public final boolean isSwipeable() {
        return isNumeric;
    }
}
