/*
 * Decodes rild frames: each raw command is parsed into a Response, and when Response.fromCommand
 * returns null the raw command is returned, which RilHandler then forwards to RILJ unchanged.
 */
package tiny.lib.phone.daemon.ril;

import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.io.BaseCommandIO;
import tiny.lib.phone.daemon.logging.Logger;

public final class RildCommandIO extends BaseCommandIO<Command>
{
  @Override
  public Command createCommand(final int payloadSize, final byte[] buf)
  {
    final Command original = super.createCommand(payloadSize, buf);
    final Command parsed = Response.fromCommand(original);
    if (parsed == null) {
      Logger.warn("RILDCommandIO", "createCommand(): can't parse RILJ request!(%s data: %s)", original, original.getDataSize());
      return original;
    } else {
      return parsed;
    }
  }
}
