/*
 * Lets the user pick one of a contact's phone numbers and opens an SMS conversation for it below
 * the picker, while hosting multi-select for that conversation. Selecting a number builds
 * arguments and swaps a new ConversationFragment into the container, and losing the selection
 * removes it. The selectable fragment registers through setSelectable and a click listener through
 * setSelectionCallback. setMode and clearSelection then drive the bottom bar's count text, its
 * visibility and the copy action, and onClick sends bar actions to one of those two targets
 * depending on the mode.
 */
package fennevio.apps.security.firewall.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.config.contacts.ContactEntry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment.SelectionMode;
import fennevio.apps.security.firewall.ui.base.MultiSelectHost;
import fennevio.apps.security.firewall.ui.base.MultiSelectable;
import fennevio.apps.security.firewall.ui.fragments.ConversationFragment;
import fennevio.apps.security.firewall.ui.widget.PrivateContactSelectView;

import tiny.lib.ads.AdInjector;
import tiny.lib.ads.AdInjector.BannerPosition;
import tiny.lib.bundle.builder.BundleBuilder;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventType;

@ExMapping(path = "R.layout.compose_message_activity")
public class ComposeMessageActivity extends BaseFragmentActivity implements AdapterView.OnItemSelectedListener, MultiSelectHost, ActivityListener
{
    /**
     * No extras are added, so nothing in the intent preselects a contact.
     */
    public static Intent createIntent( )
    {
        return MarketLauncher.createIntent( ComposeMessageActivity.class );
    }

    @ViewId( id = "R.id.contactSelect" )
    private PrivateContactSelectView contactSelect;

    private ConversationFragment      conversationFragment;
    /**
     * Null until setMode is first called; onClick treats null like Normal because it only checks
     * for MultiSelect.
     */
    private SelectionMode selectionMode;

    /**
     * The fragment whose selection the bars act on, set through setSelectable; while it is null
     * the selected count falls back to 1.
     */
    private MultiSelectable selectionCallback;
    private View copyButton;
    /**
     * Receives bar actions whenever the mode is not MultiSelect.
     */
    private ActivityListener menuClickListener;

    @Override
    public final void onConsentChanged()
    {
        super.onConsentChanged();

        // Re-injects the bottom banner each time consent changes, after the base class has handled
        // the change.
        AdInjector.getInstance().inject( ComposeMessageActivity.this, BannerPosition.Bottom );
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Each bar is optional, so its whole setup block is skipped when that bar is null.
        if( topBar != null )
        {
            topBar.setOnIconClickListener( new View.OnClickListener()
            {
                @Override
                public final void onClick( final View v )
                {
                    finish();
                }
            } );

            topBar.setIcon( R.drawable.ic_ab_logo_back );
            topBar.setIconClickable( true );
            topBar.setIconVisible( true );
            topBar.setTitleVisible( false );
            topBar.setMenu( R.menu.conversation_attach );
            // Shown unconditionally here, since every conversation this screen opens is created
            // with the SMS event type.
            topBar.getMenu().findItem( R.id.menu_compose_mms ).setVisible( true );

            topBar.setOnActionClickListener( this );
        }

        if( bottomBar != null )
        {
            bottomBar.setMenu( R.menu.conversations_ms );

            bottomBar.setOnActionClickListener( this );

            bottomBar.setTitleVisible( false );
            bottomBar.setIconClickable( true );
            bottomBar.setIcon( R.drawable.btn_ab_select_done );
            bottomBar.setIconText( "" );
            bottomBar.setOnIconClickListener( new View.OnClickListener()
            {
                @Override
                public final void onClick( final View view )
                {
                    // Tapping the done icon leaves multi-select, which hides the bottom bar
                    // through setMode.
                    setMode( SelectionMode.Normal );
                }
            } );

            // This stays null when there is no bottom bar, and clearSelection checks for that.
            copyButton = bottomBar.getActionView( R.id.menu_copy );
        }

        // The listener is attached before the adapter and saved selection are applied, so any
        // selection those steps produce is delivered to onItemSelected.
        contactSelect.setOnItemSelectedListener( this );
        // Clears any contact held by the picker before its numbers are loaded.
        contactSelect.entry = null;
        contactSelect.loadNumbers();
        contactSelect.setAdapter( contactSelect.adapter );
        contactSelect.restoreSelection();
    }

    @TargetApi( 8 )
    private void updateSelectedCount()
    {
        // Falls back to 1 when no fragment has registered through setSelectable.
        final int selCount = selectionCallback != null ? selectionCallback.getSelectedCount() : 1;

        bottomBar.setIconText( getString( R.string.formatSelected, selCount ) );
        showBottomBar();
    }

    @Override
    public final void setSelectable( final MultiSelectable fragment )
    {
        selectionCallback = fragment;
    }

    @Override
    public final void clearSelection()
    {
        // Called after the selection changes: refreshes the count label, returns to Normal once
        // nothing is selected, and shows copy only for exactly one SMS with a non-empty body or
        // one MMS whose extracted text is non-empty. Example: a single call entry selected gives a
        // count of 1, but the copy button stays GONE.
        final int selCount = selectionCallback != null ? selectionCallback.getSelectedCount() : 1;

        bottomBar.setIconText( getString( R.string.formatSelected, selCount ) );

        if( selCount == 0 )
            setMode( SelectionMode.Normal );

        if( copyButton != null )
        {
            boolean canBeVisible = false;

            if( selCount == 1 )
            {
                // With exactly one item selected, the iterator's first element is that item.
                final Object o = selectionCallback.getSelected().iterator().next();

                if( o instanceof LogEntry )
                {

                    final LogEntry le = ( LogEntry )o;

                    if( le.getType() == EventType.Sms )
                    {
                        canBeVisible = StringUtils.isNotEmpty( le.getBody() );
                    }
                    else
                        if( le.getType() == EventType.Mms )
                        {
                            canBeVisible = StringUtils.isNotEmpty( LogUtils.getMmsText( this, le ) );
                        }
                        else
                            canBeVisible = false;
                }
            }

            copyButton.setVisibility( canBeVisible ? View.VISIBLE : View.GONE );
        }
    }

    @Override
    public final SelectionMode getMode()
    {
        return selectionMode;
    }

    @Override
    public final void setMode( final SelectionMode mode )
    {
        // Stored first so the fragment's onModeChange, and anything calling getMode meanwhile,
        // sees the new value.
        selectionMode = mode;

        // Normal hides the bottom bar and MultiSelect refreshes the count and shows it, each with
        // a long-press haptic pulse; any other mode only updates the field and notifies the
        // fragment.
        if( selectionMode == SelectionMode.Normal )
        {
            hideBottomBar();
            bottomBar.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS );
        }
        else
            if( selectionMode == SelectionMode.MultiSelect )
            {
                updateSelectedCount();
                bottomBar.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS );
            }

        if( selectionCallback != null )
            selectionCallback.onModeChange( mode );
    }

    @Override
    public final void setSelectionCallback( final ActivityListener listener )
    {
        menuClickListener = listener;
    }

    @Override
    public void onClick( final MenuItem item )
    {
        // In multi-select, actions go to the selectable fragment. Otherwise they go to the
        // listener from setSelectionCallback. If the target is null, the click is dropped.
        if( selectionMode != SelectionMode.MultiSelect )
        {
            if( menuClickListener != null )
                menuClickListener.onClick( item );
        }
        else
            if( selectionCallback != null )
                selectionCallback.onClick( item );
    }

    @Override
    public void onItemSelected( final AdapterView<?> listView, final View v, final int position,
                                final long id )
    {
        // The adapter item must be a PhoneNumberEntry whose contact is a ContactEntry, or the
        // casts fail. Example: picking a number of contact 42 opens a fragment with entry id 42,
        // the SMS type code and that number as the preferred one.
        final BundleBuilder arguments =
            new BundleBuilder().

                                addInt( "EXTRA_ENTRY_ID",
                                        ( ( ContactEntry )( ( PhoneNumberEntry )contactSelect.getAdapter().getItem( position ) ).getContact() ).getId() ).

                                addInt( "EXTRA_EVENT_TYPE",
                                        EventType.Sms.code ).

                                addString( "EXTRA_PREFERRED_NUMBER",
                                           ( ( PhoneNumberEntry )contactSelect.getAdapter().getItem( position ) ).getNumberRawFormatted() );

        // Turns off the fragment's number panel, because the number is already chosen in the
        // picker above.
        arguments.bundle.putBoolean( "EXTRA_SHOW_NUMBER_PANEL", false );

        // Every selection creates a new fragment that replaces the previous one, so the field
        // holds the most recently created one.
        conversationFragment = new ConversationFragment( arguments.bundle );
        getSupportFragmentManager()
            .beginTransaction()
            .replace( R.id.conversationsFragment, conversationFragment )
            .setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN )
            .commit();
    }

    @Override
    public void onNothingSelected( final AdapterView<?> listView )
    {
        // Does nothing before the first selection; afterwards it removes the last fragment but
        // keeps the reference.
        if( conversationFragment != null )
            getSupportFragmentManager()
                .beginTransaction()
                .remove( conversationFragment )
                .commit();
    }

    @Override
    public void onPause()
    {
        // The ad library is paused before super.onPause and resumed after super.onResume.
        AdInjector.getInstance().onActivityPaused();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AdInjector.getInstance().onActivityResumed();
    }

    @Override
    public void onSaveInstanceState( final Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Reports the activity as stopped to the ad library whenever state is saved.
        AdInjector.getInstance().onActivityStopped();
    }

    @Override
    protected void onRestoreInstanceState( final Bundle inState )
    {
        super.onRestoreInstanceState( inState );
    }

    @Override
    public void onDestroy()
    {
        // The ad library is released before the base class tears the activity down.
        AdInjector.getInstance().onActivityDestroyed();
        super.onDestroy();
    }
}
