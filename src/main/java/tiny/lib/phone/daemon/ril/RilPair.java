/*
 * Sets up and supervises one slot's proxy. preCreate opens the server socket RILJ connects to and
 * sets its mode, owner and SELinux context. When a client is accepted, RiljClientListener connects
 * to rild, starts the rild reader thread and broadcasts a start intent; when the client
 * disconnects, the reader is torn down and the RilHandler reset. Both reader listeners only post
 * what 1 or 2 to the handler's looper. state holds an integer progress code, and the error paths
 * end in onError, which stores the error and releases latch.
 */
package tiny.lib.phone.daemon.ril;

import android.content.Intent;
import android.net.LocalSocketAddress;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.natives.NativeUtils;
import tiny.lib.natives.net.ExLocalServerSocket;
import tiny.lib.natives.net.LocalSocket;
import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.io.CommandCodec;
import tiny.lib.phone.daemon.logging.DaemonException;
import tiny.lib.phone.daemon.logging.DaemonUtils;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.logging.ResultCode;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.root.ActivityManagerRef;
import tiny.lib.root.SELinuxRef;

public final class RilPair implements SocketLoop.ErrorListener
{
  /**
   * latch starts at 1, so only the first error releases waiters; later calls still overwrite error
   * and state.
   */
  @Override
  public void onError(final Throwable error, final boolean restart)
  {
    Logger.debug(tag, "Got error from sockets: fatal:%s, restart: %s", false, restart);

    state.set(6);
    this.error = new DaemonException(ResultCode.GENERIC_FAILURE, error);

    latch.countDown();
  }

  public final RilHandler handler;

  public boolean preCreate()
  {
    try {
      state.set(5);

      Logger.debug(tag, "preCreate()");

      riljSocket = new ExLocalServerSocket(new LocalSocketAddress(clientSocketName, LocalSocketAddress.Namespace.RESERVED));

      DaemonUtils.chmodFile(rildPath.getAbsolutePath(), 0660);
      final String clientPipePath = clientPath.getAbsolutePath();
      RilSetup.prepare();
      DaemonUtils.chmodFile(clientPipePath, 0670);
      final String clientOwnerPath = clientPath.getAbsolutePath();
      Logger.debug("Utils", "chownFile(%s,%s,%s)", clientOwnerPath, 0, 1001);
      if (!NativeUtils.chownFile(clientOwnerPath, 0, 1001)) {
        throw new DaemonException(ResultCode.GENERIC_FAILURE, String.format("chownFile(): failed to chown file %s to %s:%s!", clientOwnerPath, 0, 1001), true);
      }

      Logger.debug(tag, "rilj socket (%s) created", riljSocket);

      // Copy the SELinux context of the rild socket to the client socket
      final CountDownLatch done = new CountDownLatch(1);
      // The context is applied in the posted task and awaited here; countDown sits after the
      // catch, so a failure inside cannot leave await blocked.
      ExFactory.post(new Runnable()
      {
        @Override
        public void run()
        {
          try {
            if (SELinuxRef.isSELinuxEnabled()) {
              final String context = SELinuxRef.getFileContext(rildPath.getCanonicalPath());
              Logger.debug(tag, "Restoring socket context for %s...", clientPath.getCanonicalPath());
              Logger.debug(tag, "Context for old socket is %s", context);
              // Falls back to a fixed context when the rild socket's context reads as empty.
              SELinuxRef.setFileContext(clientPath.getCanonicalPath(), StringUtils.isNotEmpty(context) ? context : "u:object_r:rild_socket:s0");
            }
          } catch (final Exception e) {
            Logger.warnWithException(tag, "run()", e);
          }
          done.countDown();
        }
      });
      done.await();

      state.set(2);
      return true;
    } catch (Throwable e) {
      state.set(6);
      Logger.warnWithException(tag, "preCreate()", e);
    }

    return false;
  }

  public RildSocketReader<Command> rildReader;
  public RilJSocketServer<Command> riljServer;

  public Thread rildThread;
  public Thread riljThread;

  final CommandCodec<Command> rildIo = new RildCommandIO();
  public final CommandCodec<Command> riljIo = new RilJCommandIO();

  /**
   * Both listeners run on reader threads and only post to the looper: what 1 marks rild input,
   * what 2 RILJ input.
   */
  final CommandListener<Command> rildListener = new CommandListener<Command>()
  {
    @Override
    public void onCommand(final Command command)
    {
      if (handler != null) {
        handler.handler.obtainMessage(1, command).sendToTarget();
      }
    }
  };

  public final CommandListener<Command> riljListener = new CommandListener<Command>()
  {
    @Override
    public void onCommand(final Command command)
    {
      if (handler != null) {
        handler.handler.obtainMessage(2, command).sendToTarget();
      }
    }
  };

  private final StartupOptions config;
  public final int slotIndex;

  public final CountDownLatch latch;
  public final boolean restartable;

  /**
   * Written from several threads (socket listeners, onError, the watchdog), hence atomic.
   */
  public final AtomicInteger state = new AtomicInteger();

  public DaemonException error;

  public RilPair(final File rild, final File clientPipe, final int slot, final StartupOptions config)
  {
    this.slotIndex = slot;
    // All field initializers, including tag further down, run before this body, so tag already
    // holds "RILPair" here.
    this.tag += Integer.toString(this.slotIndex);

    Logger.debug(tag, "Created ril pair:  rild: '%s', client server: '%s'", rild, clientPipe);

    this.latch = new CountDownLatch(1);
    // Must follow the slotIndex assignment, since RilHandler reads pair.slotIndex in its
    // constructor.
    this.handler = new RilHandler(this, config);

    this.rildSocketName = toSocketName(rild);
    this.clientSocketName = toSocketName(clientPipe);

    this.rildPath = rild;
    this.clientPath = clientPipe;

    this.restartable = config.isRestartPhoneOnRilPairCreated();
    this.config = config;
  }

  private static String toSocketName(final File path)
  {
    final String filePath = path.getAbsolutePath();
    // Socket name without the 12-character directory prefix
    return filePath.substring(12, filePath.length());
  }

  final String rildSocketName;
  private final String clientSocketName;

  final File rildPath;
  final File clientPath;

  public ExLocalServerSocket riljSocket;
  public String tag = "RILPair";

  public static final class RiljClientListener implements RilJSocketServer.ConnectionListener
  {

    @Override
    public void onSocketAccepted()
    {
      Logger.debug(pair.tag, "onSocketAccepted()");

      pair.state.set(3);

      int retries = 30;

      // One socket object is reused across attempts and closed only when all of them fail.
      final LocalSocket rilSocket = new LocalSocket();

      // Up to 30 attempts. Each failure sleeps 2 s; onError is called only once every attempt has failed.
      while (retries-- > 0) {
        try {
          Logger.debug(pair.tag, "Connecting to RILD socket...");
          rilSocket.connect(new LocalSocketAddress(pair.rildSocketName, LocalSocketAddress.Namespace.RESERVED));

          // On success rildReader is set before this method returns, and the RILJ server reads
          // nothing until then, so writes to rild triggered by RILJ find it set.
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
      // restart is false here; onError only logs it.
      pair.onError(new DaemonException(ResultCode.GENERIC_FAILURE), false);
    }

    @Override
    public void onSocketClosed()
    {
      Logger.debug(pair.tag, "onSocketClosed()");

      pair.state.set(6);

      final Thread thread = pair.rildThread;
      final RildSocketReader reader = pair.rildReader;

      if (reader != null) {
        // The rild socket is closed before close() and join so that a read blocked on it can end.
        try {
          reader.getSocket().close();
        } catch (Exception ignored) {
        }
        reader.close();
      }

      Logger.verboseTagged(pair.tag, "Waiting rild thread to compete...");

      try {
        if (thread != null) {
          thread.interrupt();
          thread.join();
        }
        // The reset is queued only after the reader thread has finished, so no rild command it
        // posts can be handled after the reset.
        pair.handler.handler.obtainMessage(5).sendToTarget();

        Logger.verboseTagged(pair.tag, "Raising error...");
        pair.onError(new DaemonException(ResultCode.GENERIC_FAILURE), false);
      } catch (InterruptedException ignored) {
      }
    }

    final RilPair pair;

    public RiljClientListener(RilPair ref)
    {
      this.pair = ref;
    }
  }

  /**
   * Guards one state: after 25 s it moves 4 to 7, and the compare-and-set leaves any other state
   * already reached untouched.
   */
  public static final class RiljWaitWatchdog implements Runnable
  {
    @Override
    public void run()
    {
      SystemClock.sleep(25000);

      pair.state.compareAndSet(4, 7);
    }

    final RilPair pair;

    public RiljWaitWatchdog(RilPair ref)
    {
      this.pair = ref;
    }
  }
}
