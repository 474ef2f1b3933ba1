/*
 * Does the same list rendering and search as the plain log renderer, but each item is a
 * GroupList.GroupAccess whose key is the LogEntry that picks the view type, the panel and the
 * search fields. Panels here receive the highlight and compact settings from Config, and binding
 * hands the whole group access to SwipeLogItemView.bindSormEntry. Incoming, missed and unknown
 * entries use start panels and outgoing ones end panels; kinds other than call, SMS or MMS fall
 * back to SMS.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.ui.widget.CallPanelEnd;
import fennevio.apps.security.firewall.ui.widget.CallPanelStart;
import fennevio.apps.security.firewall.ui.widget.MmsPanelEnd;
import fennevio.apps.security.firewall.ui.widget.MmsPanelStart;
import fennevio.apps.security.firewall.ui.widget.SmsPanelEnd;
import fennevio.apps.security.firewall.ui.widget.SmsPanelStart;
import fennevio.apps.security.firewall.ui.widget.SwipeLogItemView;

import java.util.Locale;

import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache.FilteredBase;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.sorm.group.GroupList;

public final class WrappedLogEntryRenderer extends FilteredBase {
    /**
     * Read from Config once when the renderer is built, so a settings change reaches new panels
     * only through a new renderer instance.
     */
    private final boolean compact = Config.isCompactMode(), highlight = Config.isHighlightEnabled();
    private final int textColor = AppResources.context.getResources().getColor(R.color.black_thin);

    /**
     * The key cast requires each group's key to be a LogEntry. Types 0 to 2 are incoming call, SMS
     * and MMS, and 3 to 5 are the outgoing ones; for example an outgoing MMS gives 5.
     */
    @Override
    public final int getItemViewType(Object object) {
        GroupList.GroupAccess access = (GroupList.GroupAccess) object;

        switch (((LogEntry) access.getKey()).getSide()) {
            case Incoming:
            case Missed:
            case Unknown:
                switch (((LogEntry) access.getKey()).getType()) {
                    case Call:
                        return 0;
                    case Sms:
                        return 1;
                    case Mms:
                        return 2;
                    default:
                        return 1;
                }

            case Outgoing:
                switch (((LogEntry) access.getKey()).getType()) {
                    case Call:
                        return 3;
                    case Sms:
                        return 4;
                    case Mms:
                        return 5;
                    default:
                        return 4;
                }

            default:
                return 0;
        }
    }

    /**
     * Six view types, matching the values 0 through 5 that getItemViewType returns.
     */
    @Override
    public final int getItemCount() {
        return 6;
    }

    /**
     * Recomputes the panel from the key entry rather than using type; the split matches
     * getItemViewType, so recycled views fit.
     */
    @Override
    public final View createView(ViewHolderContext context, Object object, ViewGroup parent, int type) {
        GroupList.GroupAccess access = (GroupList.GroupAccess) object;

        switch (((LogEntry) access.getKey()).getSide()) {
            case Incoming:
            case Missed:
            case Unknown:
                switch (((LogEntry) access.getKey()).getType()) {
                    case Call:
                        return new CallPanelStart(context.contextOf(parent), highlight, compact);
                    case Sms:
                        return new SmsPanelStart(context.contextOf(parent), highlight, compact);
                    case Mms:
                        return new MmsPanelStart(context.contextOf(parent), highlight, compact);
                    default:
                        return new SmsPanelStart(context.contextOf(parent), highlight, compact);
                }

            case Outgoing:
                switch (((LogEntry) access.getKey()).getType()) {
                    case Call:
                        return new CallPanelEnd(context.contextOf(parent), highlight, compact);
                    case Sms:
                        return new SmsPanelEnd(context.contextOf(parent), highlight, compact);
                    case Mms:
                        return new MmsPanelEnd(context.contextOf(parent), highlight, compact);
                    default:
                        return new SmsPanelEnd(context.contextOf(parent), highlight, compact);
                }

            default:
                return new CallPanelStart(context.contextOf(parent), highlight, compact);
        }
    }

    @Override
    public final void bindView(ViewHolderContext context, Object object, int position, View view, int type, int state) {
        GroupList.GroupAccess access = (GroupList.GroupAccess) object;
        SwipeLogItemView itemView = (SwipeLogItemView) view;

        // bindSormEntry gets the whole access, not just its key, along with the list title and the
        // text colour.
        itemView.bindSormEntry(access, context.getTitle(), textColor);
        // Odd view types (incoming SMS, outgoing call, outgoing SMS) mark the back as selected;
        // type 3 gives 3 & 1 = 1, so true.
        itemView.setBackSelected((type & 1) != 0);
    }

    /**
     * Only the group's key entry is searched: its contact name, then each contact number, then its
     * body, returning at the first hit.
     */
    @Override
    public final boolean matches(Object object, String text) {
        GroupList.GroupAccess access = (GroupList.GroupAccess) object;
        Entry contact = ((LogEntry) access.getKey()).getContactEntry();

        // A log with no entry is searched by its body alone.
        if (contact != null && containsIgnoreCase(contact.getName(), text))
            return true;

        boolean found = false;
        if (contact != null)
        for (PhoneNumberEntry phone : contact.getNumbers()) {
            if (containsIgnoreCase(phone.getNumber(), text)) {
                found = true;
                break;
            }
        }

        return found ||
                containsIgnoreCase(((LogEntry) access.getKey()).getBody(), text);
    }

    /**
     * Lowercases both sides in the default locale before a substring test. An empty search matches
     * and an empty original does not; for example "555" finds "+1 555 0100".
     */
    private static boolean containsIgnoreCase(CharSequence original, String text) {
        if (StringUtils.isEmpty((CharSequence) text))
            return true;

        if (StringUtils.isEmpty(original))
            return false;

        return original.toString().toLowerCase(Locale.getDefault()).contains(
                text.toLowerCase(Locale.getDefault()));
    }
}
