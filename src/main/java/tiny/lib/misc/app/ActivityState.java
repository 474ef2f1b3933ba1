/*
 * Exposes an activity's instance id and its destroyed and paused flags.
 */
package tiny.lib.misc.app;

public interface ActivityState
{
    int getActivityInstanceId();
    boolean isDestroyed();
    boolean isPaused();
}
