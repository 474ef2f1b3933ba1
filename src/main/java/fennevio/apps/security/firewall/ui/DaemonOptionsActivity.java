/*
 * Shows the daemon options screen by placing a new DaemonOptionsFragment in the content container,
 * and finishes when the top bar icon is tapped.
 */
package fennevio.apps.security.firewall.ui;

import android.os.Bundle;
import android.view.View;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.fragments.DaemonOptionsFragment;

import tiny.lib.misc.annotation.ExMapping;

@ExMapping(path = "R.layout.daemon_options_activity")
public class DaemonOptionsActivity extends BaseFragmentActivity
{
    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        topBar.setIcon( R.drawable.ic_ab_logo_back );
        topBar.setBackButtonVisible( false );
        topBar.setOnIconClickListener( new View.OnClickListener()
        {
            @Override
            public final void onClick( final View v )
            {
                finish();
            }
        } );

        // Runs on every creation, so after recreation a new fragment replaces whatever fragment
        // was restored into R.id.content.
        getSupportFragmentManager().beginTransaction().replace( R.id.content, new DaemonOptionsFragment() ).commit();
    }
}
