/*
 * Describes the database to the sorm library: its file name, the entity classes whose tables it
 * holds, and one auxiliary SchemaHelper class. Static initializers fill the lists once, and the
 * getters return those same list objects rather than copies.
 */
package fennevio.apps.security.firewall.db;

import fennevio.apps.security.firewall.db.objects.Action;
import fennevio.apps.security.firewall.db.objects.ActionStorage;
import fennevio.apps.security.firewall.db.objects.AutoReply;
import fennevio.apps.security.firewall.db.objects.CachedBitmap;
import fennevio.apps.security.firewall.db.objects.Draft;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.EntryNumber;
import fennevio.apps.security.firewall.db.objects.LatestEvent;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.db.objects.PendingNotification;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.phone.db.RawSmsPart;
import tiny.lib.sorm.DbSchema;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.SchemaHelper;

public class FirewallDbConfig implements DbSchema {

	static final ArrayList<Class<? extends SchemaHelper>> extraClasses = new ArrayList<Class<? extends SchemaHelper>>();
	static {
		extraClasses.add(DbConfigBase.class);
	}

    @Override
    public final List<Class<? extends SchemaHelper>> getAuxiliaryClasses() {
    	return extraClasses;
    }

    /**
     * Covers this package's entity classes plus RawSmsPart from the phone library; the order
     * entities are added here is the order getEntityClasses returns them.
     */
    static final ArrayList<Class<? extends PersistentDbObject>> entityClasses = new ArrayList<Class<? extends PersistentDbObject>>();
	static {
    	entityClasses.add(Action.class);
    	entityClasses.add(ActionStorage.class);
    	entityClasses.add(Entry.class);
    	entityClasses.add(CachedBitmap.class);
    	entityClasses.add(EntryNumber.class);
    	entityClasses.add(LogEntry.class);
    	entityClasses.add(RawSmsPart.class);
    	entityClasses.add(Draft.class);
    	entityClasses.add(PendingNotification.class);
    	entityClasses.add(LatestEvent.class);
    	entityClasses.add(AutoReply.class);
    }

    @Override
    public final List<Class<? extends PersistentDbObject>> getEntityClasses() {
    	return entityClasses;
    }

    @Override
    public final String getDatabaseName() {
    	return "privatizer";
    }

	/**
	 * An empty SchemaHelper subclass that adds nothing to its base; it reaches the library only
	 * through getAuxiliaryClasses.
	 */
	static class DbConfigBase extends SchemaHelper {
	}
}
