/*
 * Applies one fixed look to a ViewPagerHeader: text and tab sizes first, then the default typeface
 * and colors from app resources, then a redraw.
 */
package fennevio.apps.security.firewall.ui.base;

import android.graphics.Typeface;

import fennevio.apps.security.firewall.R;

import tiny.lib.misc.app.view.ViewPagerHeader;
import tiny.lib.misc.app2.AppResources;

public final class TabHeaderStyler {


    public static void styleHeader(ViewPagerHeader pagerHeader) {


        pagerHeader.setTopShadowVisible(false);

        pagerHeader.setTextSize(12.0f);
        pagerHeader.setTabHeight(4);
        pagerHeader.setTabPadding(2);
        pagerHeader.refreshTabs();


        pagerHeader.setTypeFace(Typeface.DEFAULT);
        // Colors are read through AppResources.context, which must be set before this runs; active
        // and inactive text use the same color.
        pagerHeader.setActiveTextColor(AppResources.context.getResources().getColor(R.color.clActionBarLight));
        pagerHeader.setInActiveTextColor(AppResources.context.getResources().getColor(R.color.clActionBarLight));
        pagerHeader.setTabColor(AppResources.context.getResources().getColor(R.color.clActionBarLight));
        pagerHeader.setBackgroundColor(AppResources.context.getResources().getColor(R.color.clBackgroundLight));

        pagerHeader.invalidate();
    }
}
