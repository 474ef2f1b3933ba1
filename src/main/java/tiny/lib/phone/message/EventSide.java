/*
 * Maps call states and stored integer codes to the side of a call or message event; unmatched
 * input yields Unknown.
 */
package tiny.lib.phone.message;

import tiny.lib.phone.call.CallState;

public enum EventSide {
    Unknown(0),
    Incoming(1),
    Outgoing(2),
    Missed(3),
    Active(4),
    Draft(5),
    Failed(6),
    Queued(7)
    ;

    public final int code;

    private EventSide(int c) {
        code = c;
    }

    /**
     * Holding and Unknown fall through to Unknown; a null state throws NullPointerException from
     * the enum switch.
     */
    public static EventSide fromCallState(CallState state) {
        switch (state) {
            case Incoming: return Incoming;
            case Outgoing: return Outgoing;
            case Active: return Active;
        }
        return Unknown;
    }

    /**
     * Codes 0 to 7 match the constructor codes; any other code, such as -1, gives Unknown.
     */
    public static EventSide fromCode(int code) {
        switch (code) {
            case 0: return Unknown;
            case 1: return Incoming;
            case 2: return Outgoing;
            case 3: return Missed;
            case 4: return Active;
            case 5: return Draft;
            case 6: return Failed;
            case 7: return Queued;
        }
        return Unknown;
    }
}
