/*
 * Picks a call-stat store by platform level and defines the list and entry types the stores pass
 * around. Below Ice Cream Sandwich selectStore returns a store that loads nothing; otherwise it
 * returns the shared contacts-database store. Entries added to a StatList remember it, so a later
 * delete can reuse the database the list was loaded from.
 */
package tiny.lib.phone.utils.frequentcalls;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;

public final class CallStatFactory {
    private final static StatStore noOpStore = new NoOpStatStore();
    private final static StatStore contactsStore = new ContactsDbStatStore();

    public static StatStore selectStore() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return noOpStore;
        }
        return contactsStore;
    }

    public static final class StatList extends ArrayList<StatEntry> {
        // database the entries were loaded from, reused for deleting them
        public SQLiteDatabase database;

        public boolean addStat(StatEntry e) {
            e.owner = this;
            return super.add(e);
        }

        @Override
        public boolean add(StatEntry e) {
            return addStat(e);
        }

        @Override
        public void add(int index, StatEntry e) {
            super.add(index, e);
            e.owner = this;
        }
    }

    public static final class StatEntry {
        public int contactId;

        public int statId;

        public int dataId;

        public int rawContactId;

        /**
         * Set by StatList's addStat and both add overloads; ContactsDbStatStore.delete reads it to
         * find the loaded database, and it stays null for an entry never added to a list.
         */
        StatList owner;
    }
}
