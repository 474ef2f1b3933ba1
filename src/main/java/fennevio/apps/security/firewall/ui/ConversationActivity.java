/*
 * Shows one contact's event history in three swipeable tabs (all events, calls, SMS) and hosts
 * multi-select, calling and search for them. onCreate reads the contact id and the preferred type
 * and number from saved state or the launching intent, marks that contact's log rows as read,
 * builds one ConversationFragment per tab and opens the tab that matches the preferred type.
 * onResume cancels the matching notifications, and onSaveInstanceState writes the same three
 * values back so a recreated activity rebuilds the same screen. The static create methods fill
 * those extras. onClick routes bar actions by mode, and page changes reset search and selection
 * state.
 */
package fennevio.apps.security.firewall.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.ContactUtils;
import fennevio.apps.security.firewall.config.FirewallLevels;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.notifications.NotifyManager;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment.SelectionMode;
import fennevio.apps.security.firewall.ui.base.MultiSelectHost;
import fennevio.apps.security.firewall.ui.base.MultiSelectable;
import fennevio.apps.security.firewall.ui.base.TabHeaderStyler;
import fennevio.apps.security.firewall.ui.fragments.ConversationFragment;
import fennevio.apps.security.firewall.ui.visibility.FadeVisibility;

import java.util.ArrayList;

import tiny.lib.ads.AdInjector;
import tiny.lib.ads.AdInjector.BannerPosition;
import tiny.lib.ads.AdOptions;
import tiny.lib.bundle.builder.BundleBuilder;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ActivityStack;
import tiny.lib.misc.app.ExHeaderPagerAdapter;
import tiny.lib.misc.app.view.ViewPagerHeader;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.menu.MenuItemData;
import tiny.lib.misc.menu.MenuMarker;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.DatabaseManager;
import tiny.lib.sorm.DatabaseWrapper;

@ExMapping(path = "R.layout.conversation_activity")
public class ConversationActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, MultiSelectHost, ActivityListener, MenuMarker
{
    @ViewId( id = "R.id.viewPager" )
    ViewPager viewPager;

    @ViewId( id = "R.id.pagerHeader" )
    ViewPagerHeader pagerHeader;

    ExHeaderPagerAdapter pagerAdapter;

    /**
     * Tab fragments in pager order (0 all, 1 calls, 2 SMS), so viewPager.getCurrentItem() indexes
     * straight into it; the list stays empty when entryId equals FirewallLevels.zero.
     */
    private ArrayList<ConversationFragment> fragments = new ArrayList<ConversationFragment>();

    /**
     * The contact entry shown, used as the filter for every tab, for the read-marking update and
     * for notification cancelling.
     */
    public int entryId;

    /**
     * Event type code from the intent or saved state, or -1 when none was given; it picks the
     * starting tab and decides which notifications onResume cancels.
     */
    private int preferredType;

    /**
     * Passed unchanged to every tab fragment; null when no number was supplied.
     */
    private String preferredNumber;

    @Override
    public void onBackPressed()
    {
        // Requests an interstitial, then lets the base class handle back.
        AdInjector.getInstance().showInterstitial( ConversationActivity.this, new AdOptions()
        {
        } );

        super.onBackPressed();
    }

    @Override
    public final void onConsentChanged()
    {
        super.onConsentChanged();

        // Preloads the interstitial used by onBackPressed and injects the bottom banner each time
        // consent changes.
        AdInjector.getInstance().preloadInterstitial( this, new AdOptions()
        {
        } );

        AdInjector.getInstance().inject( ConversationActivity.this, BannerPosition.Bottom );
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        if( topBar != null )
        {
            topBar.setOnIconClickListener( new View.OnClickListener()
            {
                @Override
                public final void onClick( final View v )
                {
                    try
                    {
                        // With another activity below this one, finishing returns to it; when this
                        // is the only activity, MainActivity is started first so there is a screen
                        // to return to.
                        if( ActivityStack.snapshot().size() > 1 )
                        {
                            finish();
                            return;
                        }

                        startActivity( MainActivity.createIntent() );
                        finish();
                    }
                    catch(final Exception e)
                    {
                        // Any exception is logged instead of propagated.
                        TinyLog.warnWithArgsAndThrowable( "ConversationActivity", "onClick()", e, new Object[0] );
                    }
                }
            } );

            topBar.setIcon( R.drawable.ic_ab_logo_back );
            topBar.setIconClickable( true );
            topBar.setIconVisible( true );
            topBar.setTitleVisible( false );
            topBar.setMenu( R.menu.conversation_attach );
            topBar.invalidate();

            topBar.setOnActionClickListener( this );
            topBar.setOnBuildPopUpMenuListener( this );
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
                    setMode( SelectionMode.Normal );
                }
            } );

            // Stays null without a bottom bar, and clearSelection then skips the copy button.
            copyButton = bottomBar.getActionView( R.id.menu_copy );
        }

        pagerAdapter = new ExHeaderPagerAdapter( this, viewPager, pagerHeader );

        TabHeaderStyler.styleHeader( pagerHeader );

        viewPager.setAdapter( pagerAdapter );
        // Page changes reach this activity through the adapter's listener field.
        pagerAdapter.pageChangeListener = this;
        // With three pages, a limit of 2 keeps every tab's fragment alive from any position (on
        // tab 0, tabs 1 and 2 stay loaded), so calls through the fragments list reach live
        // fragments.
        viewPager.setOffscreenPageLimit( 2 );

        // Saved state replaces the intent entirely, so onSaveInstanceState must write every value
        // read below.
        final Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        //noinspection ConstantConditions
        entryId = bundle.getInt( EXTRA_ENTRY_ID, FirewallLevels.zero );

        // Mark all log entries of this contact as read
        final ContentValues values = new ContentValues();
        values.put( "readed", true );

        final DatabaseWrapper sess = DatabaseManager.getWritableSession();

        // Runs on every onCreate, including recreation, and updates each row whose contactId
        // equals entryId; when no rows match, nothing changes.
        sess.database.update( LogEntry.getTableName( LogEntry.class ),
                              values,
                              "contactId = ?",
                              StringUtils.toStrings( entryId ) );

        // -1 is the no-type marker used throughout this class.
        preferredType = bundle.getInt( EXTRA_PREFERRED_TYPE, -1 );
        preferredNumber = bundle.getString( EXTRA_PREFERRED_NUMBER );

        if( entryId != FirewallLevels.zero )
        {
            // Tabs are added in the order All (type -1), Calls, SMS, and this order defines the
            // page indices used by setCurrentItem, updateComposeVisibility and the fragments list.
            fragments.add( ( ConversationFragment )pagerAdapter.addFragment(
                new ConversationFragment( buildArguments( -1 ) ),
                getString( R.string.sectionAll ) ) );

            fragments.add( ( ConversationFragment )pagerAdapter.addFragment(
                new ConversationFragment( buildArguments( EventType.Call.code ) ),
                getString( R.string.sectionCalls ) ) );

            fragments.add( ( ConversationFragment )pagerAdapter.addFragment(
                new ConversationFragment( buildArguments( EventType.Sms.code ) ),
                getString( R.string.sectionSms ) ) );
        }

        // Example: SMS or MMS opens page 2 with the MMS compose action shown. Any other type,
        // including Call, opens the Calls page (1), and passing 0 hides compose because only
        // position 2 shows it.
        switch( EventType.fromCode( preferredType ) )
        {
            case Sms:
            case Mms:
                viewPager.setCurrentItem( 2 );
                updateComposeVisibility( 2 );
                break;

            default:
                viewPager.setCurrentItem( 1 );
                updateComposeVisibility( 0 );
                break;
        }
    }

    @Override
    public void onSaveInstanceState( final Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Uses the same keys onCreate reads, so a restored instance rebuilds the same tabs and
        // starting page.
        outState.putInt( EXTRA_ENTRY_ID, entryId );
        outState.putInt( EXTRA_PREFERRED_TYPE, preferredType );
        outState.putString( EXTRA_PREFERRED_NUMBER, preferredNumber );

        AdInjector.getInstance().onActivityStopped();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A Call type cancels only call notifications for the contact, and any other given type
        // clears both the SMS and MMS ones; with -1, every notification for the contact is
        // cancelled.
        if( preferredType != -1 )
        {
            if( preferredType == EventType.Call.code )
            {
                NotifyManager.cancelEvent( entryId, preferredType );
            }
            else
            {
                NotifyManager.cancelEntryType( entryId, EventType.Sms );
                NotifyManager.cancelEntryType( entryId, EventType.Mms );
            }
        }
        else
            NotifyManager.cancelEntry( entryId );

        AdInjector.getInstance().onActivityResumed();
    }

    /**
     * Arguments for one tab: the contact, the tab's event type code (-1 for all types) and the
     * preferred number, which may be null.
     */
    private Bundle buildArguments( final int type )
    {
        final BundleBuilder builder = new BundleBuilder();

        builder.addInt( EXTRA_ENTRY_ID, entryId );
        builder.addInt( EXTRA_EVENT_TYPE, type );
        builder.addString( EXTRA_PREFERRED_NUMBER, preferredNumber );

        return builder.bundle;
    }

    /**
     * EXTRA_ENTRY_ID, EXTRA_EVENT_TYPE and EXTRA_PREFERRED_NUMBER equal literals used in
     * ComposeMessageActivity, so a change here must be made there too.
     */
    static final String EXTRA_ENTRY_ID        = "EXTRA_ENTRY_ID";
    static final String EXTRA_EVENT_TYPE      = "EXTRA_EVENT_TYPE";
    static final String EXTRA_PREFERRED_TYPE  = "EXTRA_PREFERRED_TYPE";
    static final String EXTRA_PREFERRED_NUMBER = "EXTRA_PREFERRED_NUMBER";

    public static Intent createIntent( final LogEntry entry )
    {
        final Intent intent = MarketLauncher.createIntent( ConversationActivity.class );

        // Uses the linked contact entry's id when one is attached, otherwise the contactId stored
        // on the log entry; no preferred number is set.
        intent.putExtra( EXTRA_ENTRY_ID, entry.getContactEntry() == null ? entry.contactId : entry.getContactEntry()
                                                                             .getId() );
        intent.putExtra( EXTRA_PREFERRED_TYPE, entry.getType().code );

        return intent;
    }

    public static Intent createIntentForEntry( final int entryId, final EventType type )
    {
        final Intent intent = MarketLauncher.createIntent( ConversationActivity.class );

        // NEW_TASK allows this intent to be started from a context that is not an activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // With the entry id as data, intents for different contacts compare unequal under
        // Intent.filterEquals, which extras alone do not do; entries 7 and 8 yield data "7" and
        // "8".
        intent.setData( Uri.parse( Integer.toString( entryId ) ) );
        intent.putExtra( EXTRA_ENTRY_ID, entryId );
        intent.putExtra( EXTRA_PREFERRED_TYPE, type.code );

        return intent;
    }

    public static Intent createIntentWithContact( final int entryId,
                                                  final EventType type,
                                                  final PhoneNumberEntry ple )
    {
        final Intent intent = createIntentForEntry( entryId, type );

        // ple must be non-null, and its raw formatted number becomes the preferred number.
        intent.putExtra( EXTRA_PREFERRED_NUMBER, ple.getNumberRawFormatted() );

        return intent;
    }

    public static Intent createIntentWithNumber( final int entryId,
                                                 final EventType type,
                                                 final String number )
    {
        final Intent intent = createIntentForEntry( entryId, type );

        intent.putExtra( EXTRA_PREFERRED_NUMBER, number );

        return intent;
    }

    /**
     * Starts in Normal, so bar actions go to the built-in handlers or menuClickListener until a
     * fragment switches to multi-select.
     */
    private SelectionMode selectionMode = SelectionMode.Normal;

    private MultiSelectable selectionCallback;
    private View copyButton;
    private ActivityListener menuClickListener;

    private void updateSelectedCount()
    {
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
        // Refreshes the count, returns to Normal once it reaches 0, and shows copy only for one
        // selected SMS with a body or one MMS with extracted text.
        final int selCount = selectionCallback != null ? selectionCallback.getSelectedCount() : 1;

        bottomBar.setIconText( getString( R.string.formatSelected, selCount ) );

        if( selCount == 0 )
            setMode( SelectionMode.Normal );

        if( copyButton != null )
        {
            boolean canBeVisible = false;

            if( selCount == 1 )
            {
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
        // Saved before the bar updates and the fragment's onModeChange, so both see the new mode
        // through getMode.
        selectionMode = mode;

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
        // Outside multi-select, the call, number-submenu and search actions are handled here and
        // only other items reach menuClickListener. In multi-select every action goes to the
        // selectable fragment, or is dropped when none is registered.
        if( selectionMode != SelectionMode.MultiSelect )
        {

            if( R.id.menu_call == item.getItemId() )
            {
                // Cleared each time so the number list is rebuilt from the current database record
                // and does not pile up duplicates.
                item.getSubMenu().clear();

                final Entry entry = FirewallDb.getInstance().entries.getById( entryId );

                if( entry != null )
                {
                    // Example: an entry with three numbers gets submenu items with orders 0, 1 and
                    // 2 and nothing is dialled yet, while an entry with one number dials its
                    // primary number at once.
                    if( entry.getNumbers().size() > 1 )
                    {
                        // Several numbers: offer them in the submenu (group 2, order = index)
                        for( int i = 0; i < entry.getNumbers().size(); ++i )
                        {
                            final PhoneNumberEntry pne = entry.getNumbers().get( i );
                            item.getSubMenu().add( 2, 0, i, pne.getNumberFormatted() );
                        }

                        return;
                    }
                    else
                    {
                        ContactUtils.dialNumber( this, entry.getPrimaryNumber().getNumberRawFormatted() );
                    }
                }

                return;
            }

            // Submenu picks carry group 2, and the item's order is the number's index; it is
            // checked against the freshly loaded list, so a pick beyond a shortened list dials
            // nothing.
            if( item.getGroupId() == 2 )
            {
                final Entry entry = FirewallDb.getInstance().entries.getById( entryId );

                if( entry != null && entry.getNumbers().size() > item.getOrder() )
                {

                    final PhoneNumberEntry number = entry.getNumbers().get( item.getOrder() );
                    if( number != null )
                        ContactUtils.dialNumber( this, number.getNumberRawFormatted() );
                }

                return;
            }

            if( item.getItemId() == R.id.menu_search )
            {

                // fragments holds the tabs in page order, so the current page index picks the
                // visible tab.
                fragments.get( viewPager.getCurrentItem() ).toggleFilterEdit();
                return;
            }

            if( menuClickListener != null )
                menuClickListener.onClick( item );
        }
        else
            if( selectionCallback != null )
                selectionCallback.onClick( item );
    }

    @Override
    public void onPageScrolled( final int i, final float v, final int j )
    {
    }

    @Override
    public void onPageSelected( final int position )
    {
        // Closes the filter box on every tab, not only on the previous one.
        for( final ConversationFragment f : fragments )
        {
            f.showFilterEdit( false );
        }

        if( selectionMode == SelectionMode.MultiSelect )
        {
            // setMode runs before selectionCallback is cleared so the old tab's fragment still
            // gets onModeChange(Normal); the next tab must register again through setSelectable.
            setMode( SelectionMode.Normal );
            selectionCallback = null;
        }

        updateComposeVisibility( position );
    }

    private void updateComposeVisibility( final int position )
    {
        // The MMS compose action is visible only at position 2, the SMS tab, and hidden on the
        // other tabs.
        FadeVisibility.setVisibleAnimated( ( MenuItemData )topBar.getMenu().findItem( R.id.menu_compose_mms ),
                                           position == 2 );
        topBar.invalidate();
    }

    @Override
    public void onPageScrollStateChanged( final int state )
    {
    }

    @Override
    public void onConfigurationChanged( final Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public void onPause()
    {
        // The ad library is paused before the base class pauses the activity.
        AdInjector.getInstance().onActivityPaused();
        super.onPause();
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
