/*
 * Maps one row of the log_pending_events table to an object whose columns all hold long values. It
 * has no behavior of its own; reading and writing go through PersistentDbObject.
 */
package fennevio.apps.security.firewall.db.objects;

import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Table;

@Table(name = "log_pending_events")
public class LatestEvent extends PersistentDbObject {
    @Column public long type;
    @Column public long flags;
    @Column public long lookup;
    @Column public long data;
    @Column public long data1;
    @Column public long data2;
    @Column public long data3;
    @Column public long data4;
    @Column public long data5;
    @Column public long data6;
    @Column public long data7;
    @Column public long data8;
    @Column public long data9;
    @Column public long data10;
}
