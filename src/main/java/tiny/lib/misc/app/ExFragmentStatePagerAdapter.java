package tiny.lib.misc.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

import tiny.lib.misc.app.view.PagerHeaderView;
import tiny.lib.misc.app.view.PagerHeaderView.HeaderClickListener;

/**
 * State-saving pager adapter whose page list is the public fragments list, with titles matched to
 * it by position.
 */
public class ExFragmentStatePagerAdapter extends FragmentStatePagerAdapter
    implements OnPageChangeListener, HeaderClickListener
{
    /**
     * Callers that change these lists directly must call notifyDataSetChanged themselves.
     */
    public final ArrayList<Fragment> fragments;
    public final ArrayList<CharSequence> titles;
    /**
     * One saved state per page, index-aligned with fragments.
     */
    public final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();

    private PagerHeaderView header;
    private Context context;
    private ViewPager pager;
    private OnPageChangeListener pageChangeListener;

    private ExFragmentStatePagerAdapter(FragmentManager fm, Context context, ViewPager pager)
    {
        super(fm);
        this.fragments = new ArrayList();
        this.titles = new ArrayList();
        this.pager = pager;
        this.header = null;
        this.context = context;
        // The header listener is registered only when a header is present.
        if (this.header != null) {
            this.header.setOnHeaderClickListener(this);
        }
        pager.addOnPageChangeListener(this);
    }

    public ExFragmentStatePagerAdapter(FragmentActivity activity, ViewPager pager)
    {
        this(activity.getSupportFragmentManager(), activity, pager);
    }

    /**
     * Returns the title stored for the specified page, or the superclass title when no title is
     * stored for it.
     *
     * @param position The position of the title requested
     *
     * @return A title for the requested page
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        CharSequence title = null;
        // Out-of-range positions and null entries fall back to the superclass title, so titles may
        // be shorter than fragments.
        if (position >= 0 && position < titles.size()) {
            title = titles.get(position);
        }

        if (title == null) {
            return super.getPageTitle(position);
        }

        return title;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount()
    {
        // The count comes from fragments alone; titles do not affect it.
        return fragments.size();
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position position to obtain fragment
     *
     * @return fragment in specified position
     */
    @Override
    public Fragment getItem(int position)
    {
        // An invalid position throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    /**
     * Forwards to the header and the listener only when each is non-null.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (this.header != null) {
            this.header.setPageOffset(position, positionOffset);
        }

        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position)
    {
        if (this.header != null) {
            this.header.setDisplayedPage(position);
        }

        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public final void onHeaderClick(int tab)
    {
        this.pager.setCurrentItem(tab);
    }

}
