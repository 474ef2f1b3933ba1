/*
 * Receives each command that a socket loop decodes, typed by its command class.
 */
package tiny.lib.phone.daemon.ril;

import tiny.lib.phone.daemon.command.Command;

public interface CommandListener<T extends Command>
{
  void onCommand(T command);
}
