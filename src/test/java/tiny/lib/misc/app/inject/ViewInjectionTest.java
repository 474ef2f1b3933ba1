package tiny.lib.misc.app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tiny.lib.misc.ExApplication;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.Injection;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.annotation.ViewType;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.app.ExFragment;
import tiny.lib.misc.licensing.LicenseHelper;

/**
 * Declarative layouts and view injection: names such as "android.R.id.text1" are resolved through
 * the placeholder native library and LicenseHelper, then bound to the annotated fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExApplication.class)
public class ViewInjectionTest {

    @ExMapping(value = "android.R.layout.simple_list_item_2")
    public static class MappedActivity extends ExActivity {
        @ViewId(id = "android.R.id.text1")
        TextView title;
        @ViewId("android.R.id.text2")
        TextView subtitle;
        @Injection(ViewType.ContentView)
        View content;
    }

    @ExMapping(path = "android.R.layout.simple_list_item_1")
    public static class BrokenActivity extends ExActivity {
        @ViewId("R.id.noSuchViewAnywhere")
        TextView missing;
    }

    @ExMapping(layout = "android.R.layout.simple_list_item_2")
    public static class MappedFragment extends ExFragment {
        @ViewId("android.R.id.text2")
        TextView subtitle;
    }

    @ExMapping(path = "android.R.layout.simple_list_item_2", label = "android.R.layout.simple_list_item_1", enabled = true)
    public static class LazyFragment extends ExFragment {
    }

    @Test
    public void activityInflatesItsMappingAndFillsFields() {
        MappedActivity activity = Robolectric.buildActivity(MappedActivity.class).setup().get();

        assertNotNull("ExApplication started the library", ExFactory.context);
        assertSame(activity.findViewById(android.R.id.text1), activity.title);
        assertSame(activity.findViewById(android.R.id.text2), activity.subtitle);
        assertSame(activity.title.getParent(), activity.content);
    }

    @Test
    public void unknownNameFailsInjection() {
        int[] ids = new int[3];
        assertTrue(LicenseHelper.resolveResources(RuntimeEnvironment.getApplication(),
                new String[]{"android.R.id.text1", "R.id.noSuchViewAnywhere", "R.string.app_name"}, ids));
        assertEquals(android.R.id.text1, ids[0]);
        assertEquals(0, ids[1]);
        assertEquals(fennevio.apps.security.firewall.R.string.app_name, ids[2]);
        try {
            Robolectric.buildActivity(BrokenActivity.class).setup();
            fail("an unknown view name must not be injected");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause instanceof Resources.NotFoundException);
        }
    }

    @Test
    public void fragmentViewIsInflatedAndInjected() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MappedFragment fragment = new MappedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertNotNull(fragment.subtitle);
        assertSame(fragment.getView().findViewById(android.R.id.text2), fragment.subtitle);
    }

    @Test
    public void lazyMappingAddsLoadingViewOnce() {
        ViewGroup view = (ViewGroup) FragmentInjector.createFragmentView(new LazyFragment(),
                LayoutInflater.from(RuntimeEnvironment.getApplication()), null);

        assertEquals(2, view.getChildCount());
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
    }
}
