/*
 * Renders and filters contact rows that list up to ten phone numbers each. createView inflates
 * entry_list_item, and the ViewHolder collects its picture, name, status and eleven number views
 * once. bindView highlights the current search title from context.getTitle() in the name and
 * numbers, and disables rows when sweep mode applies. bindNumbers then shows or hides the number
 * rows. matches accepts a contact when the constraint occurs, case-insensitively, in its display
 * name or in any raw number.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.config.contacts.ContactItem;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.ui.widget.ContactListItem;
import fennevio.apps.security.firewall.ui.widget.ContactPicture;

import java.util.List;
import java.util.Locale;

import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;

final public class ContactRenderer<E extends ContactItem> extends DelayedCache.ValidatingBase
{
	/**
	 * The highlight colour is read once from resources at construction, so AppResources.context
	 * must be set before a renderer is built.
	 */
	private final int swatchColor;

	public ContactRenderer()
	{
		swatchColor = AppResources.context.getResources().getColor( R.color.ics_swatch_blue_dark );
	}
	
	static class ViewHolder extends ExViewHolder
	{
		// ten number rows plus one "and more" row
		TextView[] numberViews = new TextView[ 11 ];
		
		View entryItem;
		ContactPicture contactPicture;
		TextView contactName;
		TextView statusText;
		ContactListItem contactListItem;
		
		public ViewHolder( View view )
		{
			super( view );

			entryItem = getView( R.id.entryItem );
			contactPicture = (ContactPicture) getView( R.id.contactPictureFrame );
			contactName = (TextView) getView( R.id.contactName );
			
			numberViews[ 0 ] = (TextView) getView( R.id.contactNumber );
			numberViews[ 1 ] = (TextView) getView( R.id.contactNumber2 );
			numberViews[ 2 ] = (TextView) getView( R.id.contactNumber3 );
			numberViews[ 3 ] = (TextView) getView( R.id.contactNumber4 );
			numberViews[ 4 ] = (TextView) getView( R.id.contactNumber5 );
			numberViews[ 5 ] = (TextView) getView( R.id.contactNumber6 );
			numberViews[ 6 ] = (TextView) getView( R.id.contactNumber7 );
			numberViews[ 7 ] = (TextView) getView( R.id.contactNumber8 );
			numberViews[ 8 ] = (TextView) getView( R.id.contactNumber9 );
			numberViews[ 9 ] = (TextView) getView( R.id.contactNumber10 );
			numberViews[ 10 ] = (TextView) getView( R.id.contactNumberMore );
			
			contactListItem = (ContactListItem)view;			
			statusText = (TextView) getView(R.id.statusText);
		}

		/**
		 * Shows numbers 0 to 9 in the first ten views and hides the unused ones; the eleventh view
		 * shows how many numbers are left over.
		 */
		public final void bindNumbers( final List<PhoneNumberEntry> phoneNumbers, final boolean enabled, CharSequence constraint, int color )
		{
			final int cnt = phoneNumbers.size();
			// Counts the numbers beyond the tenth. With 13 numbers n = 3, giving ten rows plus
			// "and more" with 3; with 4 numbers n = -6, so views 4 to 10 are hidden.
			final int n = cnt - 10;
			
			for( int i = 0; i < 10; i ++ )
			{
				if( i < cnt )
				{
					numberViews[ i ].setText( LogUtils.highlightText( phoneNumbers.get( i ).getNumberFormatted(), constraint, color ) );
					numberViews[ i ].setVisibility( View.VISIBLE );
					numberViews[ i ].setEnabled( enabled );
				}
				else
				{
					// GONE rather than INVISIBLE, so hidden rows take no space when a view that
					// showed more numbers is bound to a contact with fewer.
					numberViews[ i ].setVisibility( View.GONE );
				}
			}
			
			if( n > 0 )
			{
				numberViews[ 10 ].setText( getFormatted( R.string.formatAndMore, n ) );
				numberViews[ 10 ].setVisibility( View.VISIBLE );
				numberViews[ 10 ].setEnabled( enabled );
			}
			else
			{
				numberViews[ 10 ].setVisibility( View.GONE );
			}
		}
	}
		
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN )
	@SuppressWarnings("deprecation")
	@Override
	public final void bindView( final ViewHolderContext context, Object item, int position, View view, int flags, int opt )
	{
		final ContactItem contact = (ContactItem) item; 
		final ViewHolder viewHolder = ViewHolder.getHolder( view );

		// bit 1 of flags marks the selected row
		if( ( flags & 1 ) != 0 )
		{
			// Both branches set the background on every bind, so a reused row that was selected
			// loses the highlight.
			viewHolder.entryItem.setBackgroundResource( R.color.clSelectorDefaultPressedLight );
		}
		else
		{
			// setBackground exists only from Jelly Bean on; older releases use the deprecated
			// setBackgroundDrawable, hence the annotations on this method.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			{
				viewHolder.entryItem.setBackground( null );
			}
			else
			{
				viewHolder.entryItem.setBackgroundDrawable( null );
			}
		}
		
		ViewHolder.setTextOrHide( viewHolder.contactName, LogUtils.highlightText( contact.getDisplayName(), context.getTitle(), swatchColor ) );
		
		if( contact instanceof Entry )
		{				
			final Entry entry = (Entry)contact; 
			viewHolder.contactListItem.setEntry( entry );

			// A row is disabled when sweep mode is on globally or for this entry.
			final boolean enabled = ! Config.isSweepMode() && ! entry.inSweepMode; 
			
			viewHolder.contactName.setEnabled( enabled );
			// The status text shows only for disabled rows; INVISIBLE keeps its space, so the
			// layout does not shift between the two states.
			viewHolder.statusText.setVisibility(!enabled ? View.VISIBLE : View.INVISIBLE);
			viewHolder.contactName.invalidate();
			
			viewHolder.bindNumbers( contact.getNumbers(), enabled, context.getTitle(), swatchColor );			
		}
		else
		{
			// Items that are not Entry objects are always shown enabled, with no status text.
			viewHolder.contactName.setEnabled( true );

			viewHolder.statusText.setVisibility(View.INVISIBLE);				
			viewHolder.bindNumbers( contact.getNumbers(), true, context.getTitle(), swatchColor );
		}
		viewHolder.contactPicture.setContact( contact );
	}

	@Override
	public final boolean matches( Object object, String constraint )
	{
		ContactItem contact = (ContactItem) object;
		// A contact passes if the constraint is in its name or in any raw number; an empty
		// constraint passes every contact.
		return containsText( contact.getDisplayName(), constraint ) || 
    		   containsNumbers( contact.getNumbers(), constraint );
	}
	
	static private boolean containsNumbers( final List<PhoneNumberEntry> numbers, final String constraint )
    {    	
    	// An empty list returns false, and the first matching number ends the loop.
    	for( PhoneNumberEntry number: numbers )
    	{
    		if( containsText( number.getNumber(), constraint ) )
    			return true;		
    	}
    	return false;
    }

	private static boolean containsText( final CharSequence text, final String constraint )
	{
		if( StringUtils.isEmpty( constraint ) )
			return true;
		
		if( StringUtils.isEmpty( text ) )
			return false;
		
		return text.toString().toLowerCase( Locale.getDefault() ).contains( constraint.toLowerCase( Locale.getDefault() ) );					
	}	

	@Override
	public final View createView( final ViewHolderContext context, Object item, ViewGroup parent, int flags )
	{
		return new ViewHolder( context.inflaterOf( parent ).inflate( R.layout.entry_list_item, parent, false ) ).view;
	}
}
