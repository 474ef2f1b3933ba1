package fennevio.apps.security.firewall.ui.wizard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The wizard's page pager. Swiping is off: only the back and next buttons move between pages.
 */
public class WizardViewPager extends ViewPager {

    public WizardViewPager( final Context context ) {
        super( context );
    }

    public WizardViewPager( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    @Override
    public boolean onInterceptTouchEvent( final MotionEvent ev ) {
        return false;
    }

    @Override
    public boolean onTouchEvent( final MotionEvent ev ) {
        return false;
    }
}
