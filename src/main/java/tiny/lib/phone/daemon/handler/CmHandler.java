package tiny.lib.phone.daemon.handler;

import tiny.lib.phone.daemon.command.handler.CallHandler;
import tiny.lib.phone.daemon.ril.RilHandler;

public final class CmHandler extends CallHandler {
  public CmHandler(final RilHandler phone) {
    // Uses the three-argument CallHandler constructor; only the name and 4000 differ from
    // PpHandler and RcbHandler.
    super("CMHandler", phone, 4000);
  }
}
