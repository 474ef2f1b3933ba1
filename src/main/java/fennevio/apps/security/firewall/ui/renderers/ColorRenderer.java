/*
 * Renders a colour swatch row: createView inflates the color_select_item layout and wraps it in a
 * holder, and bindView casts the item to an Integer colour and paints it as that view's
 * background.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.security.firewall.R;

import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;

final public class ColorRenderer extends DelayedCache.DelayedHandlerBase
{
	@Override
	public final void bindView( final ViewHolderContext context, Object item, int position, View view, int flags, int opt )
	{
		// The item must be a non-null Integer, because unboxing null would throw.
		final int color = (Integer) item;
		final ViewHolder viewHolder = ViewHolder.getHolder( view );
		viewHolder.colorView.setBackgroundColor( color );		
	}

	@Override
	public final View createView( final ViewHolderContext context, Object item, ViewGroup parent, int flags )
	{
		return new ViewHolder( context.inflaterOf( parent ).inflate( R.layout.color_select_item, parent, false ) ).view;
	}	
	
	class ViewHolder extends ExViewHolder
	{
		/**
		 * Java runs this initializer right after super(view) returns, so the lookup happens once
		 * the base holder has the view.
		 */
		private View colorView = getView( R.id.colorView );
		
		public ViewHolder( View view )
		{
			super( view );
		}
	}
}
