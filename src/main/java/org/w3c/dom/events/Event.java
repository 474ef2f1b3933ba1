package org.w3c.dom.events;

/**
 * Contextual information about an event, passed to the handler processing the event.
 */
public interface Event {

    String getType();

    /**
     * Sets the event type and whether the event bubbles and can be cancelled.
     */
    void initEvent(String type,
                   boolean bubbles,
                   boolean cancelable);

}
