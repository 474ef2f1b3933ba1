/*
 * Passes each value through unchanged after casting it to EntryNumber, so any other type raises
 * ClassCastException.
 */
package fennevio.apps.security.firewall.db.objects;

import tiny.lib.misc.collections.FunctionalTypes;

public final class EntryNumberTransformer implements FunctionalTypes.Transformer {
    final Entry entry;

    public EntryNumberTransformer(Entry entry) {
        this.entry = entry;
    }

    @Override
    public final Object transform(Object value) {
        return (EntryNumber) value;
    }
}
