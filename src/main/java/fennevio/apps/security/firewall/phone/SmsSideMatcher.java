/*
 * Side-filtered counterpart of MmsMatcher. It matches MMS importers against the firewall numbers,
 * accepting only importers whose side is one of the given sides. Each match gets its entry through
 * setContact and is then added to the shared importers list for import. It has no logEvents flag
 * and does not call PhoneLogger.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.contacts.mms.MmsLogImporter;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.message.EventSide;

final class SmsSideMatcher implements FunctionalTypes.Consumer {
    final Sweeper sweeper;
    final FunctionalList numbers;
    /**
     * SmsSideNumberFilter reads this array for each importer. importBySides returns before
     * building this matcher when the sides are null or empty.
     */
    final tiny.lib.phone.message.EventSide[] sides;
    final ArrayList importers;

    SmsSideMatcher(final Sweeper sweeper,
                   final FunctionalList<EntryNumber> numbers,
                   final EventSide[] sides,
                   final ArrayList importers) {
        this.sweeper = sweeper;
        this.numbers = numbers;
        this.sides = sides;
        this.importers = importers;
    }

    @Override
    public final void accept(Object element) {
        final MmsLogImporter mms = (MmsLogImporter) element;
        final EntryNumber entryNumber =
            (EntryNumber) numbers.find(
            new SmsSideNumberFilter(this, mms));

        if (entryNumber != null) {
            TinyLog.debug("Matched![%s <=> %s]", new Object[]{
                mms, entryNumber});
            mms.setContact((Entry) entryNumber.toContentValues());
            synchronized (importers) { importers.add(mms); } // Parallels runs matchers on several threads
        }
    }
}
