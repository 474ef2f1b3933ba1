package tiny.lib.phone.daemon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.command.handler.CallHandler;
import tiny.lib.phone.daemon.command.handler.CommandHandler;
import tiny.lib.phone.daemon.logging.CallbackQueues;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.phone.daemon.ril.RilHandler;
import tiny.lib.phone.daemon.ril.RilJSocketServer;
import tiny.lib.phone.daemon.ril.RilPair;
import tiny.lib.root.ActivityManagerRef;
import tiny.lib.phone.utils.phoneroot.RootDaemon;

/**
 * The phone daemon's service in the root process. start() puts one RilPair per SIM slot between
 * rild's socket (/dev/socket/rild, rild2, …) and the socket served to RILJ beside it (rild-fw,
 * rild2-fw, …). The app talks to it over binder; a command for a slot goes through that slot's
 * CallbackQueues queue, so it runs on the slot's RilHandler thread.
 */
public final class DaemonSystemService extends Service {

	/** The keys of RilHandler's handlers; key 1 is there only with the data keeper. */
	private static final int[] HANDLER_IDS = {0, 1, 1000, 2000, 3000, 4000, 5000, 6000, 7000};

	/** The keys of the call handlers, one for each app that subscribes. */
	private static final int[] CALL_HANDLER_IDS = {3000, 4000, 5000, 6000, 7000};

	private static DaemonSystemService instance;

	private final Map<String, Integer> callHandlerIds = new HashMap<String, Integer>();

	final List<RilPair> pairs = new CopyOnWriteArrayList<RilPair>();

	volatile boolean running = true;

	private final PhoneDaemonInterface.Stub binder = new PhoneDaemonInterface.Stub() {
		@Override
		public int getVersion() {
			return 147;
		}

		@Override
		public void shutdown() {
			DaemonSystemService.this.shutdown();
		}

		// Each app takes one of the call handlers, so that a call one app lets through isn't caught
		// again as new by the next app's handler
		@Override
		public void dispatchIntent(final String target, final Intent intent, final int timeout) {
			final int callHandlerId = callHandlerOf(intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage());
			for (final RilPair pair : pairs) {
				runOnSlot(pair.slotIndex, timeout, new CallbackQueues.Callback() {
					@Override
					public void invoke(final RilHandler handler) {
						for (final CommandHandler h : handlersOf(handler)) {
							if (!(h instanceof CallHandler) || h.getSlotId() == callHandlerId) {
								h.setSubscriber(target, intent);
							}
						}
					}
				});
			}
		}

		@Override
		public void startServiceIntent(final Intent intent, final int timeout, final int slot) {
			runOnSlot(slot, timeout, new CallbackQueues.Callback() {
				@Override
				public void invoke(final RilHandler handler) {
					for (final CommandHandler h : handlersOf(handler)) {
						h.handleCommand(intent);
					}
				}
			});
		}

		@Override
		public void setOom(final int pid, final int adj) {
			try (final FileOutputStream out = new FileOutputStream(new File("/proc/" + pid + "/oom_adj"), false)) {
				out.write(Integer.toString(adj).getBytes());
			} catch (final Exception e) {
				Logger.warnWithException("PhoneDaemon", "setOom()", e);
			}
		}

		@Override
		public void reset() {
			for (final RilPair pair : pairs) {
				pair.handler.handler.obtainMessage(5).sendToTarget();
			}
		}

		@Override
		public int getSimCount() {
			return pairs.size();
		}

		@Override
		public int getStatus() {
			return running ? 1 : 0;
		}

		@Override
		public int getSimState(final int slot) {
			return slot >= 0 && slot < pairs.size() ? pairs.get(slot).state.get() : 0;
		}

		// A daemon that was shut down is gone, as its process would be
		@Override
		public boolean isBinderAlive() {
			return running;
		}

		@Override
		public boolean pingBinder() {
			return running;
		}
	};

	public DaemonSystemService(final Context context, final int serviceId) {
		attachBaseContext(context);
		instance = this;
	}

	/**
	 * Creates the slots' RIL pairs with the root daemon's startup options and serves RILJ on each.
	 */
	public static void start() {
		final DaemonSystemService service = instance;
		final StartupOptions options = RootDaemon.ServiceHolder.instance.fetchOptions();
		final int slots = Math.max(1, ((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount());

		for (int slot = 0; slot < slots; slot++) {
			final String name = "/dev/socket/rild" + (slot == 0 ? "" : Integer.toString(slot + 1));
			final RilPair pair = new RilPair(new File(name), new File(name + "-fw"), slot, options);
			service.pairs.add(pair);

			if (pair.preCreate()) {
				pair.riljServer = new RilJSocketServer<Command>(slot, pair.riljSocket, pair.riljIo, pair.riljListener, new RilPair.RiljClientListener(pair));
				pair.riljServer.errorListener = pair;
				// Waiting for RILJ: the watchdog marks the slot closed when none comes within 25 s
				pair.state.set(4);
				pair.riljThread = new Thread(pair.riljServer);
				pair.riljThread.start();
				new Thread(new RilPair.RiljWaitWatchdog(pair)).start();
			}
		}
	}

	/**
	 * The id of the app's call handler: the one the package took before, else the first call handler
	 * that no other package took.
	 */
	synchronized int callHandlerOf(final String packageName) {
		Integer id = callHandlerIds.get(packageName);
		if (id == null) {
			for (final int key : CALL_HANDLER_IDS) {
				if (!callHandlerIds.containsValue(key)) {
					callHandlerIds.put(packageName, id = key);
					break;
				}
			}
		}
		return id != null ? id : -1;
	}

	static List<CommandHandler> handlersOf(final RilHandler handler) {
		final List<CommandHandler> result = new ArrayList<CommandHandler>();
		for (final int id : HANDLER_IDS) {
			final CommandHandler h = handler.getHandler(id);
			if (h != null) {
				result.add(h);
			}
		}
		return result;
	}

	/**
	 * Queues the callback for the slot's handler thread and waits up to timeout ms for it to run.
	 */
	static void runOnSlot(final int slot, final int timeout, final CallbackQueues.Callback callback) {
		final CountDownLatch done = new CountDownLatch(1);
		CallbackQueues.queues.get(slot).add(new CallbackQueues.Callback() {
			@Override
			public void invoke(final RilHandler handler) {
				try {
					callback.invoke(handler);
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await(timeout, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException ignored) {
		}
	}

	final void shutdown() {
		Logger.verboseTagged("PhoneDaemon", "Shutting down...");
		running = false;
		for (final RilPair pair : pairs) {
			if (pair.riljServer != null) {
				pair.riljServer.close();
			}
			if (pair.rildReader != null) {
				pair.rildReader.close();
				try {
					pair.rildReader.getSocket().close();
				} catch (final Exception ignored) {
				}
			}
			pair.handler.callbackThread.interrupt();
			pair.handler.handler.getLooper().quitSafely();
		}
		ActivityManagerRef.broadcastIntent(new Intent("fennevio.phone.daemon.ACTION_STOPPED"));
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	/**
	 * Stands under the daemon's name for an older daemon, passing each call on to it.
	 */
	public static final class LegacyBinder extends PhoneDaemonInterface.Stub {
		private final PhoneDaemonInterface old;

		public LegacyBinder(final PhoneDaemonInterface old) {
			this.old = old;
		}

		@Override
		public void dispatchIntent(final String target, final Intent intent, final int timeout) throws RemoteException {
			old.dispatchIntent(target, intent, timeout);
		}

		@Override
		public int getSimCount() throws RemoteException {
			return old.getSimCount();
		}

		@Override
		public int getSimState(final int slot) throws RemoteException {
			return old.getSimState(slot);
		}

		@Override
		public int getStatus() throws RemoteException {
			return old.getStatus();
		}

		@Override
		public int getVersion() throws RemoteException {
			return old.getVersion();
		}

		@Override
		public void reset() throws RemoteException {
			old.reset();
		}

		@Override
		public void setOom(final int pid, final int adj) throws RemoteException {
			old.setOom(pid, adj);
		}

		@Override
		public void shutdown() throws RemoteException {
			old.shutdown();
		}

		@Override
		public void startServiceIntent(final Intent intent, final int timeout, final int startId) throws RemoteException {
			old.startServiceIntent(intent, timeout, startId);
		}
	}
}
