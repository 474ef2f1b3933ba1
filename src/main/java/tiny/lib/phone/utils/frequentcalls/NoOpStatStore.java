/*
 * Stat store selected below Ice Cream Sandwich: load returns a fresh empty list and delete ignores
 * its entry.
 */
package tiny.lib.phone.utils.frequentcalls;

/**
 * Stat store that does nothing
 */
public final class NoOpStatStore implements StatStore {
    @Override
    public final CallStatFactory.StatList load() {
        return new CallStatFactory.StatList();
    }

    @Override
    public final void delete(CallStatFactory.StatEntry e) {
        return; // nop
    }
}
