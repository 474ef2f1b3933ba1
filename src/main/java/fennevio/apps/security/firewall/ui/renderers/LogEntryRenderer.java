/*
 * Drives a list of log entries. Each LogEntry is sorted into one of six view types by direction
 * and kind, gets a matching start- or end-aligned panel, is bound through SwipeLogItemView, and
 * can be tested against a search string. Incoming, missed and unknown entries use the start panels
 * and outgoing ones the end panels; kinds other than call, SMS or MMS fall back to the SMS panel.
 * getItemViewType and createView make the same split, so a view recycled for a type always fits
 * entries of that type.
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

public final class LogEntryRenderer extends FilteredBase {
    private final boolean compact = Config.isCompactMode(), highlight = Config.isHighlightEnabled();
    /**
     * The text colour is resolved once per renderer from the app resources and passed to every
     * bind.
     */
    private final int textColor = AppResources.context.getResources().getColor(R.color.black_thin);

    /**
     * Types 0 to 2 are incoming call, SMS and MMS, and 3 to 5 are the outgoing ones. An entry of
     * another kind maps like an SMS; for example an outgoing one gives 4.
     */
    @Override
    public final int getItemViewType(Object object) {
        LogEntry entry = (LogEntry) object;

        switch (entry.getSide()) {
            case Incoming:
            case Missed:
            case Unknown:
                switch (entry.getType()) {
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
                switch (entry.getType()) {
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
     * Must equal the number of distinct values getItemViewType can return, 0 through 5.
     */
    @Override
    public final int getItemCount() {
        return 6;
    }

    /**
     * Recomputes the panel from the entry instead of reading type, with the highlight and compact
     * flags both false.
     */
    @Override
    public final View createView(ViewHolderContext context, Object object, ViewGroup parent, int type) {
        LogEntry entry = (LogEntry) object;

        switch (entry.getSide()) {
            case Incoming:
            case Missed:
            case Unknown:
                switch (entry.getType()) {
                    case Call:
                        return new CallPanelStart(context.contextOf(parent), false, false);
                    case Sms:
                        return new SmsPanelStart(context.contextOf(parent), false, false);
                    case Mms:
                        return new MmsPanelStart(context.contextOf(parent), false, false);
                    default:
                        return new SmsPanelStart(context.contextOf(parent), false, false);
                }

            case Outgoing:
                switch (entry.getType()) {
                    case Call:
                        return new CallPanelEnd(context.contextOf(parent), false, false);
                    case Sms:
                        return new SmsPanelEnd(context.contextOf(parent), false, false);
                    case Mms:
                        return new MmsPanelEnd(context.contextOf(parent), false, false);
                    default:
                        return new SmsPanelEnd(context.contextOf(parent), false, false);
                }

            default:
                return new CallPanelStart(context.contextOf(parent), false, false);
        }
    }

    @Override
    public final void bindView(ViewHolderContext context, Object object, int position, View view, int type, int state) {
        LogEntry entry = (LogEntry) object;
        // The cast requires every panel that createView builds to be a SwipeLogItemView.
        SwipeLogItemView itemView = (SwipeLogItemView) view;

        itemView.bindLogEntry(entry, context.getTitle(), textColor);
        // Odd types 1, 3 and 5 (incoming SMS, outgoing call, outgoing SMS) mark the back as
        // selected; for example type 4 & 1 is 0, so false.
        itemView.setBackSelected((type & 1) != 0);
    }

    /**
     * Checks the contact name, then each of its numbers, then the message body, stopping at the
     * first hit; an empty search text matches every entry.
     */
    @Override
    public final boolean matches(Object object, String text) {
        LogEntry entry = (LogEntry) object;
        Entry contact = entry.getContactEntry();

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

        return found || containsIgnoreCase(entry.getBody(), text);
    }

    /**
     * Case-insensitive substring test in the default locale. Empty text matches anything and an
     * empty original matches nothing; for example original "Joanne" and text "ANN" give true.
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
