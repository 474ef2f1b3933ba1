package tiny.lib.phone.utils.phoneroot;

import tiny.lib.misc.shell.RootSession;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.phone.daemon.service.DaemonService;

/**
 * Stand-in for the maker's root starter, the root process that keeps the phone daemon's startup
 * options and starts the daemon with them. Here it lives in this process: it is alive while the
 * root shell (the rooted-device stand-in's su) answers, it keeps the options it was last given
 * (the daemon's DaemonSystemService reads them at start), and startWith stops a running daemon so
 * that the next connection starts it with the new options.
 */
public final class RootDaemon {

	public static final class ServiceHolder {
		public static final RootDaemon instance = new RootDaemon();

		private ServiceHolder() {
		}
	}

	/** 0 once a start was handed to a root shell, the shell's refusal otherwise; -1 before any. */
	public int lastResult = -1;

	private volatile StartupOptions options = new StartupOptions();

	public boolean isAlive() {
		final RootSession session = RootSession.createDefault();
		try {
			return session.isAlive();
		} finally {
			session.close();
		}
	}

	public StartupOptions fetchOptions() {
		return options;
	}

	public void startWith(final StartupOptions options) {
		if (!isAlive()) {
			lastResult = 1;
			return;
		}
		this.options = options;
		if (DaemonService.isServiceAlive2()) {
			DaemonService.InstanceHolder.instance.shutdownService();
		}
		lastResult = 0;
	}
}
