/*
 * Unchecked exception for event operations, carrying a public short code that starts at zero.
 */
package org.w3c.dom.events;

/**
 * Thrown by event operations.
 */
public final class EventException extends RuntimeException {

    public EventException(String detailMessage) {
        super(detailMessage);
    }

    public short code = 0;
}
