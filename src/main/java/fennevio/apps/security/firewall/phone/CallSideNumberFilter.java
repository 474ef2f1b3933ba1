/*
 * Accepts a firewall number only when it is non-null, matches the message, has content values, and
 * the message's side is one of the matcher's sides.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.EntryNumber;

import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.message.EventSide;

final class CallSideNumberFilter implements FunctionalTypes.Predicate {
    final CallSideMatcher matcher;
    final tiny.lib.phone.entries.SmsLogEntry call;

    CallSideNumberFilter(CallSideMatcher matcher, tiny.lib.phone.entries.SmsLogEntry call) {
        this.matcher = matcher;
        this.call = call;
    }

    @Override
    public final boolean test(final Object element) {
        final EntryNumber entryNumber = (EntryNumber) element;

        if (entryNumber == null || !entryNumber.isEqual(call) || entryNumber.toContentValues() == null) {
            return false;
        }

        // This is a linear scan with == comparison. For example, with sides [Missed] only a
        // message whose getSide() returns Missed passes, and an empty array always ends in false.
        for (final EventSide side : matcher.sides) {
            if (call.getSide() == side)
                return true;
        }

        return false;
    }
}
