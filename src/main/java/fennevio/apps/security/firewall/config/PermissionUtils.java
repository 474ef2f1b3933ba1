package fennevio.apps.security.firewall.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and hands the answer to a callback: at once when all are held,
 * otherwise through a headless fragment of the asking screen that receives the system's answer.
 */
public final class PermissionUtils {

	public static final String WRITE_SMS = "android.permission.WRITE_SMS";
	public static final String writeSmsPermission = WRITE_SMS;

	public interface ResultCallback {
		void onResult(boolean granted);
	}

	public static final ResultCallback emptyCallback = new ResultCallback() {
		@Override
		public void onResult(boolean granted) {
		}
	};

	private static final String TAG = "PermissionUtils";

	private PermissionUtils() {
	}

	public static void requestPermissions(FragmentActivity activity, ResultCallback callback, String... permissions) {
		request(activity, activity.getSupportFragmentManager(), callback, permissions);
	}

	public static void requestPermissions(Fragment fragment, ResultCallback callback, String... permissions) {
		request(fragment.getActivity(), fragment.getChildFragmentManager(), callback, permissions);
	}

	private static void request(Context context, FragmentManager manager, ResultCallback callback, String[] permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		}
		if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			callback.onResult(granted);
			return;
		}
		final RequestFragment fragment = new RequestFragment();
		fragment.callback = callback;
		fragment.permissions = permissions;
		manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
	}

	/** Asks once when added, reports the answer and removes itself. */
	public static final class RequestFragment extends Fragment {

		ResultCallback callback;
		String[] permissions;

		@Override
		public void onStart() {
			super.onStart();
			if (permissions != null) {
				requestPermissions(permissions, 1);
				permissions = null;
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] results) {
			boolean granted = results.length > 0;
			for (int result : results) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (callback != null) {
				callback.onResult(granted);
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
