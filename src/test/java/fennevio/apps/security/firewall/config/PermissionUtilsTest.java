package fennevio.apps.security.firewall.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Permission answers reach the asking screen's callback: at once when held, else from the system's answer. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private final List<Boolean> answers = new ArrayList<>();

    private final PermissionUtils.ResultCallback callback = new PermissionUtils.ResultCallback() {
        @Override
        public void onResult(boolean granted) {
            answers.add(granted);
        }
    };

    @Test
    public void answersComeBackThroughTheHelper() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        PermissionUtils.requestPermissions(activity, callback, Manifest.permission.READ_SMS);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));

        PermissionUtils.requestPermissions(activity, callback, Manifest.permission.READ_SMS, PermissionUtils.WRITE_SMS);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(2, answers.size());
        assertEquals(Boolean.FALSE, answers.get(1));
    }
}
