package org.w3c.dom.events;

/**
 * Handles events delivered to it.
 */
public interface EventListener {

    /**
     * Called whenever an event occurs of the type for which the listener was registered.
     *
     * @param event the event being handled
     */
    public void handleEvent(Event event);
}
