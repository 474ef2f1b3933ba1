package tiny.lib.phone.utils.frequentcalls;

/**
 * Store for call stats
 */
public interface StatStore {

    /**
     * Shown implementations never return null, only an empty list.
     */
    public CallStatFactory.StatList load();

    /**
     * Removes the stored stat for this entry, if the store keeps any.
     */
    public void delete(CallStatFactory.StatEntry e);

}
