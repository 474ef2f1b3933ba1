package tiny.lib.phone.utils.calls;

/**
 * Chooses, by contact id, the frequent-contact statistics that {@link CallsManager#sweepFrequentContacts} removes.
 */
public interface FrequentContactFilter {

    boolean matches(int contactId);

    /** Base for the callers' anonymous filters. */
    abstract class Adapter implements FrequentContactFilter {
    }
}
