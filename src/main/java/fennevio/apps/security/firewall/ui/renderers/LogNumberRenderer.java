/*
 * Renders and searches call and SMS log entries. bindView takes the contact from store when it is
 * cached, turns the "-1" and "-2" numbers into the unknown and restricted labels, and uses the
 * number as the main text when there is no name. It adds a call label with duration or the SMS
 * body, and shows the date as relative or absolute according to Config. The search flags given at
 * construction choose which fields matches tests, and its name test looks the contact up through
 * ContactResolver directly rather than reading store.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.ui.widget.ContactPicture;

import java.util.Locale;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.Searchable;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;

/**
 * Renders call and SMS log entries with their contact. Contacts are resolved off the bind path
 * through post, cached in store, and the row is refreshed afterwards.
 */
final public class LogNumberRenderer extends DelayedCache.CachedBase implements Searchable
{
	@ExMapping( path="R.layout.contact_number_list_item_sys" )
	static class ViewHolder extends ExViewHolder
	{
		@ViewId( id="R.id.text1" )
		TextView text1;
		
		@ViewId( id="R.id.text2" )
		TextView text2;
	
		@ViewId( id="R.id.text3" )
		TextView text3;

		@ViewId( id="R.id.dateText" )
		TextView dateText;
		
		@ViewId( id="R.id.contactPictureFrame" )
		ContactPicture contactPictureFrame;
		
		public ViewHolder( final ViewHolderContext context, ViewGroup parent )
		{
			super( context, parent );
		}
	}
		
	@Override
	public final void bindView( final ViewHolderContext context, final Object item_, final int position, final View view, int flags, int opt )
	{
		final LogEntry2 entry = (LogEntry2)item_;
		final ViewHolder viewHolder = ViewHolder.getHolder( view );
		
		// store maps an entry to its resolved contact. ContactResolver.emptyEntry marks an entry
		// already looked up without a result, so it becomes null for display but still counts as
		// cached.
		Contact contact = (Contact) store.get( entry );
		if( contact == ContactResolver.emptyEntry ) 
			contact = null;
		
		String name = contact != null ? contact.getDisplayName() : null;
		// Formatting is skipped when the entry has no number, which leaves number null.
		String number = entry.getNumber() != null ? entry.getNumberFormatted() : null;

		// not cached yet: look the contact up in the background and refresh the row
		if( contact == null && ! store.containsKey( entry ) )
		{
			// The posted task resolves the raw formatted number, stores the result under this
			// entry and asks the adapter to redraw. An entry with no raw formatted number is never
			// stored, so each later bind posts the task again.
			post( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if( entry.getNumberRawFormatted() != null )
						{
							final Contact contact2 = (Contact) ContactResolver.getInstance().lookup( entry.getNumberRawFormatted() );
							
							store.put( entry, contact2 );													
							refreshItem( context );
						}
					}
					catch( Exception ex )
					{
						// A failed lookup is only logged, and nothing is stored for the entry.
						TinyLog.errorWithMessageAndThrowable( "LogNumberRenderer", "run()", ex );
					}
				}					
			} );			
		}

		// These literal values are compared after formatting and replaced by readable labels.
		if( "-1".equals( number ) )
		{
			number = AppResources.context.getString( R.string.number_unknown );
		}
		else
		if( "-2".equals( number ) )
		{
			number = AppResources.context.getString( R.string.number_restricted );
		}
		
		// Without a name, the number moves to text1 and text2 receives null, e.g. an unknown
		// caller shows only the unknown label in text1.
		if( StringUtils.isEmpty( name ) )
		{
			name = number;
			number = null;
		}
		
		viewHolder.contactPictureFrame.setBadgeVisibility( View.GONE );
		
		// Occurrences of the search title in the name, number and SMS body are coloured with
		// swatchColor.
		ViewHolder.setTextOrHide( viewHolder.text1, highlight( name, context.getTitle(), swatchColor ) );
		ViewHolder.setTextOrHide( viewHolder.text2, highlight( number, context.getTitle(), swatchColor ) );		
		
		if( entry.getType() == EventType.Call )
		{
			if( entry.getSide() == EventSide.Incoming )
			{				
				// The label is followed directly by DateUtils.formatElapsedTime of the duration,
				// e.g. 75 seconds appends "01:15".
				ViewHolder.setTextOrHide( viewHolder.text3, viewHolder.getString( R.string.lbIncomingCall ) + 
							DateUtils.formatElapsedTime( entry.getDuration() ) );
			}
			else
			if( entry.getSide() == EventSide.Outgoing )
			{
				ViewHolder.setTextOrHide( viewHolder.text3, viewHolder.getString( R.string.lbOutgoingCall ) +
							DateUtils.formatElapsedTime( entry.getDuration() ) );
			}
			else
			if( entry.getSide() == EventSide.Missed )
			{
				// Missed calls show only the label, with no duration.
				ViewHolder.setTextOrHide( viewHolder.text3, viewHolder.getString( R.string.lbMissedCall ) );
			}				
		}
		else
		if( entry.getType() == EventType.Sms )
		{
			ViewHolder.setTextOrHide( viewHolder.text3, highlight( entry.getBody(), context.getTitle(), swatchColor ) );
		}

		viewHolder.contactPictureFrame.setContact( contact );			

		if( Config.getLogsTimeFormat() == Config.LogsTimeFormat.Relative )
		{
			ViewHolder.setTextOrHide( viewHolder.dateText, LogUtils.formatRelativeTime( viewHolder.context2, entry.getDateTime() ) );			
		}
		else
		{
			ViewHolder.setTextOrHide( viewHolder.dateText, 
					DateUtils.formatDateTime( viewHolder.context2, entry.getDateTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME ) );
		}
	}
	
	private final int swatchColor;

	// search flags: 1 = contact name, 2 = number, 4 = message body
	private final int flags; 
	
	@Override
	public final boolean matches( Object item, String constraint, SearchMode mode )
	{
		final LogEntry2 entry = (LogEntry2)item;
		boolean match = false;
			
		// Each set flag can only add matches. For example, flags 3 pass an entry whose number or
		// contact name contains the constraint, while flags 0 match nothing, even for an empty
		// constraint.
		if( ( flags & 2 ) != 0 )
			match |= containsText( entry.getNumber(), constraint );
		
		if( ( flags & 1 ) != 0 )
		{
			// This lookup runs on every matches call and does not use store.
			final Contact contact = (Contact) ContactResolver.getInstance().lookup( entry.getNumber() );		
			if( contact != ContactResolver.emptyEntry && contact != null )
				match |= containsText( contact.getDisplayName(), constraint );
		}
		
		if( ( flags & 4 ) != 0 )
			match |= containsText( entry.getBody(), constraint );
		
		return match;
	}

	public LogNumberRenderer()
	{
		// By default, search covers only the contact name.
		this( 1 );
	}
	
	public LogNumberRenderer( final int flags_ )
	{
		flags = flags_;
		swatchColor = AppResources.context.getResources().getColor( R.color.ics_swatch_blue_dark );
	}
	
	private static boolean containsText( final CharSequence text, final String constraint )
	{
		if( StringUtils.isEmpty( constraint ) )
			return true;
		
		if( StringUtils.isEmpty( text ) )
			return false;
		
		return text.toString().toLowerCase( Locale.getDefault() ).contains( constraint.toLowerCase( Locale.getDefault() ) );					
	}	
	
	private static CharSequence highlight( final String text, final CharSequence constraint, int color )
	{
		// The text is returned unchanged when either it or the constraint is empty, so null stays
		// null.
		if( !StringUtils.isEmpty( text ) && !StringUtils.isEmpty( constraint ) )
		{
			return StringUtils.highlight( text, constraint.toString(), color );
		}
		else
		{
			return text;	
		}
	}	
	
	@Override
	public final View createView( final ViewHolderContext context, Object item, ViewGroup parent, int flags )
	{
		return new ViewHolder( context, parent ).view;
	}

	/** Redraws the list (the adapter is the context) on the UI thread, so the row shows the contact now in store. */
	private static void refreshItem( final ViewHolderContext context )
	{
		ExFactory.post( new Runnable()
		{
			@Override
			public void run()
			{
				( (BaseAdapter) context ).notifyDataSetChanged();
			}
		} );
	}
}
