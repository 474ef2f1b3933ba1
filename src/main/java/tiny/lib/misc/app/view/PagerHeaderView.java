/*
 * Contract for a pager header: it shows the displayed page, the scroll offset and a title, and
 * accepts a listener for header clicks.
 */
package tiny.lib.misc.app.view;

public interface PagerHeaderView
{
    void setOnHeaderClickListener(HeaderClickListener listener);

    void setDisplayedPage(int item);

    void setPageOffset(int position, float value);

    void setTitle(CharSequence text);

    interface HeaderClickListener
    {
        void onHeaderClick(int item);
    }
}
