package tiny.lib.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tiny.lib.core.text.normalize.TextNormalizeRunnable;
import tiny.lib.misc.app.ExFragmentStatePagerAdapter;
import tiny.lib.misc.app.ExIntentService;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.misc.collections.stack.ClassStack;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.parallel.Parallels;
import tiny.lib.misc.shell.CommandResults;
import tiny.lib.misc.shell.RootSession;
import tiny.lib.misc.text.EventBus;
import tiny.lib.reflect.ReflectionUtils;

/**
 * Rules of the library's helpers that the app's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExApplication.class)
public class MiscRulesTest {

    ArrayList<String> names;

    @Test
    public void layoutParamsBuilder() throws Exception {
        AdSizes.LinearBuilder linear = AdSizes.linear(AdSizes.MATCH, AdSizes.WRAP).weight(1f).margins(1, 2, 3, 4);
        LinearLayout.LayoutParams lp = linear.params;
        assertSame(lp, linear.layoutParams);
        assertEquals(-1, lp.width);
        assertEquals(-2, lp.height);
        assertEquals(1f, lp.weight, 0f);
        assertEquals(2, lp.topMargin);
        assertEquals(4, ((LinearLayout.LayoutParams) AdSizes.create().padding(1, 2, 3, 4).params).bottomMargin);

        FrameLayout.LayoutParams fp = AdSizes.wrapContent().gravity(Gravity.BOTTOM).params;
        assertEquals(Gravity.BOTTOM, fp.gravity);
        RelativeLayout.LayoutParams rp = AdSizes.relativeParams().rule(RelativeLayout.ALIGN_TOP, 7).params;
        assertEquals(7, rp.getRules()[RelativeLayout.ALIGN_TOP]);
    }

    @Test
    public void pagerAdapterFollowsSwipes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        final List<Integer> selected = new ArrayList<>();
        ExFragmentStatePagerAdapter adapter = new ExFragmentStatePagerAdapter(activity, pager) {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        };
        adapter.fragments.add(new Fragment());
        adapter.fragments.add(new Fragment());
        pager.setAdapter(adapter);
        pager.setCurrentItem(1);
        assertEquals(Collections.singletonList(1), selected);
    }

    @Test
    public void classStackPopsLastAddedAndCounts() {
        ClassStack<Class<?>> stack = new ClassStack<>();
        stack.add(String.class);
        stack.add(Object.class);
        assertEquals(2, stack.count);
        assertSame(Object.class, stack.pop());
        assertSame(String.class, stack.pop());
        assertEquals(0, stack.count);
    }

    @Test
    public void eventBusDeliversFiredEventsToRegisteredListener() throws Exception {
        final List<Object> received = new ArrayList<>();
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override
            public void onEvent(String eventName, Object... args) {
                received.add(eventName + args[0]);
            }
        };
        EventBus.register(listener, "EVENT_TEST");
        EventBus.fire("EVENT_TEST", 5);
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("EVENT_TEST5"), received);

        EventBus.unregister(listener, "EVENT_TEST");
        EventBus.fire("EVENT_TEST", 6);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("EVENT_TEST5"), received);
    }

    @Test
    public void parallelsVisitEveryElementAndFindAMatch() {
        final AtomicInteger sum = new AtomicInteger();
        List<Integer> items = Arrays.asList(1, 2, 3, 4, 5, 6);
        Parallels.create(items, 3).forEach(new FunctionalTypes.Consumer<Integer>() {
            @Override
            public void accept(Integer data) {
                sum.addAndGet(data);
            }
        });
        assertEquals(21, sum.get());
        assertEquals(Integer.valueOf(4), Parallels.create(items).find(new FunctionalTypes.Predicate<Integer>() {
            @Override
            public boolean test(Integer element) {
                return element == 4;
            }
        }));
        assertNull(Parallels.create(items).find(new FunctionalTypes.Predicate<Integer>() {
            @Override
            public boolean test(Integer element) {
                return element > 6;
            }
        }));
    }

    @Test
    public void elementTypeOfGenericField() throws Exception {
        assertTrue(ReflectionUtils.isTypeParameterAssignable(getClass().getDeclaredField("names").getGenericType(), ArrayList.class, String.class));
        assertFalse(ReflectionUtils.isTypeParameterAssignable(getClass().getDeclaredField("names").getGenericType(), ArrayList.class, Parcelable.class));
        assertFalse(ReflectionUtils.isTypeParameterAssignable(ArrayList.class, ArrayList.class, Parcelable.class));
        assertEquals("Bank news", TextNormalizeRunnable.normalizeName("  Bánk   news "));
    }

    public static class FailingService extends ExIntentService {
        @Override
        protected void onHandleIntent(Intent intent) {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void intentServiceRethrowsErrorsByDefault() throws Exception {
        ExIntentService service = Robolectric.buildService(FailingService.class).create().get();
        Field field = ExIntentService.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(service);
        try {
            handler.handleMessage(handler.obtainMessage());
            fail("rethrowErrors is on by default");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void shellSessionReturnsOutputLinesWithLoggingOn() {
        // A plain sh stands in for su: tests never run this machine's su.
        RootSession session = RootSession.create(true, "sh", "-c", "sh");
        try {
            CommandResults.Result result = session.exec2("echo one; echo two");
            assertEquals(Arrays.asList("one", "two"), result.output);
        } finally {
            session.close();
        }
    }
}
