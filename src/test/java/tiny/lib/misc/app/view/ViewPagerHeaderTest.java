package tiny.lib.misc.app.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tiny.lib.misc.app.ExHeaderPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerHeaderTest {

    @Test
    public void tabsFollowTheAdaptersTitlesAndATapTurnsThePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(0x1234);
        activity.setContentView(pager);
        ViewPagerHeader header = new ViewPagerHeader(activity);
        ExHeaderPagerAdapter adapter = new ExHeaderPagerAdapter(activity, pager, header);
        adapter.addFragment(new Fragment(), "All");
        adapter.addFragment(new Fragment(), "Calls");
        adapter.addFragment(new Fragment(), "SMS");
        pager.setAdapter(adapter);

        assertEquals(3, header.getChildCount());
        assertEquals("Calls", ((TextView) header.getChildAt(1)).getText().toString());

        header.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Typeface.BOLD, ((TextView) header.getChildAt(2)).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) header.getChildAt(0)).getTypeface().getStyle());
    }
}
