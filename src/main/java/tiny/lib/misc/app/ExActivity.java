/*
 * Base activity that gives each instance an id kept across state restores, registers itself with
 * ActivityStack and DialogUtils, and fills annotated view fields. onCreate reads the id saved by
 * onSaveInstanceState or allocates a new one from ViewInjector, pushes the activity, then applies
 * the content layout. Each setContentView overload re-runs injection, so actionBar and contentView
 * are filled from whichever hierarchy was set last. finish removes the activity from
 * ActivityStack, and lifecycle overrides keep the paused and destroyed flags that ActivityState
 * reports.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.annotation.Injection;
import tiny.lib.misc.annotation.ViewType;
import tiny.lib.misc.app.inject.ViewInjector;
import tiny.lib.misc.menu.ActionBar;

/**
 * Base class for activities.
 */
public abstract class ExActivity extends FragmentActivity implements View.OnClickListener, ActivityState
{

    @Injection(value = ViewType.ExActionBar)
    protected ActionBar actionBar;
    @Injection(value = ViewType.ContentView)
    protected View contentView;
    /**
     * -1 marks that no id has been assigned yet; onCreate replaces any negative value with an
     * allocated one.
     */
    protected int instanceId = -1;
    private boolean destroyed;
    /**
     * Starts true because the activity counts as paused until onResume clears the flag.
     */
    private boolean paused = true;

    /**
     * Called on creation of this activity.
     *
     * @param savedInstanceState activity state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // On recreation, for example after a rotation, the saved id is reused so the instance
        // keeps its identity; a missing key yields -1 and falls through to allocation.
        if (savedInstanceState != null) {
            instanceId = savedInstanceState.getInt("__exInstId__", -1);
        }
        if (instanceId < 0) {
            instanceId = ViewInjector.allocateId();
        }

        // Registration with ActivityStack and DialogUtils happens before the layout is applied,
        // and the push comes before super.onCreate.
        ActivityStack.push(this);
        super.onCreate(savedInstanceState);
        DialogUtils.setActivity(this);
        ViewInjector.applyContentLayout(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The key must match the one read back in onCreate, or a recreated activity would get a
        // fresh id.
        outState.putInt("__exInstId__", instanceId);
    }

    @Override
    public int getActivityInstanceId()
    {
        return instanceId;
    }

    @Override
    public void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed()
    {
        return destroyed;
    }

    @Override
    public void finish()
    {
        ActivityStack.remove(this);
        super.finish();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Injection runs after the hierarchy is set, so annotated fields can be resolved against
        // the views just installed.
        ViewInjector.injectActivity(this, ExActivity.class);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        ViewInjector.injectActivity(this, ExActivity.class);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        ViewInjector.injectActivity(this, ExActivity.class);
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public void onPause()
    {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        paused = false;
        super.onResume();
        // DialogUtils is pointed at this activity again on every resume, so after returning from
        // another activity it targets the visible one.
        DialogUtils.setActivity(this);
    }

    /**
     * Callback method for click events on views. Does nothing by default.
     *
     * @param v clicked view
     *
     */
    @Override
    public void onClick(View v) {}

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        // actionBar stays null until injection fills it, so a title set before setContentView only
        // reaches the window title.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

    }

}
