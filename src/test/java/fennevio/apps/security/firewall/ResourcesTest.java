package fennevio.apps.security.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.ui.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static final Pattern ANNOTATION = Pattern.compile("@\\w+\\s*\\(([^)]*)\\)");
    private static final Pattern NAME = Pattern.compile("\"(R\\.(layout|id)\\.\\w+)\"");

    /** Every "R.layout.x" / "R.id.x" the annotations name (in every source file, built or not yet) resolves by name. */
    @Test
    public void everyAnnotatedNameResolves() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        List<String> unresolved = new ArrayList<String>();
        int names = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher a = ANNOTATION.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (a.find()) {
                    Matcher m = NAME.matcher(a.group(1));
                    while (m.find()) {
                        names++;
                        if (ResourceUtils.getResourceIdByName(context, m.group(1)) == 0) {
                            unresolved.add(m.group(1) + " in " + file.getFileName());
                        }
                    }
                }
            }
        }
        assertTrue("names found: " + names, names > 100);
        assertEquals(new ArrayList<String>(), unresolved);
    }

    /** The literal ids the library passes to inflate, findViewById and getString meet the resources of those names. */
    @Test
    public void literalIdsHitTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals("base_meta_pref", res.getResourceEntryName(ResourceIds.LayoutRes.base_meta_pref));
        assertEquals("list_item_2_single_choice", res.getResourceEntryName(ResourceIds.LayoutRes.list_item_2_single_choice));
        assertEquals("actionBarStyle", res.getResourceEntryName(ResourceIds.AttrRes.actionBarStyle));
        assertEquals(R.attr.actionBarStyle, ResourceIds.AttrRes.actionBarStyle);
        assertEquals("help_not_found", res.getResourceEntryName(ResourceIds.XmlRes.help_not_found));
        assertEquals("Tiny.Internal.Misc.TextAppearanceColorText",
                res.getResourceEntryName(ResourceIds.Style.Tiny_Internal_Misc_TextAppearanceColorText));
        assertEquals(context.getString(R.string.close), context.getString(ResourceIds.StringRes.close));

        View pref = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.base_meta_pref, null);
        assertTrue(pref.findViewById(ResourceIds.IdRes.tv_title) instanceof TextView);
        assertTrue(pref.findViewById(ResourceIds.IdRes.pref_custom_view) instanceof android.widget.LinearLayout);
        View item = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.list_item_2_single_choice, null);
        assertTrue(item.findViewById(ResourceIds.IdRes.radio) instanceof android.widget.RadioButton);
        assertTrue(item.findViewById(android.R.id.text2) instanceof TextView);
    }
}
