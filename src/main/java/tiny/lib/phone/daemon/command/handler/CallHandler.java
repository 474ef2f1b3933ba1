/*
 * Watches one slot's radio traffic so subscribed clients can see, and decide on, calls and SMS.
 * handleResponse turns call-list replies and unsolicited call indications into CallData records
 * for CallManager.processCallList, hands SMS indications to SmsManager2, and returns null to
 * withhold a message. handleRequest reports outgoing SMS and flags calls as answered, and it
 * always passes the request on unchanged. handleCommand applies the CallAction or SMS action a
 * subscriber sends back, reaching the radio through the managers' dispatcher. Both managers are
 * built in the constructor with this handler, and the SMS manager exists only when initSms is
 * true.
 */
package tiny.lib.phone.daemon.command.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.call.CallAction;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.daemon.calls.CallManager;
import tiny.lib.phone.daemon.calls.SmsManager2;
import tiny.lib.phone.daemon.command.CallListResponse;
import tiny.lib.phone.daemon.command.ExtStringArrayMessage;
import tiny.lib.phone.daemon.command.IntArrayMessage;
import tiny.lib.phone.daemon.command.RawMessage;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.StringListMessage;
import tiny.lib.phone.daemon.command.StringResponse;
import tiny.lib.phone.daemon.message.ext.ParamsMessage;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.logging.SmsEncoder;
import tiny.lib.phone.daemon.ril.RilHandler;

public class CallHandler extends BaseCommandHandler {
    /**
     * Always assigned in the constructor, so it is never null after construction.
     */
    private final CallManager callManager;
    /**
     * Null when built with initSms false. In that case SMS indications pass through unfiltered,
     * outgoing SMS are not reported, and ACTION_APPLY_SMS_ACTION is ignored.
     */
    private final SmsManager2 smsManager;

    public CallHandler(final String defaultName, final RilHandler phone, final int slotId) {
        // The three-argument form always enables SMS handling.
        this(defaultName, phone, slotId, true);
    }

    public CallHandler(final String defaultName, final RilHandler phone, final int slotId, final boolean initSms) {
        super(defaultName, phone, slotId);
        // The tags include the runtime class, so a subclass gets its own name; for example, slot 0
        // on a plain CallHandler gives "CallManager0[CallHandler]".
        this.callManager = new CallManager(this, "CallManager" + phone.slot + "[" + this.getClass().getSimpleName() + "]");
        this.smsManager = initSms ? new SmsManager2(this, "SmsManager" + phone.slot + "[" + this.getClass().getSimpleName() + "]") : null;
    }

    /**
     * The action matches the one handleCommand routes to applySmsAction.
     */
    public static Intent createSmsIntent(final Bundle data) {
        // The intent carries only an action and the copied extras, with no component, so the
        // caller must direct it to the daemon.
        return new Intent("BaseCallHandler.ACTION_APPLY_SMS_ACTION").putExtras(data);
    }

    @Override
    public Response handleResponse(final Response data) {
        // Without any subscriber, nothing is parsed and every response flows through unchanged.
        if (!hasSubscribers()) {
            //Ensure we have subscribers, return if not
            return data;
        }

        if (data != null) {
            // When isUnsolicited() is false, only request code 9 is inspected; the other branch
            // dispatches on messageId.
            if (!data.isUnsolicited()) {
                // A call-list reply is parsed only while a call or call-notify subscriber exists;
                // otherwise it is logged and returned as received.
                if (data.request.requestCode == 9) {
                    if (hasSubscriber("BaseCallHandler.ACTION_CALL_EVENT") || hasSubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT")) {
                        if (this.callManager != null) {
                            final CallManager callManager = this.callManager;
                            Logger.verboseTagged(callManager.tag, "parseCurrentCallsResponse(): %s", data);
                            // tryParse yields null when the reply cannot be read. In that case the
                            // original reply is returned after a warning.
                            final CallListResponse callList = CallListResponse.tryParse(data);
                            if (callList != null) {
                                Logger.verboseTagged(callManager.tag, "Readed calls: %s, dataAvail: %s", callList.calls.size(), callList.isDataAvailable());
                                // processCallList sees the parsed calls first, and the caller then
                                // receives a copy built from the parsed list instead of the raw
                                // reply.
                                callManager.processCallList(callList.calls);
                                final Response response = Response.copy(callList);
                                Logger.verboseTagged(callManager.tag, "Returning %s", response);
                                return response;
                            }
                            Logger.warn(callManager.tag, "Failed to read call data");
                        }
                        return data;
                    }
                    Logger.verbose(name, "No subscribers for call events found, skipping", new Object[0]);
                }
            } else {
                // Unsolicited indications are dispatched on messageId. Unknown ids, and known ids
                // whose subscriber is missing, break out and are returned unchanged at the end.
                final int messageId = data.messageId;

                switch (messageId) {
                    // Ids 1003, 1004 and 1020 all go to filterIncomingSms, whose result replaces
                    // the indication; without an SmsManager2 the indication passes through.
                    case 1003:
                    case 1004:
                        if (hasSubscriber("BaseCallHandler.ACTION_SMS_EVENT")) {
                            return(smsManager!=null)? smsManager.filterIncomingSms(data) : data;
                        }
                        break;
                    case 1020:
                        if (hasSubscriber("BaseCallHandler.ACTION_SMS_EVENT")) {
                            return(smsManager!=null)? smsManager.filterIncomingSms(data) : data;
                        }
                        break;
                    case 1025:
                        if (hasSubscriber("BaseCallHandler.ACTION_CALL_EVENT") || hasSubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT")) {
                            final CallManager callManager = this.callManager;
                            if (callManager != null) {

                                // A 1025 indication becomes an ActualCall only if the string
                                // response parsed. A parse failure is logged and the raw
                                // indication is passed on.
                                final StringResponse stringResponse = new StringResponse(data);
                                if (stringResponse.parsedOk) {
                                    CallManager.ActualCall actualCall = new CallManager.ActualCall(stringResponse);

                                    // The call is registered under its key before the event is
                                    // posted and removed again if postCallEvent returns false, so
                                    // activeCalls keeps only calls whose event went out; a posted
                                    // call withholds the indication by returning null.
                                    callManager.activeCalls.put(actualCall.key, actualCall);
                                    if (!callManager.postCallEvent(true, actualCall)) {
                                        callManager.activeCalls.remove(actualCall.key);
                                    } else {
                                        return null;
                                    }
                                } else {
                                    Logger.warn(callManager.tag, "Failed to parse RILDCdmaCallWaiting from %s", data);
                                }
                            }
                            return data;
                        }
                        break;
                    case 3014:
                    case 3042:
                        if (hasSubscriber("BaseCallHandler.ACTION_CALL_EVENT") || hasSubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT")) {
                            final CallManager callManager = this.callManager;
                            if (callManager != null) {
                                // Fields 0, 2, 3 and 4 go through Integer.parseInt, so a list
                                // shorter than five strings or a non-numeric field throws out of
                                // handleResponse.
                                final List<String> strings = new StringListMessage(data).strings;
                                Logger.verboseTagged(callManager.tag, "Got incoming call indication: %s", strings);
                                int callId = Integer.parseInt(strings.get(0));
                                int toa = Integer.parseInt(strings.get(3));
                                int isPresentation = Integer.parseInt(strings.get(4));
                                final CallListResponse.CallData callData = new CallListResponse.CallData();
                                callData.index = callId;
                                callData.mtFlag = 1;
                                // Records which indication, 3014 or 3042, produced this record.
                                callData.reservedA = data.messageId;
                                // Field 3 picks the media type: 0 means voice, 10 means video,
                                // anything else sets neither flag. For example, strings
                                // ["1","555","129","0","1"] give index 1, voice, toa 129,
                                // unknownInt 1 and state 4.
                                if (toa == 0) {
                                    callData.voiceFlag = 1;
                                    callData.videoFlag = 0;
                                } else if (toa != 10) {
                                    callData.voiceFlag = 0;
                                    callData.videoFlag = 0;
                                } else {
                                    callData.voiceFlag = 0;
                                    callData.videoFlag = 1;
                                }
                                callData.unknownInt = isPresentation;
                                callData.number = strings.get(1);
                                callData.numberPresentation = 255;
                                callData.toa = Integer.parseInt(strings.get(2));
                                callData.unknownFlag = true;
                                // The raw strings are kept so later code can rebuild or inspect
                                // the original indication.
                                callData.unknownNames2 = new ArrayList<>(strings);
                                callData.state = 4;

                                List<CallListResponse.CallData> list = new ArrayList<>();
                                list.add(callData);
                                // The one-element list is mutable. If processCallList leaves the
                                // entry in place the indication is passed on; if it empties the
                                // list, null is returned and the indication is withheld.
                                callManager.processCallList(list);

                                if (list.size() > 0) {
                                    return data;
                                }

                                return null;
                            }
                            else {
                                return data;
                            }
                        }
                        break;
                    case 3003:
                    case 3041:
                        if (hasSubscriber("BaseCallHandler.ACTION_CALL_EVENT")||hasSubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT")) {
                            if (this.callManager!=null) {
                                // 3003 and 3041 are only logged, and the indication is always
                                // passed on while a call subscriber exists.
                                final ParamsMessage message = new ParamsMessage(data);
                                Logger.verboseTagged(this.callManager.tag, "Got CRSS notification code: %s, type: %s, number: %s, alphaId: %s ", message.mode, message.slot, message.name, message.value);
                            }
                            return data;
                        }
                        break;
                    case 3004: {
                        if (hasSubscriber("BaseCallHandler.ACTION_CALL_EVENT")||hasSubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT")) {
                            final CallManager callManager = this.callManager;
                            if (callManager != null) {

                                // At least eight strings are read. Fields 0 and 1 use
                                // Integer.parseInt and throw on bad input, while fields 4, 5 and 7
                                // fall back through parseIntOrDefault.
                                final List<String> strings = new StringListMessage(data).strings;
                                Logger.verboseTagged(callManager.tag, "Got call progress info: %s", strings);

                                final int callId = Integer.parseInt(strings.get(0));
                                final int state = Integer.parseInt(strings.get(1));

                                // State 130 paired with call id 254 is treated as a failed id
                                // assignment, so it is logged and passed through untouched.
                                if (state == 130 && callId == 254) {
                                    Logger.warn(callManager.tag, "processMtkCallProgressInfo(): error assigning id: callId = %s", callId);
                                    return data;
                                }

                                // Only states 0 to 6 and 129 to 134 are turned into call records;
                                // any other state is logged and the indication passed on.
                                if ((state >= 0 && state <= 6)||(state >= 129 && state <= 134)) {
                                    // Accepts call ids 1 to 6 inclusive; 0, negative ids and 7 or
                                    // above are rejected.
                                    if ((callId - 1 < 0) || callId > 6) {
                                        Logger.warn(callManager.tag, "processMtkCallProgressInfo(): error: callId = %s", callId);
                                        return data;
                                    } else {
                                        final int mtFlag = StringUtils.parseIntOrDefault(strings.get(4));
                                        final int mediaMode = StringUtils.parseIntOrDefault(strings.get(5));
                                        final String phoneNumber = strings.get(6);
                                        final int numberType = StringUtils.parseIntOrDefault(strings.get(7));

                                        final CallListResponse.CallData callData = new CallListResponse.CallData();
                                        callData.reservedB = data.messageId;

                                        callData.unknownNames = new ArrayList<>(strings);
                                        callData.unknownFlag = true;

                                        callData.index = callId;
                                        // Any non-zero direction field counts as
                                        // mobile-terminated, so the flag ends up as 0 or 1.
                                        callData.mtFlag = mtFlag != 0 ? 1 : 0;

                                        // 255 remains for accepted states without a mapping below,
                                        // namely 1, 3, 4, 5 and 129. For example, state 130 maps
                                        // to 2 and state 6 maps to 0.
                                        callData.state = 255;

                                        if (state == 132 || state == 6) {
                                            callData.state = 0;
                                        } else if (state == 131) {
                                            callData.state = 1;
                                        } else if (state == 130) {
                                            callData.state = 2;
                                        } else if (state == 2) {
                                            callData.state = 3;
                                        } else if (state == 0) {
                                            callData.state = 4;
                                        } else if (state == 133) {
                                            callData.state = 133;
                                        } else if (state == 134) {
                                            callData.state = 134;
                                        }

                                        // For states 131, 132 and 133 the media flags are not set
                                        // here and keep whatever CallData starts with.
                                        if (state != 131 && state != 132 && state != 133) {
                                            // Uses the same media scheme as the 3014 branch: 0
                                            // means voice, 10 means video, anything else sets
                                            // neither flag.
                                            if (mediaMode == 0) {
                                                callData.voiceFlag = 1;
                                                callData.videoFlag = 0;
                                            } else if (mediaMode == 10) {
                                                callData.voiceFlag = 0;
                                                callData.videoFlag = 1;
                                            } else {
                                                callData.voiceFlag = 0;
                                                callData.videoFlag = 0;
                                            }
                                        }

                                        callData.number = phoneNumber;
                                        callData.numberPresentation = 255;
                                        callData.toa = numberType;

                                        // The ActualCall is built here only for logging;
                                        // processCallList receives the CallData.
                                        final CallManager.ActualCall actualCall = new CallManager.ActualCall(callData);
                                        Logger.verboseTagged(callManager.tag, "processMtkCallProgressInfo: Got callData (%s)", callData);
                                        Logger.verboseTagged(callManager.tag, "processMtkCallProgressInfo: Got call (%s)", actualCall);

                                        final List<CallListResponse.CallData> list = new ArrayList<>();
                                        list.add(callData);
                                        callManager.processCallList(list);

                                        // As in the 3014 branch, an entry removed by
                                        // processCallList causes null to be returned and the
                                        // indication to be withheld.
                                        if (list.size() > 0) {
                                            return data;
                                        }

                                        return null;
                                    }
                                } else {
                                    Logger.warn(callManager.tag, "processMtkCallProgressInfo(): callId: 254!");
                                    return data;
                                }
                            }
                            return data;
                        }
                        else {
                            // Without a call or call-notify subscriber, progress info passes
                            // through unparsed.
                            return data;
                        }
                    }
                    default:
                        break;
                }
            }
        }

        return data;
    }

    @Override
    public RilMessage handleRequest(final RilMessage message) {
        // Without any subscriber, requests pass through without being inspected.
        if (!hasSubscribers()) {
            return message;
        }

        // Code 12 is handled below the branch, while codes 25 and 87 report outgoing SMS. Every
        // path returns the original message, so this method only observes requests.
        int requestCode = message.requestCode;
        if (requestCode != 12) {
            if (requestCode != 25) {
                if (requestCode == 87 && hasSubscriber("BaseCallHandler.ACTION_SMS_EVENT")) {
                    final SmsManager2 smsManager = this.smsManager;
                    if (smsManager != null) {
                        final Parcel payloadParcel = message.getPayloadParcel();
                        if (payloadParcel != null) {
                            String data = SmsEncoder.encode(payloadParcel.marshall());
                            payloadParcel.recycle();
                            Logger.info(smsManager.tag, "New outgoing SMS: '%s'", new Object[]{NumberUtils.maskText(data)});
                            // The notification goes through the SMS manager's dispatcher, and the
                            // bundle's first flag is true here, unlike the request 25 path.
                            smsManager.dispatcher.notifySubscriber("BaseCallHandler.ACTION_SMS_EVENT", SmsManager2.buildSmsBundle(data, true, false, true));
                        }
                    }
                }
            } else if (hasSubscriber("BaseCallHandler.ACTION_SMS_EVENT")) {
                final SmsManager2 smsManager = this.smsManager;
                if (smsManager != null) {
                    final ExtStringArrayMessage extMessage = new ExtStringArrayMessage(message);
                    // Needs a parsed message with at least two strings; the second one is the
                    // payload.
                    if (extMessage.parsedOk && extMessage.strings.size() > 1) {
                        String data = extMessage.strings.get(1);
                        Logger.info(smsManager.tag, "New outgoing SMS: '%s'", new Object[]{NumberUtils.maskText(data)});
                        // The payload is sent prefixed with "b" and with the first bundle flag
                        // false, which keeps it apart from the encoded parcel form of request 87.
                        smsManager.dispatcher.notifySubscriber("BaseCallHandler.ACTION_SMS_EVENT", SmsManager2.buildSmsBundle("b" + extMessage.strings.get(1), false, false, true));
                    }
                }
            }
            return message;
        }

        if (this.callManager != null) {
            final CallManager callManager = this.callManager;

            // The first int value is taken as the GSM call id. An empty array, or an id with no
            // matching call, leaves every call unchanged.
            final IntArrayMessage intArrayMessage = new IntArrayMessage(message);
            if (intArrayMessage.values != null && intArrayMessage.values.length > 0) {
                CallManager.ActualCall call = callManager.findCallByGsmId(intArrayMessage.values[0]);
                if (call != null) {
                    call.answered = true;
                }
            }
        }

        return message;
    }

    @Override
    public final void handleCommand(final Intent intent) {
        Logger.verboseTagged(name, "handleCommand(): %s", intent);

        // A null intent is ignored without logging beyond the line above.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        // Only two actions are understood: this one, and the SMS action that createSmsIntent
        // builds. Any other action is logged.
        if ("BaseCallHandler.ACTION_APPLY_CALL_ACTION".equals(action)) {
            if (this.callManager != null) {
                final CallManager callManager = this.callManager;
                // The "key" extra selects a call in activeCalls, and the "action" extra is a
                // CallAction code that defaults to None when absent. An empty or unknown key means
                // nothing happens.
                final String key = intent.getStringExtra("key");
                CallAction actionByCode = CallAction.fromCode(intent.getIntExtra("action", CallAction.None.code));
                if (StringUtils.isNotEmpty((CharSequence) key)) {
                    CallManager.ActualCall call = callManager.activeCalls.get(key);
                    if (call != null) {
                        Logger.info(callManager.tag, "Applying action '%s' on call '%s'", new Object[]{actionByCode, call});

                        // A call that carries call-waiting info accepts only Allow or None; any
                        // other action becomes Ignore. For example, Hangup on such a call becomes
                        // Ignore.
                        if (call.callWaitingInfo != null && actionByCode != CallAction.Allow && actionByCode != CallAction.None) {
                            Logger.verboseTagged(callManager.tag, "Replacing action for call %s to ignore instead of %s", call, actionByCode);
                            actionByCode = CallAction.Ignore;
                        }

                        // The chosen action is recorded on the call before any of the handling
                        // below runs.
                        call.resultState = actionByCode;

                        // postSetCallIndication is sent for every action that is not answerable,
                        // except Offline.
                        if (!actionByCode.isAnswerable() && actionByCode != CallAction.Offline) {
                            callManager.postSetCallIndication(call);
                        }

                        // Actions without a case stop here, while Ignore and Offline do nothing
                        // beyond the steps above.
                        switch (actionByCode) {
                            default:
                                return;
                            case Ignore:
                                break;
                            case Offline:
                                break;
                            case IgnoreActive:
                                // After hiding the call, the handler takes exactly one path:
                                // replay the call-waiting response, synthesize a progress
                                // indication for a confirmed call that came from 3014, dispatch a
                                // one-byte raw response for another confirmed call, or reset the
                                // state of an unconfirmed call.
                                call.isHidden = true;
                                if (call.callWaitingInfo != null) {
                                    Logger.info(callManager.tag, "Resending CdmCallWaiting...", new Object[0]);
                                    final StringResponse stringResponse = new StringResponse(call.callWaitingInfo);
                                    callManager.dispatcher.getPhone().postResponse(stringResponse, callManager.dispatcher, false);
                                } else if (call.confirmed && call.alternateCommand == 3014) {
                                    // toStrings gives the id and state 133, which handleResponse's
                                    // 3004 branch maps to state 133. The padding keeps its reads
                                    // of fields 4 to 7 in range; for example, gsmId 2 gives "2",
                                    // "133" and eight empty strings.
                                    final String[] strings = StringUtils.toStrings(call.gsmId, 133);
                                    // Pad the progress info to ten fields
                                    ArrayList<String> stringList = new ArrayList<>();
                                    for (int i = 0; i < 10; i++) {
                                        stringList.add((strings.length > i) ? strings[i] : "");
                                    }

                                    // Posted with the flag set to true, unlike the call-waiting
                                    // replay, which passes false.
                                    callManager.dispatcher.getPhone().postResponse(new StringListMessage(3004, stringList), callManager.dispatcher, true);
                                } else if (call.confirmed) {
                                    callManager.dispatcher.dispatchResponse(new RawMessage((byte) 0));
                                } else {
                                    callManager.resetCallState(call);
                                }
                                break;
                            case AllowAndAnswer:
                                call.fromNetwork = true;
                                // With more than one visible call the answer goes through the
                                // background path. An unconfirmed single call gets requests 40 and
                                // 53, each carrying a single 0, while a confirmed one is only
                                // marked for a pending hangup.
                                if (callManager.countVisibleCalls() > 1) {
                                    callManager.postAnswerBackground(call);
                                } else if (!call.confirmed) {
                                    callManager.dispatcher.sendMessage(new IntArrayMessage(40, 0), false);
                                    callManager.dispatcher.sendMessage(new IntArrayMessage(53, 0), false);
                                } else {
                                    call.pendingHangup = true;
                                }
                                break;
                            case Allow:
                                // fall through
                            case None:
                                // Allow and None replay the indication and progress info and
                                // unhide the call. They then either replay the stored call-waiting
                                // response or reset the call state.
                                callManager.postCallIndication(call);
                                callManager.postCallProgressInfo(call);
                                call.isHidden = false;
                                if (call.callWaitingInfo != null) {
                                    Logger.info(callManager.tag, "Resending CdmaCallWaiting...", new Object[0]);
                                    final StringResponse stringResponse = new StringResponse(call.callWaitingInfo);
                                    callManager.dispatcher.getPhone().postResponse(stringResponse, callManager.dispatcher, false);
                                    break;
                                } else {
                                    callManager.resetCallState(call);
                                    break;
                                }
                            case Hangup:
                                callManager.handleCallWaiting(call);
                                // Request 9 is the code whose reply handleResponse parses as a
                                // call list, so the resulting list flows back through
                                // processCallList.
                                callManager.dispatcher.sendMessage(new RilMessage(9), true);
                                break;
                            case AnswerAndHangupShort:
                                // The Short and Medium variants match, except for an unconfirmed
                                // call that is the only visible one. Short then prepares a hold
                                // and posts the call as ended, while Medium sends request 40 and
                                // then request 14.
                                if (call.confirmed) {
                                    callManager.handleNewCall(call);
                                    break;
                                } else {
                                    call.hangupWhenActive = true;
                                    if (callManager.countVisibleCalls() > 1) {
                                        callManager.handleCallWaiting(call);
                                        break;
                                    } else {
                                        callManager.prepareCallHold(call);
                                        callManager.postCallEnded(call);
                                        break;
                                    }
                                }
                            case AnswerAndHangupMedium:
                                if (call.confirmed) {
                                    callManager.handleNewCall(call);
                                    break;
                                } else {
                                    call.hangupWhenActive = true;
                                    if (callManager.countVisibleCalls() > 1) {
                                        callManager.handleCallWaiting(call);
                                        break;
                                    } else {
                                        if (call.confirmed) {
                                            callManager.dispatcher.sendMessage(new RilMessage(40), false);
                                        } else {
                                            callManager.dispatcher.sendMessage(new IntArrayMessage(40, 0), false);
                                        }
                                        callManager.dispatcher.sendMessage(new RilMessage(14), false);
                                        break;
                                    }
                                }
                            case AnswerAndHangupLong:
                                // The Long variant always goes through handleNewCall, whether or
                                // not the call is confirmed.
                                callManager.handleNewCall(call);
                                break;
                            case AnswerAndHold:
                                // The call is hidden and flagged to be held once active. It then
                                // waits behind other visible calls, or it is prepared for hold and
                                // reset when it is the only one.
                                call.holdWhenActive = true;
                                call.isHidden = true;
                                if (callManager.countVisibleCalls() > 1) {
                                    callManager.handleCallWaiting(call);
                                    break;
                                } else {
                                    callManager.prepareCallHold(call);
                                    callManager.resetCallState(call);
                                    break;
                                }
                        }
                    }
                }
            }
        } else if ("BaseCallHandler.ACTION_APPLY_SMS_ACTION".equals(action)) {
            // The whole intent is delegated; without an SmsManager2 the command is dropped
            // silently.
            if (this.smsManager != null) {
                this.smsManager.applySmsAction(intent);
            }
        } else {
            Logger.warn(name, "Unknown command received %s", intent);
        }
    }
}
