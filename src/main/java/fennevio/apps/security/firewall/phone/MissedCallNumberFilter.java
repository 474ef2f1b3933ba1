/*
 * Accepts a firewall number only when it is non-null, matches the call by isEqual, and has
 * non-null content values. The null check comes first, so a null element never reaches isEqual.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.EntryNumber;

import tiny.lib.misc.collections.FunctionalTypes;

final class MissedCallNumberFilter implements FunctionalTypes.Predicate {
    final MissedCallMatcher matcher;
    final tiny.lib.phone.entries.CallLogEntry call;

    MissedCallNumberFilter(MissedCallMatcher matcher, tiny.lib.phone.entries.CallLogEntry call) {
        this.matcher = matcher;
        this.call = call;
    }

    @Override
    public final boolean test(final Object element) {
        final EntryNumber entryNumber = (EntryNumber) element;
        return entryNumber != null && entryNumber.isEqual(call) && entryNumber.toContentValues() != null;
    }
}
