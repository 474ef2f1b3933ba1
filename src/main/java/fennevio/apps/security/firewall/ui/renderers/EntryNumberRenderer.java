/*
 * Renders and filters PhoneNumberEntry items in two forms: a full list row with picture, name and
 * number, and a compact single-text item built from name and number. createView picks the holder
 * from flag bit value 2, and bindView picks the matching holder from bit value 2 of opt, so
 * callers must set both the same way for one view. matches uses a ContactNumberRenderer.MatchMode,
 * Number by default, to compare the search text case-insensitively against the raw number, the
 * linked contact's name, or either.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.ui.widget.ContactPicture;

import java.util.Locale;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.PhoneNumberEntry;

public class EntryNumberRenderer extends DelayedCache.FilteredBase
{
	@ExMapping( path="R.layout.contact_number_list_item" )
	static class ViewHolder extends ExViewHolder
	{
		@ViewId( id="R.id.text1" )
		private TextView text1;
		
		@ViewId( id="R.id.text2" )
		private TextView text2;
		
		@ViewId( id="R.id.contactPictureFrame" )
		private ContactPicture contactPictureFrame;	
		
		public ViewHolder( final ViewHolderContext context, ViewGroup parent )
		{
			super( context, parent );
		}
	}

	/**
	 * Compact holder whose single text view shows the formatted name-and-number string.
	 */
	@ExMapping( path="R.layout.contact_number_spinner_view" )
	static class ItemViewHolder extends ExViewHolder
	{
		@ViewId( id="R.id.text" )
		private TextView text;
		
		public ItemViewHolder( final ViewHolderContext context, ViewGroup parent )
		{
			super( context, parent );
		}
	}
		
	@Override
	public final void bindView( final ViewHolderContext context, Object item, int position, View view, int flags, int opt )
	{
		final PhoneNumberEntry entry = (PhoneNumberEntry)item;
		
		// bit 2 of opt selects the full list row instead of the compact item
		if( ( opt & 2 ) != 0 )
		{
			final ViewHolder viewHolder = ViewHolder.getHolder( view );			
			
			// The contact is null-checked before its name is read, and it is passed to the picture
			// as is.
			final Contact contact = entry.getContact();		
			viewHolder.contactPictureFrame.setContact( contact );
			
			final String name = contact != null ? contact.getDisplayName() : null;
			final String number = entry.getNumberFormatted();
			
			// With a contact, text1 shows the name and text2 the number; without one, text1 shows
			// the number and text2 gets null.
			ViewHolder.setTextOrHide( viewHolder.text1, name != null ? name : number );
			ViewHolder.setTextOrHide( viewHolder.text2, name != null ? number : null );
		}
		else
		{			
			final ItemViewHolder holder = ItemViewHolder.getHolder( view );
			
			final Contact contact = entry.getContact();
			final String name = contact != null ? contact.getDisplayName() : null;
			final String number = entry.getNumberFormatted();
			
			// name may be null here; the format_contact_number string receives it as is, along
			// with the formatted number.
			ItemViewHolder.setTextOrHide( holder.text, holder.getFormatted( R.string.format_contact_number, name, number ) );
		}
	}

	@Override
	public final boolean matches( Object object, String constraint )
	{
		final PhoneNumberEntry entry = (PhoneNumberEntry)object;
		final Contact contact = entry.getContact();
		
		switch( mode )
		{
			case Number:
				// Number mode compares the raw number, not the formatted one shown in the row.
				return containsText( entry.getNumber(), constraint );
				
			case Name:
				// Name mode never matches an entry without a contact, even for an empty
				// constraint.
				return contact != null && containsText( contact.getDisplayName(), constraint );
				
			case NameAndNumber:
  			 	// Either part is enough, so an entry without a contact can still match on its
  			 	// number.
  			 	return containsText( entry.getNumber(), constraint ) || 
  			 			contact != null && containsText( contact.getDisplayName(), constraint );
		}
		return true;	
	}

	public EntryNumberRenderer()
	{
		this( ContactNumberRenderer.MatchMode.Number );
	}
	
	private final ContactNumberRenderer.MatchMode mode;
	
	public EntryNumberRenderer( final ContactNumberRenderer.MatchMode mode_ )
	{
		mode = mode_;
	}
	
	private static boolean containsText( final String text, final String constraint )
	{
		// An empty constraint matches every text, including an empty one.
		if( StringUtils.isEmpty( constraint ) )
			return true;
		
		if( StringUtils.isEmpty( text ) )
			return false;
		
		assert constraint != null;
		assert text != null;
		
		return text.toLowerCase( Locale.getDefault() ).contains( constraint.toLowerCase( Locale.getDefault() ) );					
	}	
		
	@Override
	public final View createView( final ViewHolderContext context, Object item, ViewGroup parent, int flags )
	{
		if( ( flags & 2 ) != 0 )
			return new ViewHolder( context, parent ).view;
		else
			return new ItemViewHolder( context, parent ).view;
	}
}
