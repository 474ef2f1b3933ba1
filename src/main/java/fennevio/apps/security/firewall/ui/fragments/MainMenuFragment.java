/*
 * Builds the side navigation menu: a list of app sections with the current section's title tinted,
 * plus a banner of pages whose clicks open store pages or start a purchase. The buy row is added
 * only in the lite version and hidden on rebind once that no longer holds. From onActivityCreated
 * until onDestroyView it listens on the event bus for two things. Purchase changes rebind the
 * rows. Toolbar mode changes place the banner on the edge away from the toolbar and stack the list
 * toward it. Tapping a row switches the activity's section through MainActivity.selectSection.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.MainActivity;
import fennevio.apps.security.firewall.ui.widget.WidgetsView;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.ExListFragment;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.EventBus;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.ui.widget.AttributeUtil;

@ExMapping(path = "R.layout.slide_menu_list")
public class MainMenuFragment extends ExListFragment implements WidgetsView.OnItemClickListener, EventBus.EventListener
{
    final class MenuAdapter extends DelayedCache.DelayedHandlerBase
    {
        @Override
        public final void bindView(ViewHolderContext n, Object item, int position, View view, int selectColor, int downloadedCount)
        {
            MenuItem2 menuItem = (MenuItem2) item;
            ViewHolder viewHolder = (ViewHolder) ExViewHolder.getHolder(view);

            viewHolder.title.setText(menuItem.label);
            // The row's section is compared by identity with the activity's current section, so
            // only that one row takes the action-bar color.
            viewHolder.title.setTextColor(
                    ((MainActivity) getActivity()).currentSection == menuItem.screen
                            ? viewHolder.actionBarColor : viewHolder.primaryTextColor
            );

            // The buy row is made INVISIBLE rather than removed, so after a purchase its slot
            // remains as blank space. A lite version sets it visible again, which matters on a
            // recycled view.
            if (menuItem.screen == MainActivity.MainSection.BuyApp)
                if ( !Config.isLiteVersion() )
                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);
        }

        @Override
        public final View createView(ViewHolderContext n, Object item, ViewGroup root, int selectColor)
        {
            return new ViewHolder(n, root).view;
        }

        @Override
        public final int getItemCount()
        {
            return 1;
        }

        /**
         * Every row shares view type 0, so any recycled row view can be rebound to any item.
         */
        @Override
        public final int getItemViewType(Object item)
        {
            return 0;
        }
    }

    /**
     * A menu row: its label text is resolved once from the application context when the item is
     * built, together with the section it selects.
     */
    static final class MenuItem2
    {
        String label;

        MainActivity.MainSection screen;

        public MenuItem2(int labelId, MainActivity.MainSection screen)
        {
            super();
            this.label = AppResources.context.getString(labelId);
            this.screen = screen;
        }
    }

    @ExMapping(path = "R.layout.slide_menu_item")
    static class ViewHolder extends ExViewHolder
    {
        /**
         * Both colors are resolved once per holder from its context, with -1 passed as the
         * fallback for the primary text color.
         */
        private final int primaryTextColor = AttributeUtil.resolveColor(context, R.attr.textColorPrimary, -1);

        private final int actionBarColor = context.getResources().getColor(R.color.clActionBarLight);

        @ViewId(value = "R.id.handle")
        View handle;

        @ViewId(value = "R.id.title")
        TextView title;

        public ViewHolder(ViewHolderContext n, ViewGroup root)
        {
            super(n, root);
        }
    }

    private ExArrayAdapter<MenuItem2> menuAdapter;

    @ViewId(value = "R.id.banner")
    public WidgetsView banner;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        EventBus.unregister(this, "purchase_changed", "EVENT_TOOLBAR_MODE_CHANGED");
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The order of these adds is the menu order; the buy row comes last and exists only in the
        // lite version.
        List<MenuItem2> itemList = new ArrayList<MenuItem2>();

        itemList.add(new MenuItem2(R.string.menuConversations, MainActivity.MainSection.Conversations));
        itemList.add(new MenuItem2(R.string.menuContacts, MainActivity.MainSection.Entries));
        itemList.add(new MenuItem2(R.string.menuSettings, MainActivity.MainSection.Settings));
        itemList.add(new MenuItem2(R.string.menuBackup, MainActivity.MainSection.Backup));

        if (Config.isLiteVersion())
            itemList.add(new MenuItem2(R.string.menu_buy_app, MainActivity.MainSection.BuyApp));

        menuAdapter = new ExArrayAdapter<MenuItem2>(getActivity(), itemList, new MenuAdapter());

        getListView().setAdapter(menuAdapter);
        // Runs after the adapter is set, so the list is populated before its stacking is chosen.
        applyToolbarMode();

        // Pairs with the unregister in onDestroyView for the same two event names.
        EventBus.register(this, "purchase_changed", new String[]{"EVENT_TOOLBAR_MODE_CHANGED"});

        final String[] colorList = getResources().getStringArray(R.array.contactColors);
        final List<Integer> colors = new ArrayList<Integer>();

        // Long.decode accepts hex with a "0x", "0X" or "#" prefix, and intValue keeps the low 32
        // bits. An opaque color such as 0xFF000000, 4278190080 as a long, therefore becomes the
        // int -16777216.
        for (String colorValue: colorList)
            colors.add(Long.decode(colorValue).intValue());

        banner.setOnItemClickListener(this);
        banner.setAdapter(new WidgetsView.PageAdapter()
        {
            @Override
            public final View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                    convertView = LayoutInflater.from(banner.getContext()).inflate(R.layout.widget_demo_item, parent, false);

                TextView title = (TextView) convertView.findViewById(R.id.title);
                convertView.findViewById(R.id.text);

                // Titles alternate by page: pages 1 and 3 show the rate text, while page 0, page 2
                // and any other position show the developer text, matching what onItemClick does
                // for each page.
                switch (position)
                {
                    case 1:
                        title.setText(AppResources.context.getString(R.string.widgetRate));
                        break;

                    case 2:
                        title.setText(AppResources.context.getString(R.string.widgetFennevio));
                        break;
                    case 3:
                        title.setText(AppResources.context.getString(R.string.widgetRate));
                        break;

                    default:
                        title.setText(AppResources.context.getString(R.string.widgetFennevio));
                        break;
                }

                return convertView;
            }
        });

        banner.setShowOrder(WidgetsView.ShowOrder.Desc);
    }

    /**
     * Redraws the visible rows so bindView reapplies the section highlight and the buy row's
     * visibility; any exception from this is swallowed.
     */
    public final void refreshList()
    {
        try
        {
            getListView().invalidateViews();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        MenuItem2 item = (MenuItem2) getListView().getAdapter().getItem(position);

        // The buy row starts a purchase and neither changes the section nor reaches the base click
        // handler.
        if (item.screen == MainActivity.MainSection.BuyApp)
        {
            Config.purchaseFull();

            return;
        }

        ((MainActivity) getActivity()).selectSection(item.screen);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onEvent(String event, Object... data)
    {
        // A toolbar change is posted to run later rather than applied inside the event callback.
        if ("EVENT_TOOLBAR_MODE_CHANGED".equals(event))
        {
            post(new Runnable()
            {
                @Override
                public final void run()
                {
                    applyToolbarMode();
                }
            });

            return;
        }

        // A purchase change rebinds all rows, so the buy row's visibility follows
        // Config.isLiteVersion.
        if ("purchase_changed".equals(event))
        {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With the toolbar down, the list stacks from the bottom and the banner sits at the top; with
     * it up, the banner moves to the bottom. Any mode other than these two puts the banner at the
     * top without stacking. The banner's layout params must be FrameLayout params, and a failure
     * here is logged.
     */
    private void applyToolbarMode()
    {
        try
        {
            getListView().setStackFromBottom(Config.getToolbarMode().equals(Config.ToolbarPosition.Down));

            if (Config.getToolbarMode() == Config.ToolbarPosition.Up)
            {
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity = Gravity.BOTTOM;
                banner.requestLayout();
            }

            else
            {
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity = Gravity.TOP;
                banner.requestLayout();
            }
        }
        catch (Exception ex)
        {
            TinyLog.warnWithArgsAndThrowable("MainMenuFragment", "reflectToolbarMode()", ex, new Object[0]);
        }
    }

    /**
     * Banner page 0 opens the developer's store page and page 1 opens this app's listing. Pages 2
     * and 3 start a purchase in the lite version and otherwise act like pages 0 and 1. Any other
     * position does nothing.
     */
    @Override
    public final void onItemClick(int position)
    {
        if (position == 0)
        {
            MarketLauncher.openDeveloperPage(getActivity(), "ExampleDeveloper");

            return;
        }

        else
            if (1 == position)
            {
                MarketLauncher.openApp(getActivity(), AppResources.context.getPackageName());

                return;
            }

        else
            if (2 == position)
            {
                if (Config.isLiteVersion())
                    Config.purchaseFull();
                else
                    MarketLauncher.openDeveloperPage(getActivity(), "ExampleDeveloper");

                return;
            }

        else
            if (3 == position)
            {
                if (Config.isLiteVersion())
                    Config.purchaseFull();
                else
                    MarketLauncher.openApp(getActivity(), AppResources.context.getPackageName());

                return;
            }
    }
}
