/*
 * Maps one row of the actions table: an action tied to an entry by entryId, with a side, a type, a
 * priority and a storageId. Each column has a matching name constant, and the index annotations
 * use these constants, so a renamed field needs its constant changed too.
 */
package fennevio.apps.security.firewall.db.objects;

import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;

/**
 * One index covers ordering by priority; the other covers lookups by entry, type and side
 * together.
 */
@tiny.lib.sorm.annotation.Table(name = "actions")
@tiny.lib.sorm.annotation.Indexes(indexes = {
    @tiny.lib.sorm.annotation.Index(name = "action_priority", columns = { @tiny.lib.sorm.annotation.IndexColumn(name = Action._priority) }),
    @tiny.lib.sorm.annotation.Index(name = "action_to_entry", columns = { @tiny.lib.sorm.annotation.IndexColumn(name = Action._entryId), @tiny.lib.sorm.annotation.IndexColumn(name = Action._actionType),
            @tiny.lib.sorm.annotation.IndexColumn(name = Action._actionSide) }) })
public class Action extends PersistentDbObject {

    @Column
    public int     entryId;

    public static final String _entryId   = "entryId";

    @Column
    public boolean enabled;

    public static final String _enabled   = "enabled";

    @Column
    public int     actionSide;

    public static final String _actionSide = "actionSide";

    @Column
    public int     actionType;

    public static final String _actionType = "actionType";

    @Column
    public int     priority;

    public static final String _priority  = "priority";

    @Column
    public int     storageId;

    public static final String _storageId = "storageId";

}
