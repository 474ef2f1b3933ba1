package tiny.lib.phone.daemon.handler;

import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.handler.BaseCommandHandler;
import tiny.lib.phone.daemon.logging.DaemonUtils;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.ril.RilHandler;

/**
 * After the first setup-data-call response, turns mobile data off and on again, on slot 0 only.
 */
public final class DataKeeperHandler extends BaseCommandHandler {
  /**
   * Cleared by the first matching response even when slot is not 0, so no later response triggers
   * the toggle.
   */
  private boolean firstDataCall = true;
  /**
   * Static, so all instances share one thread and toggles run one after another, away from the
   * thread calling handleResponse.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  public DataKeeperHandler(final RilHandler phone) {
    super("DataKeeper", phone, 1);
  }

  @Override
  public final void handleCommand(final Intent intent) {
    // No-op
  }

  @Override public final RilMessage handleRequest(final RilMessage request) {
    return request;
  }

  @Override public final Response handleResponse(final Response response) {
    // 27: setup data call
    if (response.hasRequest() && response.request.requestCode == 27 && firstDataCall) {
      firstDataCall = false;
      Logger.verboseTagged(name, "First data call, reinitializing data");
      if (phone.slot == 0) {
        executor.submit(new Runnable() {
          @Override public final void run() {
            if (DaemonUtils.isDataEnabled()) {
              Logger.verboseTagged(name, "Reinitializing data connectivity...");
              // Waits 1 s before turning data off and 2 s before turning it back on; the sleeps
              // run on the executor, not in handleResponse.
              SystemClock.sleep(1000);
              DaemonUtils.setDataEnabled_safe(false);
              SystemClock.sleep(2000);
              DaemonUtils.setDataEnabled_safe(true);
            } else {
              Logger.verboseTagged(name, "Data disabled, skipping");
            }
          }
        });
      }
    }

    return response;
  }
}
