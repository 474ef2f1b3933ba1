/*
 * Hosts the wizard: a view pager of WizardPageModel fragments with Back and Next buttons and a
 * progress bar, all inflated from its own layout in onFinishInflate. Each button first asks the
 * current page's onBackClicked or onNextClicked, and the pager moves only when that returns false.
 * When it moves, it skips pages that ask to be skipped and calls the WizardListener if it runs off
 * either end. The adapter's onPageSelected keeps currentIndex in step, resets the button labels
 * and calls the page's onShow. Pages must be added and pagerAdapter set before selectPage or a
 * click runs.
 */
package fennevio.apps.security.firewall.ui.wizard;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import fennevio.apps.security.firewall.R;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.app.ExFragmentStatePagerAdapter;

public class WizardPager extends FrameLayout {

    private Button      nextButton;
    Button      backButton;
    public ProgressBar progressBar;
    public WizardViewPager viewPager;
    public WizardPagerAdapter pagerAdapter;
    /**
     * Ordered page list; addPage fills it, and currentIndex indexes into it.
     */
    public List<WizardPageModel> pages;
    public int currentIndex;
    private WizardListener listener;

    public WizardPager( final Context context ) {
        super( context );

        initPages();
    }

    public WizardPager( final Context context, final AttributeSet attrs ) {
        super( context, attrs );

        initPages();
    }

    public WizardPager( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );

        initPages();
    }

    private void initPages() {
        pages = new ArrayList<WizardPageModel>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from( getContext() ).inflate( R.layout.wizard_pager_main, this, true );

        viewPager = (WizardViewPager)findViewById( R.id.wizardViewPager );
        progressBar =  (ProgressBar)findViewById( R.id.wizardProgressBar );

        backButton = (Button)findViewById( R.id.wizardButtonBack );
        nextButton = (Button)findViewById( R.id.wizardButtonNext );

        // currentIndex is still 0 at inflation, so Back starts out labelled Exit.
        backButton.setText( ( 0 == getStep() ) ? R.string.exit : R.string.back );

        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick( final View v ) {
                // A page that returns true has handled the click itself, as RootTestPage does
                // while it is testing.
                if ( !getCurrentPage().onBackClicked() )
                    previousPage();
            }
        } );

        nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick( final View v ) {
                if ( !getCurrentPage().onNextClicked() )
                    nextPage();
            }
        } );
    }

    /**
     * Throws IndexOutOfBoundsException when no page has been added.
     */
    public WizardPageModel getCurrentPage() {
        return pages.get( currentIndex );
    }

    public final void nextPage() {
        // Advances over pages whose shouldSkip returns true. For example, with five pages,
        // currentIndex 1 and page 2 skipped, the index goes to 2, then 3, and page 3 is selected.
        // If every later page skips, or this is already the last page, currentIndex ends at the
        // last index and onFinish runs.
        while ( currentIndex < ( pages.size() - 1 ) ) {
            ++currentIndex;

            if ( !pages.get( currentIndex ).shouldSkip() ) {
                selectPage( this.currentIndex );
                return;
            }
        }

        if ( listener != null)
            listener.onFinish();
    }

    public final void previousPage() {

        // Mirrors nextPage. At index 0, or with only skipped pages before it, currentIndex ends at
        // 0 and onExit runs.
        while ( currentIndex > 0 ) {
            --currentIndex;

            if ( !pages.get( currentIndex ).shouldSkip() ) {
                selectPage( currentIndex );
                return;
            }
        }

        if ( listener != null)
            listener.onExit();
    }

    private int getStep() {
        return currentIndex;
    }

    public void setBackButonEnabled( final boolean enabled ) {
        backButton.setEnabled( enabled );
    }

    public void setNextButtonEnabled( final boolean enabled ) {
        nextButton.setEnabled( enabled );
    }

    public final void addPage( final WizardPageModel page ) {
        // Links the page to this pager so that getWizard() works even before the adapter
        // instantiates it.
        page.setWizard( this );
        pages.add( page );
    }

    public final void selectPage( final int index ) {
        if ( index == viewPager.getCurrentItem() ) // the pager fires no event for the page it shows:
            viewPager.post( new Runnable() { // sent once the pager has attached its pages
                @Override
                public void run() {
                    pagerAdapter.onPageSelected( index );
                }
            } );
        else
            viewPager.setCurrentItem( index, true );
    }

    public void setNextButtonText( final CharSequence text ) {
        nextButton.setText( text );
    }

    public void setBackButtonText( final CharSequence text ) {
        backButton.setText( text );
    }

    public void setWizardListener( final WizardListener listener ) {
        this.listener = listener;
    }


    public final class WizardPagerAdapter extends ExFragmentStatePagerAdapter {
        public WizardPagerAdapter( final FragmentActivity activity, final ViewPager pager ) {
            super( activity, pager );
        }

        @Override
        public final Object instantiateItem( final ViewGroup container, final int position ) {
            // The adapter may create or restore the fragment itself, so the pager link from
            // addPage is set again on the returned instance.
            final Object o = super.instantiateItem(container, position);
            if ( o instanceof WizardPageModel )
                ( (WizardPageModel) o ).setWizard( WizardPager.this );
            return o;
        }

        @Override
        public final void onPageSelected( final int position ) {
            super.onPageSelected( position );

            // Runs for swipes and setCurrentItem as well as the posted call in selectPage, keeping
            // currentIndex equal to the shown page.
            WizardPager.this.currentIndex = position;
            // Progress equals the page index, so the first page shows 0.
            WizardPager.this.progressBar.setProgress( position );
            WizardPager.this.nextButton.setText( R.string.next );
            // The labels reset on every selection; the page's onShow runs afterwards and may
            // override them.
            WizardPager.this.backButton.setText( ( 0 < position ) ? R.string.back : R.string.exit );

            // onShow is called on the page list entry at this position, not on the object that
            // instantiateItem returned.
            WizardPager.this.pages.get( position ).onShow();
        }
    }

    public interface WizardListener {
        void onFinish();
        void onExit();
    }
}
