/*
 * Accepts a firewall number only when it is non-null, equals the message according to isEqual, and
 * has non-null content values. The null check comes first, so a null element never reaches
 * isEqual.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.EntryNumber;

import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.entries.SmsLogEntry;

final class CallNumberFilter implements FunctionalTypes.Predicate {
    final CallMatcher matcher;
    final SmsLogEntry sms;

    CallNumberFilter(CallMatcher matcher,
                     SmsLogEntry sms) {
        this.matcher = matcher;
        this.sms = sms;
    }

    @Override
    public final boolean test(final Object element) {
        final EntryNumber entryNumber = (EntryNumber) element;
        return entryNumber != null && entryNumber.isEqual(sms) && entryNumber.toContentValues() != null;
    }
}
