/*
 * Accepts a firewall number only when it is non-null, matches the MMS importer, has content
 * values, and the importer's side is one of the matcher's sides.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.EntryNumber;

import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.message.EventSide;

final class SmsSideNumberFilter implements FunctionalTypes.Predicate {
    final SmsSideMatcher matcher;
    final fennevio.apps.security.firewall.contacts.mms.MmsLogImporter importer;

    SmsSideNumberFilter(SmsSideMatcher matcher,
                        fennevio.apps.security.firewall.contacts.mms.MmsLogImporter importer) {
        this.matcher = matcher;
        this.importer = importer;
    }

    @Override
    public final boolean test(final Object element) {
        final EntryNumber entryNumber = (EntryNumber) element;

        if (entryNumber == null || !entryNumber.isEqual(importer) || entryNumber.toContentValues() == null) {
            return false;
        }

        // This is a linear scan with == comparison. For example, with sides [Missed] only an
        // importer whose getSide() returns Missed passes.
        for (final EventSide side : matcher.sides) {
            if (importer.getSide() == side)
                return true;
        }
        return false;
    }
}
