/*
 * Lists the responses to a call, each with a fixed integer code used to store or pass it on;
 * fromCode maps a code back to its constant.
 */
package tiny.lib.phone.call;

public enum CallAction {
    None(0),
    Hangup(1),
    Ignore(2),
    AnswerAndHangupShort(3),
    AnswerAndHangupMedium(4),
    AnswerAndHangupLong(5),
    AnswerAndHold(6),
    AnswerActive(7),
    IgnoreActive(8),
    AllowAndAnswer(9),
    Offline(10),
    Allow(255);

    public final int code;

    CallAction(int i) {
        code = i;
    }

    /**
     * Linear search over values(); an unmatched code such as 11 falls back to None instead of
     * throwing.
     */
    public static CallAction fromCode(int code) {
        for(CallAction act : values()) {
            if(code == act.code)
                return act;
        }

        return None;
    }

    /**
     * True only for AnswerActive, Allow, None and AllowAndAnswer.
     */
    public final boolean isAnswerable() {
        return this == AnswerActive || this == Allow || this == None || this == AllowAndAnswer;
    }

}
