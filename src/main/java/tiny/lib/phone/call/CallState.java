/*
 * Call states with integer codes; fromCode returns Unknown for any unmatched code, such as 9.
 */
package tiny.lib.phone.call;

public enum CallState {
    Incoming(0),

    Outgoing(1),

    Active(2),

    Holding(3),

    Unknown(4);

    public final int code;

    CallState(int i) {
        code = i;
    }

    public static CallState fromCode(int code) {
        for(CallState st : values()) {
            if(code == st.code)
                return st;
        }

        return Unknown;
    }

}
