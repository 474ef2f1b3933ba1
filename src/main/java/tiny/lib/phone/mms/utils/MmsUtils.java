/*
 * Exposes every MMS in the system provider as a closable collection of MmsHolder objects, with the
 * cursor created lazily by the factory.
 */
package tiny.lib.phone.mms.utils;

import android.database.Cursor;

import tiny.lib.phone.utils.PhoneBookUtils;
import tiny.lib.sorm.cursor.ClosableCollection;
import tiny.lib.sorm.cursor.CursorFactory;
import tiny.lib.sorm.cursor.Queries;

/**
 * Работа с MMS
 *
 */
public class MmsUtils {

    /**
     * Получить представление всех MMS.
     */
    public static ClosableCollection<MmsHolder> getMmsLogView() {
    	// Генератор
    	CursorFactory<MmsHolder> factory = new CursorFactory<MmsHolder>() {    		
    		@Override
    		public final MmsHolder newInstance(Cursor cursor) {
    			// Each row becomes a holder whose constructor also queries that message's
    			// addresses.
    			return new MmsHolder(cursor);
    		}
    		@Override
    		public final Cursor newCursor() {
    			// Supplies the cursor over all MMS rows that the collection iterates.
    			return PhoneBookUtils.getMmsAllCursor();
    		}
		};
		// Результат 
    	return Queries.createCursorList(factory);
	};
}
