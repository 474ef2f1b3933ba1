package tiny.lib.phone.daemon.handler;

import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.handler.CallHandler;
import tiny.lib.phone.daemon.ril.RilHandler;

/**
 * Vibralert extensions handler
 */
public final class VibralertHandler extends CallHandler {

  public VibralertHandler(final RilHandler phone) {
    super("VibralertHandler", phone, 7000, false);
  }

  @Override
  public final Response handleResponse(final Response response) {
    // CallHandler processing runs only while someone subscribes to call notify events; otherwise
    // responses pass through unchanged.
    if (hasSubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT")) {
      return super.handleResponse(response);
    }
    return response;
  }

  @Override
  public final RilMessage handleRequest(final RilMessage msg) {
    // Requests get the same treatment: without that subscriber they pass through unchanged.
    if (hasSubscriber("BaseCallHandler.ACTION_CALL_NOTIFY_EVENT")) {
      return super.handleRequest(msg);
    }
    return msg;
  }
}
