/*
 * Casts each element of a mapped collection to a call log entry, so that the call log can be read
 * into a typed list of calls.
 */
package fennevio.apps.security.firewall.phone;

import tiny.lib.misc.collections.FunctionalTypes;

final class CallCaster implements FunctionalTypes.Transformer {
    final Sweeper sweeper;

    CallCaster(final Sweeper sweeper) {
        this.sweeper = sweeper;
    }

    @Override
    public final Object transform(final Object element) {
        return (tiny.lib.phone.entries.CallLogEntry) element;
    }
}
