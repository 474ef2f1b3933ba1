/*
 * Hosts one of two log lists in the child container R.id.mainView and remembers the choice in
 * Config. Page 0 is the grouped GroupConversationFragment and page 1 is
 * GlobalConversationFragment. The stored page is shown when the view is created, and activation
 * and deactivation are forwarded to whichever child is current.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.os.Bundle;
import android.view.View;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.base.ActionListener;
import fennevio.apps.security.firewall.ui.base.kolhoz.KolhozFragment;
import fennevio.apps.security.firewall.ui.base.kolhoz.KolhozListFragment;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;

@ExMapping(path = "R.layout.meta_logs_fragment")
public class MetaLogsFragment extends KolhozFragment
{
    KolhozListFragment currentFragment;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        showPage(Config.getGlobalLogsMode());
    }

    @Override
    public void onActivated()
    {
        super.onActivated();

        if ( currentFragment != null )
            currentFragment.onActivated();
    }

    @Override
    public void onDeactivated()
    {
        super.onDeactivated();

        if ( currentFragment != null )
            currentFragment.onDeactivated();
    }

    /**
     * Replaces when a child is already known or the container already holds one, and adds
     * otherwise; the new child is activated at once. An exception is logged, and if it is thrown
     * before the assignment, currentFragment keeps the old child.
     */
    private void showFragment(final KolhozListFragment fragView)
    {
        try
        {
            boolean prev = currentFragment != null || getChildFragmentManager().findFragmentById(R.id.mainView) != null;

            if ( prev )
                getChildFragmentManager().beginTransaction().replace(R.id.mainView, fragView).commit();

            else
                getChildFragmentManager().beginTransaction().add(R.id.mainView, fragView).commit();

            currentFragment = fragView;

            currentFragment.onActivated();
        }
        catch (Exception ex)
        {
            TinyLog.warnWithArgsAndThrowable("MetaLogsFragment", "showFragment()", ex, new Object[0]);
        }
    }

    @Override
    public boolean onAction(ActionListener.Action2 action, Object param)
    {
        return false;
    }

    /**
     * Asking for the page already on screen builds nothing, yet the section is still saved. For
     * example, showPage(1) while the grouped list is shown swaps in the global list and stores 1.
     * A section other than 0 or 1 changes no fragment but is stored as well.
     */
    public final void showPage(final int section)
    {
        if ( section == 1 && !(currentFragment instanceof GlobalConversationFragment) )
            showFragment(new GlobalConversationFragment());

        else
            if ( section == 0 && !(currentFragment instanceof GroupConversationFragment ) )
                showFragment(new GroupConversationFragment());

        Config.setGlobalLogsMode(section);
    }
}
