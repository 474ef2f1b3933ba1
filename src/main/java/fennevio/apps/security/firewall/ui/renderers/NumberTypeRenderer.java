/*
 * Renders phone number type codes as upper-case labels from PhoneTypeLabels, in two layouts.
 * createView inflates type_item_dropdown when flags has bit value 2 and type_item otherwise.
 * bindView reads the same bit from opt to choose between the full label for the dropdown and a
 * shortened one for the compact view.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;

import java.util.Locale;

import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.phone.contacts.phonebook.PhoneTypeLabels;

final public class NumberTypeRenderer extends DelayedCache.DelayedHandlerBase
{
	static class ViewHolder extends ExViewHolder
	{
		TextView textView = (TextView) getView( R.id.text );
		
		public ViewHolder( View view )
		{
			super( view );
		}
	}
	
	@Override
	public final void bindView( final ViewHolderContext context, Object item, int position, View view, int flags, int opt )
	{
		final Integer type = (Integer) item;
		final ViewHolder viewHolder = ViewHolder.getHolder( view );
		// bit 2 of opt marks the dropdown view
		if( ( opt & 2 ) == 2 )
		{
			viewHolder.textView.setText( PhoneTypeLabels.getTypeLabel( type ).toUpperCase( Locale.getDefault() ) );
		}
		else
		{
			String text = PhoneTypeLabels.getTypeLabel( type );
			// Labels longer than six characters keep three characters from each end, e.g.
			// "Company" (7) becomes "COM...ANY", while "Mobile" (6) stays "MOBILE".
			final boolean truncate = text.length() > 6;
			viewHolder.textView.setText( truncate ? ( text.substring( 0, 3 ) + "..." + text.substring( text.length() - 3 ) ).toUpperCase( Locale.getDefault() ) : text.toUpperCase( Locale.getDefault() ) );
		}
	}
	
	@Override
	public final View createView( final ViewHolderContext context, Object item, ViewGroup parent, int flags )
	{
		if( ( flags & 2 ) == 2 )
		{
			return new ViewHolder( context.inflaterOf( parent ).inflate( R.layout.type_item_dropdown, parent, false ) ).view;
		}
		else
		{
			return new ViewHolder( context.inflaterOf( parent ).inflate( R.layout.type_item, parent, false ) ).view;
		}
	}
}
