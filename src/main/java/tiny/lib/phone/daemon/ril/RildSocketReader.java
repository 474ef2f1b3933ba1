/*
 * Runs the rild side of a pair: while running and the socket stays connected, it decodes commands
 * from the socket and hands each to the listener. A read failure is logged and passed to
 * reportError; a disconnected socket ends the loop without it. The socket is closed whenever the
 * loop ends.
 */
package tiny.lib.phone.daemon.ril;

import java.io.IOException;
import java.io.InputStream;

import tiny.lib.natives.net.LocalSocket;
import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.io.CommandCodec;
import tiny.lib.phone.daemon.logging.Logger;

public final class RildSocketReader<T extends Command> extends SocketLoop<T> implements Runnable
{
  private static final String TAG = "RILDSocket";

  public RildSocketReader(int index, LocalSocket socket, CommandCodec<T> writer, CommandListener<T> reader)
  {
    super(TAG + Integer.toString(index), writer, reader);

    this.socket = socket;
  }

  @Override
  protected void processLoop()
  {
    while (running) {
      try {
        if (socket.isConnected()) {
          final InputStream in = socket.getInputStream();
          final Command command = codec.readCommand(in, buffer);
          if (command != null) {
            ((CommandListener) reader).onCommand(command);
          }
        } else {
          Logger.error(name, "Socket not connected!");
          break;
        }

      } catch (IOException e) {
        Logger.errorTaggedWithException(name, "Socket died!", e);
        reportError(e);

        break;
      }
    }

    try {
      if (socket != null) {
        socket.close();
      }
    } catch (Exception ignored) {
    }
  }
}
