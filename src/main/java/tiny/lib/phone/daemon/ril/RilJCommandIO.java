/*
 * Decodes frames from RILJ: a payload size of at least 8 is wrapped as a RilMessage, while a
 * smaller one is logged and returned raw, which RilHandler then forwards to rild without mapping
 * or handlers.
 */
package tiny.lib.phone.daemon.ril;

import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.io.BaseCommandIO;
import tiny.lib.phone.daemon.logging.Logger;

public final class RilJCommandIO extends BaseCommandIO<Command>
{
  @Override
  public Command createCommand(final int payloadSize, final byte[] buf)
  {
    final Command original = super.createCommand(payloadSize, buf);
    final RilMessage parsed = (original.getPayloadSize() >= 8) ? new RilMessage(original) : null;
    if (parsed == null) {
      Logger.warn("RILJCommandIO", "createCommand(): can't parse RILJ request!(%s data: %s)", original, original.getDataSize());
      return original;
    } else {
      return parsed;
    }
  }
}
