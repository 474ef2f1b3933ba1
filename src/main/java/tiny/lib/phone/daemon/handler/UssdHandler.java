package tiny.lib.phone.daemon.handler;

import android.content.Intent;
import android.os.Bundle;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.daemon.calls.SmsManager2;
import tiny.lib.phone.daemon.command.IntArrayMessage;
import tiny.lib.phone.daemon.command.ProxyResponse;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.StringArrayMessage;
import tiny.lib.phone.daemon.command.UssdRequest;
import tiny.lib.phone.daemon.command.handler.BaseCommandHandler;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.ril.RilHandler;

/**
 * Tracks USSD sessions: sends USSD on intents, refuses outside USSD requests while its own one is
 * open, and hands USSD replies and SMS to subscribers.
 */
public final class UssdHandler extends BaseCommandHandler {

  private final SmsManager2 smsHandler;

  private int requestId;
  /**
   * internal marks its own open session, userActive a session from another requester, and
   * cancelled a cancel it sent whose next reply is dropped.
   */
  private boolean radioOn = true, internal, userActive, cancelled;
  private RilMessage pendingRequest;
  private String ussdString;

  public UssdHandler(final RilHandler phone) {
    super("USSDHandler", phone, 2000);
    smsHandler = new SmsManager2(this, "SmsManager[" + name + "]");
  }

  @Override
  public final void handleCommand(final Intent intent) {
    if (null != intent) {
      final String intentAction = intent.getAction();

      if ("USSDHandler.ACTION_SEND_USSD".equals(intentAction)) {
        final String ussd = intent.getStringExtra("ussd");
        final boolean terminateCurrent = intent.getBooleanExtra("terminate_current", false);
        // requestId defaults to -1. Both values are stored even when nothing is sent, and are
        // reported with the next USSD reply.
        requestId = intent.getIntExtra("request_id", -1);
        ussdString = intent.getStringExtra("ussd");

        if (radioOn && StringUtils.isNotEmpty((CharSequence) ussd)) {
          final UssdRequest req = new UssdRequest(ussd);

          // While its own session is open, the new request waits and is sent on the cancel result.
          // Without terminate_current no cancel is sent here. Only one request waits; a newer one
          // replaces it.
          if (internal) {
            if (terminateCurrent) {
              userActive = false;
              internal = false;

              // 30: cancel USSD
              final RilMessage cancelRequest = new RilMessage(30);
              phone.postRequest(cancelRequest, this, true);
            }

            pendingRequest = req;
          } else {
            // Cleared so the reply to this new request is not dropped.
            cancelled = false;
            internal = true;
            phone.postRequest(req, this, true);
          }
        }
      } else if ("USSDHandler.ACTION_CANCEL_USSD".equals(intentAction)) {
        // Cancels only while a session is open; cancelled makes the next USSD reply be dropped.
        if (userActive || internal) {
          cancelled = true;

          final RilMessage cancelRequest = new RilMessage(30);
          phone.postRequest(cancelRequest, this, true);
        }
      } else if ("BaseCallHandler.ACTION_APPLY_SMS_ACTION".equals(intentAction)) {
        if (smsHandler != null) {
          smsHandler.applySmsAction(intent);
        }
      }
    }
  }

  @Override public final RilMessage handleRequest(final RilMessage msg) {
    // Without subscribers, requests pass through and no session state is tracked.
    if (!hasSubscribers()) return msg;

    final boolean myRequest = msg.flags == slotId; // true if this request was created by us

    if (!myRequest) {
      switch (msg.requestCode) {
        case 23: { // radio power
          // Rereads the request as an int array; values[0] nonzero means power on.
          final IntArrayMessage ints = new IntArrayMessage(msg);
          if (ints.values != null && ints.values.length > 0) {
            final boolean state = ints.values[0] != 0;
            Logger.verboseTagged(name, "Radio power: %s", state);

            // A power change ends both sessions.
            if (state != radioOn) {
              userActive = false;
              internal = false;
            }
          } else {
            Logger.warn(name, "Failed to parse RIL_REQUEST_RADIO_POWER!");
          }
          break;
        }

        case 30: { // cancel USSD
          internal = false;
          userActive = false;
          Logger.verboseTagged(name, "Resetting USSD sessions.");
          break;
        }

        case 29: { // send USSD
          final UssdRequest req = new UssdRequest(msg);
          Logger.verboseTagged(name, "USSD request: %s, internal: %s, userActive: %s", req.text, internal, userActive);

          // While its own session is open, an outside USSD request gets a ProxyResponse with 1 and
          // is not passed on.
          if (internal) {
            phone.postResponse(new ProxyResponse(msg, 1), this, true);
            return null;
          }

          userActive = true;
          break;
        }
      }
    }

    return msg;
  }

  @Override public final Response handleResponse(final Response response) {
    if (!hasSubscribers()) return response;

    // Responses that carry a request are handled by its request code; unsolicited responses are
    // handled by message id.
    if (!response.isUnsolicited() && response.hasRequest()) {
      switch (response.request.requestCode) {
        case 30: {
          Logger.verboseTagged(name, "Received cancel result, sending pending requests");
          // The waiting request is sent only once.
          if (pendingRequest != null) {
            phone.postRequest(pendingRequest, this, true);
            pendingRequest = null;
          }
          break;
        }
      }
    } else if (response.isUnsolicited()) {
      switch (response.messageId) {
        case 1003:
        case 1004:
          // Without the subscriber, the 1020 check below tests the same action, so the response
          // passes on unchanged.
          if (hasSubscriber("BaseCallHandler.ACTION_SMS_EVENT")) {
            return smsHandler != null ? smsHandler.filterIncomingSms(response) : response;
          }
          // falls through

        case 1020:
          if (hasSubscriber("BaseCallHandler.ACTION_SMS_EVENT")) {
            return smsHandler != null ? smsHandler.filterIncomingSms(response) : response;
          }
          break;

        case 1006: { // unsolicited USSD
          final StringArrayMessage msg = new StringArrayMessage(response);
          // Replies are handled only while its own session is open; others pass through.
          if (internal) {
            // The first reply after a cancel is swallowed and ends both sessions.
            if (cancelled) {
              cancelled = false;
              userActive = false;
              internal = false;
              Logger.verboseTagged(name, "Dropping cancelled ussd.");
              return null;
            }

            if (msg.strings != null && msg.strings.size() > 0) {
              for (String s : msg.strings) {
                Logger.verboseTagged(name, "RIL_UNSOL_ON_USSD: '%s'", s);
              }

              final String ussdType = msg.strings.get(0);
              // Only type "1" keeps the session flags; any other type, e.g. "0", clears both.
              final boolean isComplete = "1".equals(ussdType);

              userActive = userActive && isComplete;
              internal = internal && isComplete;

              // ussd_text stays null when the reply holds only the type.
              String ussdMessage = null;
              if (msg.strings.size() > 1) {
                ussdMessage = msg.strings.get(1);
              }

              final Bundle bundle = new Bundle();

              bundle.putString("ussd_type", ussdType);
              bundle.putString("ussd_text", ussdMessage);
              bundle.putInt("request_id", requestId);
              bundle.putString("request_number", ussdString);

              // When a subscriber takes the bundle, the reply is not passed on.
              if (notifySubscriber("USSDHandler.ACTION_ON_USSD", bundle)) {
                return null;
              }
            }
          }
        }
      }
    }
    return response;
  }
}
