/*
 * Marker interface that adds no members to ValueHolder's get and set.
 */
package tiny.lib.misc.app.holder;

public interface ResettableHolder extends ValueHolder
{

}
