/*
 * Maps call log rows to CallLogEntry objects for the cursor layer: newCursor reads the whole call
 * log in the provider's default order, and idOf expects a LogEntry2, throwing ClassCastException
 * for anything else.
 */
package tiny.lib.phone.utils;

import android.database.Cursor;

import tiny.lib.phone.entries.CallLogEntry;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.sorm.cursor.IdMapper;

public final class CallLogAll implements IdMapper
{
    @Override
    public int idOf(Object obj)
    {
        return ((LogEntry2) obj).getId();
    }

    @Override
    public Cursor newCursor()
    {
        return PhoneBookUtils.getCallLogCursor(null, null);
    }

    @Override
    public CallLogEntry getById(int id)
    {
        return CallLogEntry.fromId(id);
    }

    @Override
    public CallLogEntry newInstance(Cursor cursor)
    {
        return CallLogEntry.fromCursor(cursor);
    }
}
