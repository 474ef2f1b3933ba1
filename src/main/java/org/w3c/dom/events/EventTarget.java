package org.w3c.dom.events;

/**
 * An object which can be the target of events.
 */
public interface EventTarget {

    /**
     * Registration is keyed by type, listener and capture flag, so removal must pass the same
     * three.
     */
    public void addEventListener(String type,
                                 EventListener listener,
                                 boolean useCapture);

    public void removeEventListener(String type,
                                    EventListener listener,
                                    boolean useCapture);

    public boolean dispatchEvent(Event evt);

}
