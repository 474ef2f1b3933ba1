/*
 * Pager adapter backed by two parallel lists, fragments and titles, filled in step by addFragment
 * so that index i of each list describes page i. When a PagerHeaderView is given, the adapter
 * registers as the header's click listener and as the pager's page-change listener. Scroll and
 * selection events then move the header, header clicks move the pager, and each page event is
 * forwarded to the optional public pageChangeListener. Without a header no page listener is
 * registered, so pageChangeListener receives no events in that case.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

import tiny.lib.misc.app.view.PagerHeaderView;
import tiny.lib.misc.app.view.PagerHeaderView.HeaderClickListener;

/**
 * Holds fragments and titles in parallel lists indexed by page position, and keeps an optional
 * PagerHeaderView in step with the pager.
 */
public final class ExHeaderPagerAdapter extends FragmentPagerAdapter
    implements OnPageChangeListener, HeaderClickListener
{
    private final ArrayList<Fragment> fragments;
    private final ArrayList<CharSequence> titles;
    /**
     * Target of onHeaderClick; the adapter only calls setCurrentItem on it.
     */
    private ViewPager pager;

    private PagerHeaderView header;
    private Context context;
    /**
     * Public hook assigned by callers after construction; while it is null, forwarding is skipped.
     */
    public OnPageChangeListener pageChangeListener;

    private ExHeaderPagerAdapter(FragmentManager fm, Context context, ViewPager pager,
        @Nullable PagerHeaderView header)
    {
        super(fm);
        this.fragments = new ArrayList();
        this.titles = new ArrayList();
        this.pager = pager;
        this.header = header;
        this.context = context;
        if (this.header != null) {
            this.header.setOnHeaderClickListener(this);
            pager.addOnPageChangeListener(this);
        }

    }

    public ExHeaderPagerAdapter(FragmentActivity activity, ViewPager pager,
        @Nullable PagerHeaderView header)
    {
        // The activity supplies both the support fragment manager and the Context later used for
        // title string lookups.
        this(activity.getSupportFragmentManager(), (Context) activity, pager, header);
    }

    public final Fragment addFragment(Fragment fragment, @Nullable CharSequence title)
    {
        this.fragments.add(fragment);
        // A null title is stored as "" so titles stays the same length as fragments and
        // getPageTitle never returns null; the header only receives non-null titles, so it can
        // hold fewer titles than there are pages.
        this.titles.add(title != null ? title : "");
        if (this.header != null && title != null) {
            this.header.setTitle(title);
        }

        // Tells the pager the page count changed; without it the newly added page would not
        // appear.
        this.notifyDataSetChanged();
        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        // A position outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
        return (CharSequence) this.titles.get(position);
    }

    public final Fragment addFragmentWithTitleRes(Fragment fragment, int resource)
    {
        // A resource id of 0 means no title: null is passed, which addFragment stores as an empty
        // title and keeps out of the header.
        return this.addFragment(
            fragment,
            resource != 0 ? this.context.getString(resource) : (CharSequence) null);
    }

    @Override
    public final int getCount()
    {
        return this.fragments.size();
    }

    @Override
    public final Fragment getItem(int position)
    {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels)
    {
        if (this.header != null) {
            // position is the page on the left and positionOffset its 0 to 1 fraction; halfway
            // from page 2 to page 3 arrives as (2, 0.5).
            this.header.setPageOffset(position, positionOffset);
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public final void onPageSelected(int position)
    {
        if (this.header != null) {
            this.header.setDisplayedPage(position);
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public final void onHeaderClick(int tab)
    {
        // The tab index is used directly as the page index, matching the order in which
        // addFragment sent titles to the header.
        this.pager.setCurrentItem(tab);
    }
}
