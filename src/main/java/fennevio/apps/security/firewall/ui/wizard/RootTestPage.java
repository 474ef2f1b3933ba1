/*
 * Runs a wizard page that checks for root access and, when needed, starts the daemon before the
 * user continues. Pressing Next calls onNextClicked, which disables the buttons and opens a root
 * session inside a submitted task. If the daemon service is already alive, the task reports
 * success. Otherwise it gives a DaemonStartWizard a progress listener whose callbacks end in
 * onRootGained or onRootFailed. Those two methods set the title, message and Next button, and the
 * rootGained and rootTestFailed flags they leave decide whether the next Next press re-runs the
 * test or lets the pager move on. Only rootGained is kept across recreation, through the saved
 * state bundle.
 */
package fennevio.apps.security.firewall.ui.wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.settings.AppSettings;
import fennevio.apps.security.firewall.phone.UpdateService;
import fennevio.apps.security.firewall.ui.WizardActivity;

import tiny.lib.root.SELinuxRef;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.shell.RootSession;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.UiRunnable;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.utils.DaemonStartWizard;

public class RootTestPage extends WizardPageModel {

    TextView      messageView;
    TextView      subTextView;
    /**
     * Set only by onRootGained and saved under "rootGained". Once it is true, onNextClicked
     * returns false, so the pager advances instead of testing again.
     */
    private boolean rootGained;
    TextView      progressStatusView;
    ProgressBar   rootTestProgress;
    /**
     * Detector from the latest daemon start run. Any previous one is cancelled before a new one is
     * created, and onRootFailed cancels it too.
     */
    DaemonStartWizard detector;
    private int     attempts       = 0;
    /**
     * Set after a failure that offers no retry. Like rootGained, it makes Next fall through to the
     * pager's next page.
     */
    private boolean rootTestFailed = false;

    @Override
    protected void onCreated( final Bundle savedInstanceState ) {

        // Read before the view setup so that onShow can replay the gained state without testing
        // again.
        if ( savedInstanceState != null )
            rootGained = savedInstanceState.getBoolean( "rootGained", false );

        super.onCreated( savedInstanceState );

        setContent( R.layout.wizard_root_page_item );

        this.messageView = (TextView)findViewByIdEx( R.id.text );
        this.subTextView = (TextView)findViewByIdEx( R.id.subText );

        progressStatusView = (TextView)findViewByIdEx( R.id.rootTestProgressStatus );
        rootTestProgress = (ProgressBar)findViewByIdEx( R.id.rootTestProgress );
        // Fixes the range to 0..100 for the determinate mode, which applies when showProgress is
        // called with unknown set to false.
        rootTestProgress.setMax( 100 );

        messageView.setText( R.string.wizardPageWelcomeText );
        setTitle( R.string.wizardPageWelcomeTitle );

        // The progress widgets start hidden and are shown only while daemon detection runs.
        showProgress( false, false );

    }

    @Override
    public void onSaveInstanceState( final Bundle outState ) {
        super.onSaveInstanceState( outState );

        outState.putBoolean( "rootGained", rootGained );
    }

    /**
     * Shows or hides the progress bar, its status text and the sub-text together. It goes through
     * ExFactory.runOnUiThread because the task started in onNextClicked calls it too. Showing
     * resets progress to 0 and clears the status, and unknown selects indeterminate mode.
     */
    private void showProgress( final boolean visible, final boolean unknown ) {
        ExFactory.runOnUiThread( new Runnable() {

            @Override
            public final void run() {
                if ( visible ) {
                    rootTestProgress.setVisibility( View.VISIBLE );
                    progressStatusView.setVisibility( View.VISIBLE );
                    rootTestProgress.setProgress( 0 );
                    rootTestProgress.setIndeterminate( unknown );
                    progressStatusView.setText( null );
                    subTextView.setVisibility( View.VISIBLE );
                }
                else {
                    rootTestProgress.setVisibility( View.GONE );
                    progressStatusView.setVisibility( View.GONE );
                    subTextView.setVisibility( View.GONE );
                }
            }
        } );
    }

    /**
     * Cancels any running detector, ignoring errors from the cancel, then shows the message under
     * the failure title in red. With retry true, Next reads "try again" and rootTestFailed is
     * cleared, so the next press re-runs the test. With retry false, rootTestFailed is set, so
     * Next moves on to the following page.
     */
    private void onRootFailed( final CharSequence message, final boolean retry ) {

        try {
            if ( detector != null )
                detector.cancel();
        }
        catch ( final Exception e ) {
        }

        // The callbacks can arrive after the fragment is detached, when its views and resources
        // are unavailable; in that case the method only logs.
        if ( isAdded() ) {
            showProgress( false, false );

            getTitleView().setTextColor( getResources().getColor( R.color.ics_swatch_red_dark ) );
            messageView.setText( message );
            setTitle( R.string.wizardPageRootFailedTitle );

            if ( retry ) {
                rootTestFailed = false;

                getWizard().setNextButtonEnabled( true );
                getWizard().setNextButtonText( getString( R.string.tryAgain ) );
            }
            else {
                rootTestFailed = true;

                getWizard().setNextButtonText( AppResources.context.getString( R.string.next ) );
                getWizard().setNextButtonEnabled( true );
            }
        }
        else
            TinyLog.warnWithArg( "RootTestPage", "rootFailed(): fragment not attached to activity" );
    }

    /**
     * Shows the success title and text and enables Next. Setting rootGained makes the next Next
     * press advance instead of testing. Like onRootFailed, it only logs when the fragment is
     * detached.
     */
    final void onRootGained() {

        if ( isAdded() ) {
            showProgress( false, false );

            this.rootGained = true;
            setTitle( R.string.wizardPageRootGainedTitle );

            getWizard().setNextButtonText( AppResources.context.getString( R.string.next ) );
            getWizard().setNextButtonEnabled( true );

            messageView.setText( AppResources.context.getString( R.string.wizardPageRootGainedText ) );
        }
        else
            TinyLog.warnWithArg( "RootTestPage", "rootGained(): fragment not attached to activity" );
    }

    @Override
    public void onShow() {
        super.onShow();

        // The adapter's onPageSelected sets the default labels before calling onShow, so the Exit
        // label and enabled buttons set here take precedence.
        getWizard().setNextButtonEnabled( true );
        getWizard().setBackButtonText( getString( R.string.exit ) );
        getWizard().setBackButonEnabled( true );

        // A restored rootGained flag replays the success screen instead of running the test again.
        if ( rootGained )
            onRootGained();
    }

    @Override
    public boolean onBackClicked() {
        // When the button is disabled this returns false, leaving the click to the pager's
        // previousPage.
        if ( getWizard().backButton.isEnabled() ) {
            DialogUtils.createDialogWithTitleAndMessage( R.string.appName, R.string.masgConfirmExit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( final DialogInterface dialog , final int which ) {
                            // Only the positive (Yes) button finishes the activity; No just closes
                            // the dialog.
                            if ( DialogInterface.BUTTON_POSITIVE == which )
                                try {
                                    if ( getActivity() instanceof WizardActivity )
                                        getActivity().finish();
                                    else
                                        getActivity().finish();
                                }
                                catch ( final Exception e ) {
                                    TinyLog.warnWithArgsAndThrowable( "RootTestPage", "onClick()", e );
                                }
                        }
                    }, new int[] { R.string.yes, R.string.no }
            ).show();

            // Returning true stops the pager from stepping back, whatever the dialog result.
            return true;
        }
        else
            return false;
    }

    @Override
    public boolean onNextClicked() {
        // The test runs only while neither flag is set. After a success, or a failure without
        // retry, this returns false and the pager shows the next page.
        if ( !rootGained && !rootTestFailed )
            try {
                showProgress( false, false );

                getTitleView().setTextColor( AppResources.context.getResources().getColor( R.color.clActionBarLight ) );
                setTitle( AppResources.context.getString( R.string.wizardPageRootTestingTitle ) );
                messageView.setText( AppResources.context.getString( R.string.wizardPageRootTestingText ) );
                // Both buttons stay disabled until onRootGained or onRootFailed re-enables Next.
                getWizard().setNextButtonEnabled( false );
                getWizard().setBackButonEnabled( false );

                ExExecutor.submitCached( new UiRunnable() {
                            @Override
                            public final void run() {
                                try {
                                    // Waits two seconds before opening the root session. An
                                    // interrupt is only logged, and the test goes on.
                                    Thread.sleep( 2000 );
                                }
                                catch ( final InterruptedException e ) {
                                    TinyLog.errorWithThrowable( "Error", e );
                                }

                                final RootSession s = RootSession.createDefault();

                                // A live session counts as root gained. Otherwise onRootFailed
                                // runs through onUiThread with retry enabled.
                                if ( s.isAlive() ) {
                                    // With the daemon service already running, success is posted
                                    // at once: the root request is recorded, the page shows
                                    // success, and UpdateService is sent ACTION_CONFIG_CHANGED.
                                    if ( DaemonService.isServiceAlive2() )
                                        ExFactory.post( new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        AppSettings.setRootRequested( true );
                                                        onRootGained();
                                                        final Intent intent = UpdateService.createActionIntent( "ACTION_CONFIG_CHANGED" );
                                                        AppResources.context.startService( intent );
                                                    }
                                                }
                                        );
                                    else {
                                        ExFactory.post( new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        RootTestPage.this.setTitle( R.string.wizardPageRootServiceTestingTitle );
                                                        subTextView.setText( R.string.wizardRunningDetectionSubTitle );
                                                    }
                                                }
                                        );

                                        // Indeterminate progress is shown while detection starts.
                                        showProgress( true, true );

                                        try {
                                            if ( detector != null )
                                                detector.cancel();
                                        }
                                        catch ( final Exception e ) {
                                        }

                                        // A fresh detector is created for each run; the previous
                                        // one was cancelled just above.
                                        detector = new DaemonStartWizard();

                                        // The progress view is built over the message view, the
                                        // progress bar and the status text, and its overrides
                                        // decide how the page ends.
                                        final DaemonStartWizard.WizardProgressView listener = new DaemonStartWizard.WizardProgressView( messageView, rootTestProgress, progressStatusView ) {
                                                    @Override
                                                    public final void onSuccess() {
                                                        // Records the root request and notifies
                                                        // UpdateService, but ends the page through
                                                        // onRootFailed with the daemon-detect message and no
                                                        // retry, so Next then moves on.
                                                        AppSettings.setRootRequested( true );
                                                        onRootFailed( AppResources.context.getString( R.string.wizardPageDaemonDetectFailed ), false );

                                                        final Intent intent = UpdateService.createActionIntent( "ACTION_CONFIG_CHANGED" );
                                                        AppResources.context.startService( intent );
                                                    }

                                                    @Override
                                                    public final void onConnected() {
                                                        // Same outcome as the already-running daemon case:
                                                        // the root request is recorded, the page shows
                                                        // success, and UpdateService is notified.
                                                        AppSettings.setRootRequested( true );
                                                        onRootGained();

                                                        final Intent intent = UpdateService.createActionIntent( "ACTION_CONFIG_CHANGED" );
                                                        AppResources.context.startService( intent );
                                                    }

                                                    @Override
                                                    public final void onFailure( final Exception e ) {
                                                        TinyLog.warnWithArgsAndThrowable( "RootTestPage", "onBaseDetectError()", e );

                                                        // Builds the failure text and adds the SELinux
                                                        // warning line only when SELinux is both enabled and
                                                        // enforcing. This failure allows a retry.
                                                        final SpannableStringBuilder ssb = new SpannableStringBuilder();
                                                        ssb.append( AppResources.context.getString( R.string.wizardPageRootServiceFailedText ) );
                                                        ssb.append( "\n" );

                                                        if ( SELinuxRef.isSELinuxEnabled() && SELinuxRef.isSELinuxEnforced() ) {
                                                            ssb.append( AppResources.context.getString( R.string.wizardPageRootServiceFailedSeLinuxWarning ) );
                                                            ssb.append( "\n" );
                                                        }

                                                        onRootFailed( ssb, true );
                                                    }
                                                };

                                        // start detection from the first step
                                        detector.attempt.set( 0 );
                                        detector.listener = listener;
                                        // Sends message 1 to the detector's handler, with the
                                        // attempt counter (now 0) as arg1. The listener has to be
                                        // assigned before this send.
                                        detector.handler.obtainMessage( 1, detector.attempt.get(), 0 ).sendToTarget();
                                    }

                                    // The session is closed only on this live-session path, after
                                    // the daemon branch has run.
                                    s.close();
                                }
                                else
                                    onUiThread( new Runnable() {
                                                @Override
                                                public final void run() {
                                                    onRootFailed( AppResources.context.getString( R.string.wizardPageRootFailedText ), true );
                                                }
                                            }
                                    );
                            }
                        }
                );
            }
            catch ( final Exception e ) {
            }
        else
            return false;

        // Returning true tells the pager not to navigate, and the test outcome decides what the
        // next press does. An exception during setup is caught, and true is still returned.
        return true;
    }

}
