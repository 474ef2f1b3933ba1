package tiny.lib.root;

import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.natives.NativeUtils;

/**
 * Stand-in for the root daemon host's runner: the entry point that app_process starts as root on
 * a device (main: args[0] names the runner class), which loads the natives (nutils), creates the service, runs the runner's
 * main and registers the service's binder in the ServiceManager under getTargetApplicationInfo().
 * The device here is this process: the rooted-device stand-in's su hands each app_process start
 * over in its daemon-start file, and startHandedOver runs it on a thread with the app's context.
 */
public abstract class SystemServiceRunner {

	public static void main(String[] args) throws Exception {
		NativeUtils.loadLibrary();
		SystemServiceRunner runner = (SystemServiceRunner) Class.forName(args[0]).newInstance();
		Service service = runner.createService(AppResources.context, 0);
		if (runner.runMain(Arrays.copyOfRange(args, 1, args.length)) && service != null) {
			ServiceManagerRef.addService(runner.getTargetApplicationInfo(), service.onBind(null));
		}
	}

	/**
	 * Runs the app_process starts that the root shell handed over, each on its own thread.
	 */
	static void startHandedOver() {
		File file = new File(System.getenv("SU_STAND_IN_DIR"), "daemon-start");
		try {
			List<String> commands = file.exists()
					? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Arrays.<String>asList();
			file.delete();
			for (String command : commands) {
				String args = command.substring(command.indexOf(SystemServiceRunner.class.getName())
						+ SystemServiceRunner.class.getName().length()).replace("&", "").trim();
				final String[] argv = args.split("\\s+");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							main(argv);
						} catch (Exception e) {
							TinyLog.errorWithThrowable("[SystemServiceRunner] daemon start failed", e);
						}
					}
				}, "app_process " + argv[0]).start();
			}
		} catch (IOException e) {
			TinyLog.errorWithThrowable("[SystemServiceRunner] no daemon start", e);
		}
	}

	public boolean loadNativeLibrary(String path) {
		try {
			System.load(path);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public abstract void quitService(IInterface service);

	public abstract String getTargetApplicationInfo();

	public abstract IInterface asInterface(IBinder binder);

	public abstract int getServiceVersion(IInterface service) throws RemoteException;

	public abstract Service createService(Context context, int serviceId);

	public boolean runMain(String[] args) {
		return true;
	}
}
