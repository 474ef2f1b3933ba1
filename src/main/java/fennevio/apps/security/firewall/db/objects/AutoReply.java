/*
 * Records one auto-reply per phone number, stored normalised and unique, together with the time
 * the object was created.
 */
package fennevio.apps.security.firewall.db.objects;

import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Table;

@Table(name = "replies")
@tiny.lib.sorm.annotation.Indexes(indexes = {
        @tiny.lib.sorm.annotation.Index(name = "replies_index", columns = @tiny.lib.sorm.annotation.IndexColumn(name = AutoReply._number))})
public class AutoReply extends PersistentDbObject {

    // The column is written through the NumberUtils.TextMasker converter and is unique, so the
    // table holds at most one row per stored number.
    @Column(converter = NumberUtils.TextMasker.class, unique = true)
    public String number;

    public static final String _number = "number";
    
    @Column
    public long time;

    public AutoReply(String number) {
        this.number = NumberUtils.normalize(number);
        this.time = System.currentTimeMillis();
    }

    public AutoReply() {
    }
}
