package tiny.lib.phone.daemon.handler;

import android.content.Intent;

import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.handler.BaseCommandHandler;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.ril.RilHandler;

/**
 * Logs every request and response and passes each one on unchanged.
 */
public final class CmdLoggingHandler extends BaseCommandHandler {

  public CmdLoggingHandler(final RilHandler phone) {
    super("CMD", phone, 0);
  }

  @Override
  public final void handleCommand(final Intent intent) {
    // No-op
  }

  @Override public final Response handleResponse(final Response response) {
    final String tag;
    // The prefix appears only when either value is nonzero. For example, flags 1 and serial 7 give
    // "@@[01:07] ".
    if (response.flags != 0 || response.requestSerial != 0) {
      tag = String.format("@@[%02d:%02d] ", response.flags, response.requestSerial);
    } else {
      tag = "";
    }

    // Responses with isUnsolicited() true are logged alone; the others also show the request they
    // answer.
    if (response.isUnsolicited()) {
      Logger.verboseTagged(name, "%s%s", tag, response);
    } else {
      Logger.verboseTagged(name, "%s%s <= %s", tag, response, response.request);
    }
    return response;
  }

  @Override public final RilMessage handleRequest(final RilMessage request) {
    final String tag;
    if (request.flags != 0 || request.requestSerial != 0) {
      tag = String.format("@@[%02d:%02d] ", request.flags, request.requestSerial);
    } else {
      tag = "";
    }
    Logger.verboseTagged(name, "%s%s", tag, request);
    return request;
  }
}
