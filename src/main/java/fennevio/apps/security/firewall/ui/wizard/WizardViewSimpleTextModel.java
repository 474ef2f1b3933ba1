/*
 * Shows a wizard page with a fixed title and body text, with the layout's button hidden. The title
 * and text come from the constructor, are written to the saved state, and are read back in
 * onCreated before being applied to the views.
 */
package fennevio.apps.security.firewall.ui.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;

import tiny.lib.misc.app2.AppResources;

public class WizardViewSimpleTextModel extends WizardPageModel {

    private CharSequence mTitle;
    private CharSequence mText;

    public WizardViewSimpleTextModel( final CharSequence title, final CharSequence text ) {
        this.mTitle = title;
        this.mText = text;
    }

    /**
     * Leaves the title and text null; they are filled only from a saved state bundle.
     */
    public WizardViewSimpleTextModel( final Bundle arguments ) {
        super( arguments );
    }

    @Override
    public void onShow() {
        super.onShow();

        // The adapter sets the labels before onShow runs, so Back reads "back" even on the first
        // page, where the adapter would have set "exit".
        getWizard().setBackButtonText( AppResources.context.getString( R.string.back ) );
    }

    @Override
    protected void onCreated( final Bundle savedInstanceState ) {
        super.onCreated( savedInstanceState );

        setContent( R.layout.wizard_simple_text_content );

        // Restores the title and text after recreation before they are applied below.
        if ( savedInstanceState != null )
            onViewStateRestored( savedInstanceState );

        setTitle( mTitle );
        ( (TextView)findViewByIdEx( R.id.text ) ).setText( mText );
        ( (TextView)findViewByIdEx( R.id.button ) ).setVisibility( View.GONE );
    }

    @Override
    public void onSaveInstanceState( final Bundle outState ) {
        super.onSaveInstanceState( outState );

        outState.putCharSequence( "title", mTitle );
        outState.putCharSequence( "text", mText );
    }

    @Override
    public void onViewStateRestored( final Bundle savedInstanceState ) {
        super.onViewStateRestored( savedInstanceState );

        // The keys match those written by onSaveInstanceState, and a missing key yields null.
        if ( savedInstanceState != null ) {
            this.mTitle = savedInstanceState.getCharSequence( "title" );
            this.mText = savedInstanceState.getCharSequence( "text" );
        }
    }
}
