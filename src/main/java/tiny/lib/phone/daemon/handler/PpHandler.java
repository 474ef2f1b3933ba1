package tiny.lib.phone.daemon.handler;

import tiny.lib.phone.daemon.command.handler.CallHandler;
import tiny.lib.phone.daemon.ril.RilHandler;

public final class PpHandler extends CallHandler {

  public PpHandler(final RilHandler phone) {
    super("PPHandler", phone, 3000);
  }
}
