package tiny.lib.phone.daemon.handler;

import tiny.lib.phone.daemon.command.handler.CallHandler;
import tiny.lib.phone.daemon.ril.RilHandler;

public final class CidHandler extends CallHandler {

  public CidHandler(final RilHandler phone) {
    // Unlike CmHandler, passes false as the fourth CallHandler argument.
    super("CIDHandler", phone, 6000, false);
  }
}
