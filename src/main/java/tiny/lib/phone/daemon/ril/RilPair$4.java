package tiny.lib.phone.daemon.ril;

import android.content.Intent;
import android.net.LocalSocketAddress;
import android.os.SystemClock;

import java.io.IOException;

import tiny.lib.natives.net.LocalSocket;
import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.logging.DaemonException;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.logging.ResultCode;
import tiny.lib.root.ActivityManagerRef;

/**
 * Connects to rild once a RILJ client arrives, and tears the pair down when the client leaves.
 */
public final class RilPair$4 implements RilJSocketServer.ConnectionListener
{

  @Override
  public void onSocketAccepted()
  {
    Logger.debug(pair.tag, "onSocketAccepted()");

    pair.state.set(3);

    int retries = 30;

    final LocalSocket rilSocket = new LocalSocket();

    // Up to 30 attempts. Each failure sleeps 2 s; onError is called only once every attempt has failed.
    while (retries-- > 0) {
      try {
        Logger.debug(pair.tag, "Connecting to RILD socket...");
        rilSocket.connect(new LocalSocketAddress(pair.rildSocketName, LocalSocketAddress.Namespace.RESERVED));

        pair.rildReader = new RildSocketReader<Command>(pair.slotIndex, rilSocket, pair.rildIo, pair.rildListener);
        pair.rildReader.errorListener = pair;
        pair.rildThread = new Thread(pair.rildReader);
        pair.rildThread.start();

        Logger.verboseTagged(pair.tag, "Sending start broadcast...");
        ActivityManagerRef.broadcastIntent(new Intent("fennevio.phone.daemon.ACTION_STARTED"));

        pair.state.set(1);
        return;
      } catch (IOException e) {
        Logger.errorTaggedWithException(pair.tag, "Can't connect to rild socket, retrying", e);
      }
      SystemClock.sleep(2000);
    }
    try {
      rilSocket.close();
    } catch (Exception ignored) {
    }
    pair.onError(new DaemonException(ResultCode.GENERIC_FAILURE), false);
  }

  @Override
  public void onSocketClosed()
  {
    Logger.debug(pair.tag, "onSocketClosed()");

    pair.state.set(6);

    final Thread thread = pair.rildThread;
    final RildSocketReader reader = pair.rildReader;

    // Order: close the rild socket and loop, join the reader thread, then reset serial state and
    // raise the error.
    if (reader != null) {
      try {
        reader.getSocket().close();
      } catch (Exception ignored) {
      }
      reader.close();
    }

    Logger.verboseTagged(pair.tag, "Waiting rild thread to compete...");

    // If interrupted while joining, both the reset and the error are skipped.
    try {
      if (thread != null) {
        thread.interrupt();
        thread.join();
      }
      pair.handler.handler.obtainMessage(5).sendToTarget();

      Logger.verboseTagged(pair.tag, "Raising error...");
      pair.onError(new DaemonException(ResultCode.GENERIC_FAILURE), false);
    } catch (InterruptedException ignored) {
    }
  }

  final RilPair pair;

  public RilPair$4(RilPair ref)
  {
    this.pair = ref;
  }
}
