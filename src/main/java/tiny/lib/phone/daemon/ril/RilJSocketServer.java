/*
 * Accepts RILJ clients one at a time on a local server socket and reads commands from each until
 * its stream fails, handing every command to the reader listener. The connection listener hears
 * about each accept before reading starts and about each close after it ends; then the client
 * socket is closed and, while running holds, the next accept begins. A failing accept is passed to
 * reportError and ends the loop.
 */
package tiny.lib.phone.daemon.ril;

import java.io.IOException;

import tiny.lib.natives.net.ExLocalServerSocket;
import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.io.CommandCodec;
import tiny.lib.phone.daemon.logging.Logger;

public final class RilJSocketServer<T extends Command> extends SocketLoop<T> implements Runnable
{
  private static final String TAG = "RILJSocket";

  public interface ConnectionListener
  {
    void onSocketAccepted();
    void onSocketClosed();
  }

  private final ExLocalServerSocket serverSocket;
  private final ConnectionListener listener;

  public RilJSocketServer(final int index, final ExLocalServerSocket sock, final CommandCodec<T> writer, final CommandListener<T> reader, final ConnectionListener l)
  {
    super(TAG + Integer.toString(index), writer, reader);
    this.serverSocket = sock;
    this.listener = l;
  }

  @Override
  protected void processLoop()
  {
    while (running) {
      try {
        socket = serverSocket.accept();
        Logger.debug(name, "Accepted socket");

        if (listener != null) {
          // Called on this thread, so no RILJ command is read until it returns.
          listener.onSocketAccepted();
        }

        while (running) {
          try {
            final Command command = codec.readCommand(socket.getInputStream(), buffer);
            if (command != null) {
              ((CommandListener) reader).onCommand(command);
            }
          } catch (IOException e) {
            Logger.errorWithException("Socket closed!", e);
            // A read failure drops only this client; the outer loop goes back to accept.
            break;
          }
        }

        if (listener != null) {
          listener.onSocketClosed();
        }

        try {
          if (socket != null) {
            socket.close();
          }
        } catch (Exception ignored) {
        }
      } catch (IOException e) {
        Logger.errorWithException("Server DIED!", e);

        reportError(e);
        break;
      }
    }
  }

  @Override
  public void close()
  {
    super.close();

    if (serverSocket != null) {
      try {
        serverSocket.close();
      } catch (IOException ignored) {
      }
    }
  }
}
