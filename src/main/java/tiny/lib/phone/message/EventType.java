/*
 * Integer codes for call, SMS and MMS events.
 */
package tiny.lib.phone.message;

public enum EventType {
    Call(0),
    Sms(1),
    Mms(2);


    public final int code;

    EventType(int code) {
        this.code = code;
    }

    /**
     * Any code outside 0 to 2 falls back to Call, so a bad code looks the same as a real call.
     */
    public static EventType fromCode(int code) {
        switch (code) {
            case 0:
                return Call;
            case 1:
                return Sms;
            case 2:
                return Mms;
        }
        return Call;
    }
}
