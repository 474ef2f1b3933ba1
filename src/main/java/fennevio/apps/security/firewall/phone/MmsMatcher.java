/*
 * Matcher that runs once for each MMS importer during a sweep. It finds the first firewall number
 * that matches the importer and attaches that number's entry with setContact. It then adds the
 * importer to a shared list, and Sweeper later calls importData on each importer in that list.
 */
package fennevio.apps.security.firewall.phone;

import fennevio.apps.security.firewall.contacts.mms.MmsLogImporter;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;

final class MmsMatcher implements FunctionalTypes.Consumer {
    final Sweeper sweeper;
    final FunctionalList numbers;
    final ArrayList importers;

    MmsMatcher(Sweeper sweeper,
                     final FunctionalList<EntryNumber> numbers,
                     final ArrayList importers) {
        this.sweeper = sweeper;
        this.numbers = numbers;
        this.importers = importers;
    }

    @Override
    public final void accept(final Object element) {
        final MmsLogImporter mms = (MmsLogImporter) element;
        final EntryNumber entryNumber = ((EntryNumber) numbers.find(new MmsNumberFilter(this, mms)));

        if (entryNumber != null) {
            TinyLog.debug("Matched![%s <=> %s]", new Object[]{mms, entryNumber});
            // The contact is set before the importer is added, so any code reading the list finds
            // the contact already set.
            mms.setContact((Entry) entryNumber.toContentValues());
            synchronized (importers) { importers.add(mms); } // Parallels runs matchers on several threads
        }
    }
}
