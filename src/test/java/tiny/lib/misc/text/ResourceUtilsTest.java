package tiny.lib.misc.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.security.firewall.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void resolvesNamesAgainstTheAppsGeneratedResources() {
        Context context = RuntimeEnvironment.getApplication();
        int id = ResourceUtils.getResourceIdByName(context, "R.string.app_name");
        assertEquals(R.string.app_name, id);
        assertNotEquals(0, id);
        assertEquals(context.getString(R.string.app_name), ResourceUtils.getStringOrDefault(context, "app_name", "none"));
        assertEquals("none", ResourceUtils.getStringOrDefault(context, "no_such_string", "none"));
        assertEquals(0, ResourceUtils.getResourceIdByName(context, "R.string"));
    }
}
