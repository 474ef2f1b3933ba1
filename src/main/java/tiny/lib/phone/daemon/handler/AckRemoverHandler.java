package tiny.lib.phone.daemon.handler;

import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

import tiny.lib.phone.daemon.command.IntArrayMessage;
import tiny.lib.phone.daemon.command.ProxyResponse;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.handler.BaseCommandHandler;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.ril.RilHandler;

/**
 * Holds back ACK requests that did not come from this handler's slot and sends its own
 * ACK for incoming SMS messages; once an ACK result arrives, the held requests are answered.
 */
public final class AckRemoverHandler extends BaseCommandHandler {
  /**
   * Held ACK requests, answered together with a ProxyResponse with 0 once an ACK result arrives.
   */
  private final List<RilMessage> pendingResponses = new LinkedList<>();

  public AckRemoverHandler(final RilHandler phone) {
    super("BogusAckRemover", phone, 1000);
  }

  @Override public final void handleCommand(final Intent intent) {
    // No-op
  }

  @Override public final RilMessage handleRequest(final RilMessage request) {
    // Flags equal to slotId mark requests this handler posted itself; any other value means the
    // request came from elsewhere.
    final boolean fromRilJ = request.flags != slotId;
    final int requestCode = request.requestCode;
    // 37 and 88 are the ACK requests
    if (fromRilJ && (requestCode == 37 || requestCode == 88)) {
      Logger.verboseTagged(name, "Dropping bogus ACK request.");
      pendingResponses.add(request);
      // Returns null instead of the request; the held message is answered later from
      // pendingResponses.
      return null;
    }

    return request;
  }

  @Override public final Response handleResponse(final Response response) {
    final boolean fromRiljReq = response.flags != slotId;
    final int messageId = response.messageId;
    final boolean isIntercepted = response.isUnsolicited() && fromRiljReq;

    // intercepted messages are matched by message id, responses by the code of their request
    final int effectiveRequest = isIntercepted ? messageId : (response.hasRequest() ? response.request.requestCode : 0);
    switch (effectiveRequest) {
      case 37:
      case 88: {
        Logger.verboseTagged(name, "Sending responses...");
        if (!pendingResponses.isEmpty()) {
          for (RilMessage msg : pendingResponses) {
            phone.postResponse(new ProxyResponse(msg, 0), this, true);
          }
          pendingResponses.clear();
        } else {
          Logger.verboseTagged(name, "No pending responses found.");
        }
        // The ACK result itself is not passed on.
        return null;
      }

      case 1003:
      case 1004:
      case 1020:
      case 1021: {
        Logger.verboseTagged(name, "Sending ACK...");

        // Message 1020 is acknowledged with request 88 and value 0; the others with request 37 and
        // values 1, 0.
        final boolean cdma = (messageId == 1020);
        Logger.verbose(name, "sendAck(): cdma: '%s'", cdma);
        final IntArrayMessage resp = cdma ? new IntArrayMessage(88, 0) : new IntArrayMessage(37, 1,
                0);
        phone.postRequest(resp, this, true);
      }
    }

    return response;
  }
}
