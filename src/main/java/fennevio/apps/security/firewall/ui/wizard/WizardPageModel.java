/*
 * Base fragment for wizard pages: it places each page's content in a scroll view under a title
 * view and exposes hooks that WizardPager calls. onViewCreated forwards to onCreated, so
 * subclasses do their view setup there once the page view exists. The default click hooks return
 * false, which lets the pager move to the previous or next page itself.
 */
package fennevio.apps.security.firewall.ui.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ExFragment;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.layout.LayoutParamsBuilder;

@ExMapping( path = "R.layout.wizard_page_item" )
public class WizardPageModel extends ExFragment {
    private WizardPager mWizardPager;
    private boolean     isCreated;

    @ViewId( "R.id.wizardPageTitle" )
    private TextView wizardPageTitle;

    @ViewId( "R.id.wizardPageMainContent" )
    private ScrollView wizardPageMainContent;

    public WizardPageModel() {
    }

    public WizardPageModel( final Bundle arguments ) {
        super( arguments );
    }

    /**
     * Called by WizardPager.addPage, and again whenever the pager's adapter instantiates the page.
     */
    void setWizard( final WizardPager wizardPager ) {
        mWizardPager = wizardPager;
    }

    protected WizardPager getWizard() {
        return mWizardPager;
    }

    @Override
    public void onViewCreated( final View view, final Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        onCreated( savedInstanceState );
    }

    protected void onCreated( final Bundle savedInstanceState ) {

    }

    protected void setTitle( final CharSequence title ) {
        wizardPageTitle.setText( title );
    }

    protected void setTitle( final int resourceId ) {
        // A resource id of 0 clears the title.
        setTitle( ( 0 != resourceId ) ? AppResources.context.getString( resourceId ) : null );
    }

    /**
     * Removes whatever the scroll view held, so each call replaces the whole content.
     */
    protected void setContent( final View view ) {
        wizardPageMainContent.removeAllViews();
        wizardPageMainContent.addView( view, LayoutParamsBuilder.create( LayoutParamsBuilder.DEFAULT_WIDTH, LayoutParamsBuilder.DEFAULT_HEIGHT ).params );
    }

    protected void setContent( final int resourceId ) {
        // Inflated against the scroll view without attaching it, so setContent(View) can add it
        // with its own layout params.
        setContent( LayoutInflater.from( getActivity() ).inflate( resourceId, wizardPageMainContent, false ) );
    }

    protected TextView getTitleView() {
        return wizardPageTitle;
    }

    public boolean onBackClicked() {
        return false;
    }

    public boolean onNextClicked() {
        return false;
    }

    public void onShow() {
    }

    /**
     * Pages that return true are stepped over by nextPage and previousPage.
     */
    public boolean shouldSkip() {
        return false;
    }
}
