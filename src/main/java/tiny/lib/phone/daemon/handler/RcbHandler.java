package tiny.lib.phone.daemon.handler;

import tiny.lib.phone.daemon.command.handler.CallHandler;
import tiny.lib.phone.daemon.ril.RilHandler;

public final class RcbHandler extends CallHandler {

  public RcbHandler(final RilHandler phone) {
    super("RcbHandler", phone, 5000);
  }
}
