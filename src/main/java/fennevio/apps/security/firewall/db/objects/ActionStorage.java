/*
 * Stores a key-value map in a single text column and exposes it as a PreferenceStorage. afterLoad
 * decodes data from Base64 BSON into a SerializedMap, and beforeSave writes the map back with
 * serialize. Between those two steps, every read and write goes only to the in-memory map.
 */
package fennevio.apps.security.firewall.db.objects;

import org.bson.BSONObject;
import org.bson.BasicBSONDecoder;

import fennevio.apps.security.firewall.notifications2.NotificationPreferences;
import fennevio.apps.security.firewall.action.model.SerializedMap;

import tiny.lib.misc.text.Base64;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.text.Stopwatch;
import tiny.lib.sorm.PersistentDbObject;

@tiny.lib.sorm.annotation.Table(name = "action_storage")
public class ActionStorage extends PersistentDbObject implements tiny.lib.ui.preference.meta.storage.PreferenceStorage {
    private static final String TAG = "ActionStorage";

    /**
     * 
     * This field shouldn't be used directly
     */
    @tiny.lib.sorm.annotation.Column
    String data;

    /**
     * Deserialized form of {@link #data}; filled in afterLoad() and written
     * back in beforeSave().
     */
    private SerializedMap mData = new SerializedMap();

    public NotificationPreferences properties = new NotificationPreferences(this);
    
    @Override
    public final void afterLoad() {
        super.afterLoad();
        
        // An empty column keeps the current map, creating an empty one only if it is null.
        if (StringUtils.isEmpty(data)) {
            synchronized (this) {
                if(mData == null) mData = new SerializedMap();
                return;
            }
        }

        String str = data;

        // Stopwatch times only the Base64 and BSON decode and logs the elapsed time.
        Stopwatch.start();
        BasicBSONDecoder d = new BasicBSONDecoder();
        BSONObject jsonObject = d.readObject(Base64.decode(str));
        Stopwatch.logElapsed("SerializedMap: deserialized");
        mData = new SerializedMap(jsonObject);
    }

    @Override
    public final void beforeSave() {
        // Without this step, changes made through setValue would never reach the data column and
        // would be lost on save.
        data = mData.serialize();
        super.beforeSave();
    }
    
    @Override
    public final Object getValue(String key, Object defValue) {
        return mData.get(key, defValue);
    }
    @Override
    public final Object getValue(String key) {
        return mData.get(key);
    }
    @Override
    public final boolean hasValue(String key) {
        return mData.containsKey(key);
    }
    @Override
    public final void setValue(String key, Object value) {
        mData.put(key, value);
    }
}
