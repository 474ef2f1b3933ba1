package tiny.lib.misc.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import tiny.lib.misc.annotation.Injection;
import tiny.lib.misc.annotation.ViewType;
import tiny.lib.misc.app.inject.ViewInjector;
import tiny.lib.misc.menu.ActionBar;

/**
 * <p>
 * Activity base using annotations to inject views.
 * </p>
 *
 * <p>
 * Introduced features:
 * </p>
 * <ul>
 * <li>Injection of annotated views after the content is set</li>
 * <li>Intent methods retrieving data simplified, the intent need not be null checked before use</li>
 * <li>Each activity pushed to <code>ActivityStack</code> in order of creation</li>
 * </ul>
 *
 */
public abstract class MiscActivity extends Activity implements View.OnClickListener, ActivityState {

	
	/**
	 * Injected action bar panel
	 */	
	@Injection(ViewType.ExActionBar)
	protected ActionBar actionBar;
	
	/**
	 * Root content view, filled in by ViewInjector.injectViews each time setContentView runs.
	 */
	@Injection(ViewType.ContentView)
	protected View contentView;	
	
	/**
	 * The id of this instance.
	 * Saved with the instance state to determine which instance of activity has been recovered.
	 */
	protected int activityInstanceId = -1;
	
	/**
	 * Set in onDestroy before the superclass call, so it already reads true while
	 * super.onDestroy() runs. It is never reset.
	 */
	private boolean isDestroyed;		
	
	/**
	 * Starts true because the activity counts as paused until its first onResume. onPause and
	 * onResume toggle it before calling the superclass.
	 */
	private boolean isPaused = true;

	/**
	 * Typed shortcut for findViewById(int id)
     */
	@Deprecated
	@NonNull
    public <T extends View> T findViewByIdEx(int id) { return (T)findViewById(id); }
    
    /**
     * Finds a view by id inside the given root view
     * @param id - view id
     * @return view object or null if the root view is null or no view found
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdEx(@Nullable View rootView, int id) {
    	// A null root gives null instead of throwing, so the result of an earlier lookup can be
    	// passed straight in.
    	if (rootView == null)
    		return null;
    	
        return (T)rootView.findViewById(id);
    }    
	
    /**
     * Shortcut method for setting/resetting a visibility of specified view (instead of using boolean to visibility int value conversion constructs)
     * @param view - the view object to use
     * @param visible - visibility flag
     */
    public void setVisibility(@NonNull View view, boolean visible) { view.setVisibility(visible ? View.VISIBLE : View.GONE); }
    
	/**
	 * The order matters here. The instance id must be settled before ActivityStack.push, because
	 * push reads getActivityInstanceId() to find an existing entry. A recreated activity restores
	 * its old id from the bundle. Push then updates the entry for the same id and class instead of
	 * adding a duplicate. A missing key or a missing bundle leaves -1, which allocates a fresh id.
	 */
	@Override	
	protected void onCreate(@Nullable Bundle bundle) {
		
		// try to get activity instance id recovered from state (if state available)
		if (bundle != null)
			activityInstanceId = bundle.getInt("__exInstId__", -1);
		
		// otherwise allocate a new id
		if (activityInstanceId < 0)
			activityInstanceId = ViewInjector.allocateId();
		
		// put activity to stack
		ActivityStack.push(this);
		// By this point the activity is already on the stack, so ActivityStack.currentActivity()
		// can return it from code that runs inside super.onCreate.
		super.onCreate(bundle);
					
		// set this activity as a origin for dialogs to be shown above
		DialogUtils.setActivity(this);
		
		// call pre-processing method
		onBeforeApplyContent(bundle);
		
		// apply content layout annotation
		ViewInjector.applyContentLayout(this);					
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate. If either side changes, every recreated
		// activity gets a new id and a second stack entry.
		outState.putInt("__exInstId__", activityInstanceId); 
	}
	
	@Override
	public int getActivityInstanceId() { return activityInstanceId; }
	
	@Override
	protected void onDestroy() { 
		// Only finish() removes the stack entry. An activity destroyed without finish() keeps its
		// entry, and a recreated instance with the same id and class takes it over in push.
		isDestroyed = true;
		super.onDestroy(); 
	}
	
	/**
	 * isDestroyed of an activity
	 * @return true if activity was destroyed
	 */
	@Override
	public boolean isDestroyed() { return isDestroyed; }	
	
	/**
	 * Removes the activity from the runtime stack and finishes it
	 */
	@Override
	public void finish() {
		// Removal happens before super.finish(). ActivityStack.remove matches by this instance or
		// by its instance id and class, and removes only the first match.
		ActivityStack.remove(this);
		super.finish();
	}

	/**
	 * Called before the content layout annotation is applied to perform any layout processing required
	 */
    protected void onBeforeApplyContent(Bundle bundle) {
        // may be overridden
    }
    
    /**
     * Views exist only after the superclass has set the content, so injection must follow it. All
     * three overloads keep this order.
     */
    @Override
    public void setContentView(int layoutResID) { super.setContentView(layoutResID); ViewInjector.injectActivity(this, MiscActivity.class); }

    @Override
    public void setContentView(View view) { super.setContentView(view); ViewInjector.injectActivity(this, MiscActivity.class); }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) { super.setContentView(view, layoutParams); ViewInjector.injectActivity(this, MiscActivity.class); }

    /**
     * isPaused of an activity
     * @return true if activity was paused, false otherwise
     */
	@Override
	public boolean isPaused() { return isPaused; }  
	
	/**
	 * Sets activity state to paused
	 */
	@Override
	protected void onPause() { isPaused = true; super.onPause();	}	
	
	/**
	 * Sets activity state to resumed
	 */
	@Override
	protected void onResume() { 
		// Cleared before the superclass call, so code run from super.onResume already sees the
		// activity as resumed.
		isPaused = false; 
		super.onResume();
		
		// Registered again on every resume, so after returning from another activity, dialogs
		// attach to the one now in front.
		DialogUtils.setActivity(this);
	}
		
	/**
	 * Also updates the action bar panel if existing
	 */
    @Override
    public void setTitle(CharSequence title) {
    	// The action bar is only present once injection found one. Calls before setContentView, or
    	// with a layout that has none, update the window title only.
    	super.setTitle(title);
    	if (actionBar != null)
	        actionBar.setTitle(title);
    }
   
    /**
     * Does nothing, can be overridden to provide button click handling
     */    
   @Override
   public void onClick(View v) {
	   // may be overridden
   }
    
	/**
	 * @return action of the intent or <code>null</code> if no intent is available
	 */
    @Nullable    
	public String getAction() {
    	// Every intent getter below follows one rule: with no intent, it returns null for object
    	// and array types and the given default for primitives.
    	if (getIntent() != null)
    		return getIntent().getAction();
    	else
    		return null;
    }
    
    /**
     * @return boolean array from the intent or <code>null</code> if no intent is available
     */
	@Nullable
	public boolean[] getBooleanArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getBooleanArrayExtra(name);
    	else
    		return null;		
	}
	
	/**
	 * @return boolean value from the intent or <code>defaultValue</code> if no intent is available
	 */
	public boolean getBooleanExtra(String name, boolean defaultValue) {
		if (getIntent() != null)
			return getIntent().getBooleanExtra(name, defaultValue);
		else 
			return defaultValue;  
	}
	
	/**
     * getBundleExtra(String name) 
     * @return bundle value from intent if valid intent is present or <code>null</code> otherwise
     */
    @Nullable	
	public Bundle getBundleExtra(String name) {
		if (getIntent() != null)
			return getIntent().getBundleExtra(name);
		else 
			return null; 
	}    
	
	/**
     * getByteArrayExtra(String name)
     * @return byte array value from intent if valid intent is present or <code>null</code> otherwise
     */
    @Nullable	
	public byte[] getByteArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getByteArrayExtra(name);
		else 
			return null; 
	}

    /**
     * getByteExtra(String name, byte defaultValue)
     * @return byte value from intent if valid intent is present or <code>defaultValue</code> otherwise
     */    
	public byte getByteExtra(String name, byte defaultValue) {
		if (getIntent() != null)
			return getIntent().getByteExtra(name, defaultValue);
		else 
			return defaultValue;		
	}

    /**
     * getCategories()
     * @return categories of the intent object if valid intent is present or <code>null</code> otherwise
     */    	
	@Nullable
	public Set<String> getCategories() {
		if (getIntent() != null)
			return getIntent().getCategories();		
		else
			return null;
	}
	
	/**
     * getCharArrayExtra(String name)
     * @return character array object from the intent object or <code>null</code> if valid intent object is not available
     */    			
	@Nullable
	public char[] getCharArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getCharArrayExtra(name);
		else
			return null;		
	}
	
	/**
     * getCharExtra(String name, char defaultValue)
     * @return character value from the intent object or <code>defaultValue</code> if valid intent object is not available
     */	
	public char getCharExtra(String name, char defaultValue) {
		if (getIntent() != null)
			return getIntent().getCharExtra(name, defaultValue);
		else
			return defaultValue;		
	}

	/**
     * getCharSequenceExtra(String name)
     * @return character sequence object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public CharSequence getCharSequenceExtra(String name) {
		if (getIntent() != null)
			return getIntent().getCharSequenceExtra(name);
		else
			return null;		
	}
	
	/**
     * getData()
     * @return uri object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public Uri getData() {
		if (getIntent() != null)
			return getIntent().getData();
		else
			return null;		
	}
	
	/**
     * getDataString()
     * @return data string object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public String getDataString() {
		if (getIntent() != null)
			return getIntent().getDataString();
		else
			return null;		
	}
	
	/**
     * getDoubleArrayExtra(String name)
     * @return double array object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public double[] getDoubleArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getDoubleArrayExtra(name);
		else
			return null;		
	}		
	
	/**
     * getDoubleExtra(String name, double defaultValue)
     * @return double value object from the intent object or <code>defaultValue</code> if valid intent object is not available
     */		
	public double getDoubleExtra(String name, double defaultValue) {
		if (getIntent() != null)
			return getIntent().getDoubleExtra(name, defaultValue);
		else
			return defaultValue;		
	}
	
	/**
     * getExtras()
     * @return bundle extra data object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public Bundle getExtras() {
		if (getIntent() != null)
			return getIntent().getExtras();
		else
			return null;		
	}		
	
	/**
	 * With no intent, this returns 0, which reads as "no flags set".
	 */
	public int getFlags() {
		if (getIntent() != null)
			return getIntent().getFlags();
		else
			return 0;		
	}
	
	/**
     * getFloatArrayExtra(String name)
     * @return float array object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public float[] getFloatArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getFloatArrayExtra(name);
		else
			return null;		
	}	
	
	/**
     * getFloatExtra(String name, float defaultValue)
     * @return float object from the intent object or <code>defaultValue</code> if valid intent object is not available
     */			
	public float getFloatExtra(String name, float defaultValue) {
		if (getIntent() != null)
			return getIntent().getFloatExtra(name, defaultValue);
		else
			return defaultValue;		
	}
	
	/**
     * getIntArrayExtra(String name)
     * @return int array object from the intent object or <code>null</code> if valid intent object is not available
     */				
	@Nullable
	public int[] getIntArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getIntArrayExtra(name);
		else
			return null;		
	}		
	
	/**
     * getIntegerArrayListExtra(String name)
     * @return integer array list object from the intent object or <code>null</code> if valid intent object is not available
     */				
	@Nullable
	public ArrayList<Integer> getIntegerArrayListExtra(String name) {
		if (getIntent() != null)
			return getIntent().getIntegerArrayListExtra(name);
		else
			return null;		
	}	
	
	/**
     * getIntExtra(String name, int defaultValue)
     * @return int object from the intent object or <code>defaultValue</code> if valid intent object is not available
     */				
	public int getIntExtra(String name, int defaultValue) {
		if (getIntent() != null)
			return getIntent().getIntExtra(name, defaultValue);
		else
			return defaultValue;		
	}	
	
	/**
     * getLongArrayExtra(String name)
     * @return long array object from the intent object or <code>null</code> if valid intent object is not available
     */				
	@Nullable
	public long[] getLongArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getLongArrayExtra(name);
		else
			return null;		
	}
	
	/**
     * getLongExtra(String name, long defaultValue)
     * @return long object from the intent object or <code>defaultValue</code> if valid intent object is not available
     */			
	public long getLongExtra(String name, long defaultValue) {
		if (getIntent() != null)
			return getIntent().getLongExtra(name, defaultValue);
		else
			return defaultValue;		
	}
	
	/**
     * getPackage()
     * @return package name or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public String getPackage() {
		if (getIntent() != null)
			return getIntent().getPackage();
		else
			return null;		
	}	
	
	/**
     * getParcelableArrayExtra(String name)
     * @return parcelable array object from the intent object or <code>null</code> if valid intent object is not available
     */				
	@Nullable
	public Parcelable[] getParcelableArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getParcelableArrayExtra(name);
		else
			return null;		
	}
	
	/**
     * getParcelableArrayListExtra(String name)
     * @return parcelable array list from the intent object or <code>null</code> if valid intent object is not available
     */			
	@Nullable
	public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
		// The element type is unchecked. A list of another Parcelable type fails only when the
		// caller uses an element.
		if (getIntent() != null)
			return getIntent().getParcelableArrayListExtra(name);
		else
			return null;		
	}
	
	/**
     * getParcelableExtra(String name)
     * @return parcelable object from the intent object or <code>null</code> if valid intent object is not available
     */			
	@Nullable
	public <T extends Parcelable> T getParcelableExtra(String name) {
		// The cast to T happens at the caller's assignment, so a wrong type throws
		// ClassCastException there, not here.
		if (getIntent() != null)
			return getIntent().getParcelableExtra(name);
		else
			return null;		
	}
		
	/**
     * getSerializableExtra(String name)
     * @return serializable object from the intent object or <code>null</code> if valid intent object is not available
     */				
	@Nullable
	public Serializable getSerializableExtra(String name) {
		if (getIntent() != null)
			return getIntent().getSerializableExtra(name);
		else
			return null;		
	}
	
	/**
     * getShortArrayExtra(String name)
     * @return short array object from the intent object or <code>null</code> if valid intent object is not available
     */				
	@Nullable
	public short[] getShortArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getShortArrayExtra(name);
		else
			return null;		
	}
	
	/**
     * getShortExtra(String name, short defaultValue)
     * @return short object from the intent object or <code>defaultValue</code> if valid intent object is not available
     */		
	public short getShortExtra(String name, short defaultValue) {
		if (getIntent() != null)
			return getIntent().getShortExtra(name, defaultValue);
		else
			return defaultValue;		
	}	
	
	/**
     * getStringArrayExtra(String name)
     * @return string array object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public String[] getStringArrayExtra(String name) {
		if (getIntent() != null)
			return getIntent().getStringArrayExtra(name);
		else
			return null;		
	}	
	
	/**
     * getStringArrayListExtra(String name)
     * @return string array list object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public ArrayList<String> getStringArrayListExtra(String name) {
		if (getIntent() != null)
			return getIntent().getStringArrayListExtra(name);
		else
			return null;		
	}	
	
	/**
     * getStringExtra(String name)
     * @return string object from the intent object or <code>null</code> if valid intent object is not available
     */		
	@Nullable
	public String getStringExtra(String name) {
		if (getIntent() != null)
			return getIntent().getStringExtra(name);
		else
			return null;		
	}	
	
	/**
     * hasExtra(String name)
     * @return true if has extra data object from the intent object
     */	
	public boolean hasExtra(String name) {
		// Short-circuits, so a missing intent gives false instead of throwing.
		return ((getIntent() != null) && (getIntent().hasExtra(name)));
	}

	/**
     * hasCategory(String category)
     * @return true if has category from the intent object
     */	
	public boolean hasCategory(String category) {
		return ((getIntent() != null) && (getIntent().hasCategory(category)));
	}
	

}
