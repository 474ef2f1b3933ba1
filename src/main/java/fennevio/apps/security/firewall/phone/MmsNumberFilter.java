/*
 * Accepts a firewall number only when it is non-null, matches the MMS importer by isEqual, and has
 * non-null content values. The null check comes first, so a null element never reaches isEqual.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.db.objects.EntryNumber;

import tiny.lib.misc.collections.FunctionalTypes;

final class MmsNumberFilter implements FunctionalTypes.Predicate {
    final MmsMatcher matcher;
    final fennevio.apps.security.firewall.contacts.mms.MmsLogImporter importer;

    MmsNumberFilter(MmsMatcher matcher, fennevio.apps.security.firewall.contacts.mms.MmsLogImporter importer) {
        this.matcher = matcher;
        this.importer = importer;
    }

    @Override
    public final boolean test(final Object element) {
        final EntryNumber entryNumber = (EntryNumber) element;
        return entryNumber != null && entryNumber.isEqual(importer) && entryNumber.toContentValues() != null;
    }
}
