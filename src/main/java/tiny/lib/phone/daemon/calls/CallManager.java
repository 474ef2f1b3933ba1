package tiny.lib.phone.daemon.calls;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.phone.call.CallAction;
import tiny.lib.phone.call.CallState;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.daemon.command.CallListResponse;
import tiny.lib.phone.daemon.command.IntArrayMessage;
import tiny.lib.phone.daemon.command.RawMessage;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.StringListMessage;
import tiny.lib.phone.daemon.command.StringResponse;
import tiny.lib.phone.daemon.command.handler.CommandHandler;
import tiny.lib.phone.daemon.logging.Logger;

/**
 * Tracks one slot's calls as rild reports them. A new incoming call is hidden from RILJ (taken out
 * of the call lists it gets) and posted as a call event; the subscriber's action then lets it
 * through, hangs it up or answers it. RIL call states: 0 active, 1 holding, 2 dialing, 3 alerting,
 * 4 incoming, 5 waiting.
 */
public final class CallManager {
    public final CommandHandler dispatcher;
    public final String tag;
    public final Map<String, ActualCall> activeCalls = new ConcurrentHashMap<>();

    public CallManager(final CommandHandler dispatcher, final String tag) {
        this.dispatcher = dispatcher;
        this.tag = tag;
    }

    public static final class ActualCall {
        public final String key;
        public int gsmId;
        public String number;
        /** RIL state, -1 while only an indication told of the call. */
        public int state = -1;
        public CallState prevState = CallState.Unknown;
        public boolean answered;
        /** Seen in a call list from rild, not only in an indication. */
        public boolean confirmed;
        public boolean isHidden;
        public boolean fromNetwork;
        public boolean pendingHangup;
        public boolean hangupWhenActive;
        public boolean holdWhenActive;
        /** The MTK indication (3014 or 3042) that told of the call, 0 for none. */
        public int alternateCommand;
        public int sequence;
        public Response callWaitingInfo;
        public CallAction resultState = CallAction.None;
        /** Withheld MTK indication and progress fields, replayed when the call is let through. */
        List<String> indication;
        List<String> progressInfo;

        public ActualCall(final StringResponse cdmaCallWaiting) {
            key = newKey();
            gsmId = -1;
            number = cdmaCallWaiting.stringValue;
            state = 5;
            callWaitingInfo = cdmaCallWaiting;
        }

        public ActualCall(final CallListResponse.CallData data) {
            key = newKey();
            gsmId = data.index;
            number = data.number;
            update(data);
        }

        void update(final CallListResponse.CallData data) {
            if (data.reservedA == 3014 || data.reservedA == 3042) {
                alternateCommand = data.reservedA;
                sequence = data.unknownInt;
                indication = data.unknownNames2;
            }
            if (data.unknownNames != null) {
                progressInfo = data.unknownNames;
            }
            if (!data.unknownFlag) {
                confirmed = true;
            }
            if (data.number != null && data.number.length() > 0) {
                number = data.number;
            }
            if (data.state >= 0 && data.state <= 5) {
                prevState = getState();
                state = data.state;
            }
        }

        public CallState getState() {
            switch (state) {
                case 0:
                    return CallState.Active;
                case 1:
                    return CallState.Holding;
                case 2:
                case 3:
                    return CallState.Outgoing;
                case 4:
                case 5:
                    return CallState.Incoming;
                default:
                    return CallState.Unknown;
            }
        }

        private static String newKey() {
            return Long.toHexString(System.currentTimeMillis()) + "-" + Long.toHexString(SystemClock.elapsedRealtimeNanos());
        }

        @Override
        public String toString() {
            return String.format("Call[%s]{id: %s, number: %s, state: %s, hidden: %s, confirmed: %s, action: %s}",
                    key, gsmId, NumberUtils.maskNumber(number), state, isHidden, confirmed, resultState);
        }
    }

    /**
     * Takes rild's calls: new incoming ones are posted and, when the subscriber took the event,
     * hidden; hidden calls are removed from the list. A full call list (no entry from an
     * indication) also ends the calls it no longer holds.
     */
    public void processCallList(final List<CallListResponse.CallData> calls) {
        boolean fullList = true;
        final Set<String> seen = new HashSet<>();
        for (final Iterator<CallListResponse.CallData> it = calls.iterator(); it.hasNext(); ) {
            final CallListResponse.CallData data = it.next();
            fullList &= !data.unknownFlag;
            ActualCall call = findCallByGsmId(data.index);
            if (call == null) {
                call = new ActualCall(data);
                activeCalls.put(call.key, call);
                seen.add(call.key);
                if (call.getState() == CallState.Incoming) {
                    call.isHidden = true;
                    if (postCallEvent(true, call)) {
                        it.remove();
                    } else {
                        call.isHidden = false;
                    }
                } else {
                    postCallEvent(true, call);
                }
                continue;
            }

            seen.add(call.key);
            final int oldState = call.state;
            call.update(data);
            if (oldState != call.state) {
                if (call.state == 0 && call.hangupWhenActive) {
                    call.hangupWhenActive = false;
                    hangup(call);
                } else if (call.state == 0 && call.holdWhenActive) {
                    call.holdWhenActive = false;
                    dispatcher.sendMessage(new RilMessage(15), true);
                }
                if (!call.isHidden) {
                    postCallEvent(false, call);
                }
            }
            if (call.isHidden) {
                it.remove();
            }
        }

        if (fullList) {
            for (final ActualCall call : new ArrayList<>(activeCalls.values())) {
                if (!seen.contains(call.key) && call.callWaitingInfo == null) {
                    activeCalls.remove(call.key);
                    postCallEnded(call);
                }
            }
        }
    }

    /**
     * Posts the call's state as a call event, and also to the notify subscribers. True when the
     * call-event subscriber was reached.
     */
    public boolean postCallEvent(final boolean isNew, final ActualCall call) {
        return postEvent(isNew, true, call);
    }

    private boolean postEvent(final boolean isNew, final boolean alive, final ActualCall call) {
        final Bundle b = new Bundle();
        b.putInt("type", 0);
        b.putString("key", call.key);
        b.putBoolean("callAlive", alive);
        b.putBoolean("isNew", isNew);
        b.putString("numberTranslated", call.number);
        b.putInt("currState", call.getState().code);
        b.putInt("prevState", call.prevState.code);
        b.putInt("action", call.resultState.code);
        Logger.verboseTagged(tag, "postCallEvent(): %s", call);
        dispatcher.notifySubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT", b);
        return dispatcher.notifySubscriber("BaseCallHandler.ACTION_CALL_EVENT", b);
    }

    public ActualCall findCallByGsmId(final int gsmId) {
        for (final ActualCall call : activeCalls.values()) {
            if (call.gsmId == gsmId) {
                return call;
            }
        }
        return null;
    }

    /** The calls the modem holds. */
    public int countVisibleCalls() {
        return activeCalls.size();
    }

    /** Tells the MTK modem to refuse the call it announced. */
    public void postSetCallIndication(final ActualCall call) {
        if (call.alternateCommand != 0) {
            dispatcher.sendMessage(new IntArrayMessage(call.alternateCommand == 3042 ? 2086 : 2036, 1, call.gsmId, call.sequence), true);
        }
    }

    /** Replays the withheld MTK incoming-call indication to RILJ. */
    public void postCallIndication(final ActualCall call) {
        if (call.alternateCommand != 0 && call.indication != null) {
            dispatcher.dispatchResponse(new StringListMessage(call.alternateCommand, call.indication));
            call.indication = null;
        }
    }

    /** Replays the withheld MTK call progress info to RILJ. */
    public void postCallProgressInfo(final ActualCall call) {
        if (call.progressInfo != null) {
            dispatcher.dispatchResponse(new StringListMessage(3004, call.progressInfo));
            call.progressInfo = null;
        }
    }

    /** Answers while another call is up: that one goes on hold. */
    public void postAnswerBackground(final ActualCall call) {
        dispatcher.sendMessage(new RilMessage(15), true);
        resetCallState(call);
    }

    /** Tells RILJ the call state changed, so it asks for the calls again. */
    public void resetCallState(final ActualCall call) {
        dispatcher.dispatchResponse(new RawMessage((byte) 0));
    }

    /** Hangs up a call while other calls stay. */
    public void handleCallWaiting(final ActualCall call) {
        hangup(call);
    }

    /** Answers the call out of RILJ's sight and hangs it up once it is active. */
    public void handleNewCall(final ActualCall call) {
        call.hangupWhenActive = true;
        dispatcher.sendMessage(new RilMessage(40), true);
    }

    /** Answers the only call out of RILJ's sight; holdWhenActive or hangupWhenActive act next. */
    public void prepareCallHold(final ActualCall call) {
        dispatcher.sendMessage(new RilMessage(40), true);
    }

    public void postCallEnded(final ActualCall call) {
        postEvent(false, false, call);
    }

    private void hangup(final ActualCall call) {
        Logger.verboseTagged(tag, "Hanging up %s", call);
        dispatcher.sendMessage(new IntArrayMessage(12, call.gsmId), true);
    }
}
