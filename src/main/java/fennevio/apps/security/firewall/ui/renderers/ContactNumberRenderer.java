/*
 * Renders and filters Contact rows. createView builds the holder for the contact_number_list_item
 * layout, and bindView fills in the name, the formatted primary number and the picture. matches
 * decides whether a contact passes the search text. The MatchMode chosen at construction, Number
 * by default, selects which fields matches compares, and every comparison goes through
 * containsText, a case-insensitive substring test.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fennevio.apps.security.firewall.ui.widget.ContactPicture;

import java.util.Locale;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.Contact;

public class ContactNumberRenderer extends DelayedCache.FilteredBase
{
	/**
	 * Choices for which contact fields the search text is tested against.
	 */
	public enum MatchMode
	{
		Number,
		Name,
		NameAndNumber,
	};
	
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
		
	@Override
	public final void bindView( final ViewHolderContext context, Object item, int position, View view, int flags, int opt )
	{
		final Contact contact = (Contact) item;
		final ViewHolder viewHolder = ViewHolder.getHolder( view );
		viewHolder.text1.setText( contact.getDisplayName() );
		// The row shows the formatted primary number, while matches compares the unformatted one
		// from getNumber.
		viewHolder.text2.setText( contact.getPrimaryNumber().getNumberFormatted() );
		viewHolder.contactPictureFrame.setContact( contact );
	}

	@Override
	public final boolean matches( Object object, String constraint )
	{
		final Contact contact = (Contact) object;
		switch( mode )
		{
			case Number:
				return containsText( contact.getPrimaryNumber().getNumber(), constraint );
				
			case Name:
				return containsText( contact.getDisplayName(), constraint );
				
			case NameAndNumber:
  			 	// A match on either field is enough, e.g. constraint "ann" passes a contact named
  			 	// "Joanna" even when the number holds no such text.
  			 	return containsText( contact.getPrimaryNumber().getNumber(), constraint ) 
  			 			|| containsText( contact.getDisplayName(), constraint );
  			 			
  			default:
  		  	 return true;
		}
	}
	
	private MatchMode mode;
	
	public ContactNumberRenderer()
	{
		this( MatchMode.Number );
	}
	
	public ContactNumberRenderer( final MatchMode mode_ )
	{
		mode = mode_;
	}
	
	private static boolean containsText( final String text, final String constraint )
	{
		// An empty constraint matches everything; it is checked before the text, so an empty name
		// still passes an empty search.
		if( StringUtils.isEmpty( constraint ) )
			return true;
		
		if( StringUtils.isEmpty( text ) )
			return false;
		
		assert constraint != null;
		assert text != null;
		
		// Both sides are lowered with the default locale, so "ANN" and "ann" match the same texts.
		return text.toLowerCase( Locale.getDefault() ).contains( constraint.toLowerCase( Locale.getDefault() ) );					
	}	
	
	@Override
	public final View createView( final ViewHolderContext context, Object item, ViewGroup parent, int flags )
	{
		return new ViewHolder( context, parent ).view;
	}
}
