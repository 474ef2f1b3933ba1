/*
 * Subclasses name a SharedPreferences file, and this class reads and writes its entries using keys
 * and defaults taken from resource ids. The preferences and resources are fetched lazily on first
 * use and then reused. Each put call builds its own editor and commits at once, so values are on
 * disk when the call returns. The import/export half turns the whole file into a JSON object whose
 * entries hold each value together with its type name. On import it clears the current entries and
 * then rebuilds them from that JSON.
 */
package tiny.lib.misc.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fennevio.apps.security.firewall.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import tiny.lib.log.TinyLog;

/**
 * 
 * Wraps {@link android.content.SharedPreferences} and allows caching of config content
 * 
 *
 */
public abstract class PreferencesConfig 
{	
	
	/**
	 * The application context is stored rather than the caller's context, so this object does not
	 * keep an activity alive.
	 */
	protected Context context;
	
	protected PreferencesConfig(@NonNull Context context)
	{
		this.context = context.getApplicationContext();
	}
		
	/**
	 * Stays null until getPreferences() first runs; all access goes through that getter.
	 */
	private SharedPreferences preferences;
	
	public final SharedPreferences getPreferences() 
	{
		if (preferences == null)
			initPreferences();
		
		return preferences;
	}
	
	private Resources resources;

	private Resources getResources() 
	{
		if (resources == null)
			resources = context.getResources();
				
		return resources;
	}	
						
	/**
	 * Opens the file named by the subclass in private mode, at most once, and returns this object
	 * cast to the caller's expected type.
	 */
	@NonNull
	private <T extends PreferencesConfig> T initPreferences()
	{
		if (preferences == null)
			preferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
		
		return (T)this;
	}	
	
	@NonNull
	public abstract String getPreferencesName();
	
	@NonNull
	private String getKey(int resourceId)
	{
		return context.getString(resourceId);		
	}
	
	/**
	 * Default for missing strings, read from the library's own string resource on every call.
	 */
	@Nullable
	private String getDefaultString()
	{
		return getResources().getString(R.string.defEmpty);
	}		
	
	/**
	 * Resource id 0 means "no default" and yields 0 without touching the resources.
	 */
	private int resolveInteger(int resourceId)
	{
		return resourceId != 0 ? getResources().getInteger(resourceId) : 0;
	}
	
	private int resolveIntegerRes(int resourceId)
	{
		return resourceId != 0 ? getResources().getInteger(resourceId) : 0;
	}	

	/**
	 * An id of 0 yields false, and the resource is only read when the id is non-zero.
	 */
	private boolean resolveBoolean(int resourceId)
	{
		return (resourceId != 0 && getResources().getBoolean(resourceId));
	}		
	
	/**
	 * Both the key and the value pass through the private helpers below: the key is the text of
	 * the string resource resourceId.
	 */
	public final void putIntByResource(int resourceId, int value)
	{
		commitInt(getPreferences(), resourceId, value);
	}
	
	/**
	 * commit() writes synchronously; its boolean result is ignored.
	 */
	private void commitInt(@NonNull SharedPreferences sp, int resourceId, int value)
	{
		SharedPreferences.Editor e = sp.edit(); 
		editInt(e, resourceId, value).commit();
	}	
	
	@NonNull
	private SharedPreferences.Editor editInt(@NonNull SharedPreferences.Editor editor, int resourceId, int value)
	{
		return editor.putInt(getKey(resourceId), value);
	}	

	public final void putLongByResource(int resourceId, long value)
	{
		commitLong(getPreferences(), resourceId, value);
	}
	
	private void commitLong(@NonNull SharedPreferences sp, int resourceId, long value)
	{
		SharedPreferences.Editor e = sp.edit(); 
		editLong(e, resourceId, value).commit();
	}	
	
	@NonNull
	private SharedPreferences.Editor editLong(@NonNull SharedPreferences.Editor editor, int resourceId, long value)
	{
		return editor.putLong(getKey(resourceId), value);
	}		
	
	/**
	 * resourceId names the key's string resource, while resourceIdDef names a boolean resource
	 * used when the key is absent.
	 */
	public final boolean getBooleanPref(int resourceId, int resourceIdDef)
	{
		return getPreferences().getBoolean(getKey(resourceId), resolveBoolean(resourceIdDef));
	}
	
	public final void putBooleanByResource(int resourceId, boolean value)
	{
		commitBoolean(getPreferences(), resourceId, value);
	}
	
	private void commitBoolean(@NonNull SharedPreferences sp, int resourceId, boolean value)
	{
		SharedPreferences.Editor e = sp.edit(); 
		editBoolean(e, resourceId, value).commit();
	}	
	
	@NonNull
	private SharedPreferences.Editor editBoolean(@NonNull SharedPreferences.Editor editor, int resourceId, boolean value)
	{
		return editor.putBoolean(getKey(resourceId), value);
	}	
	
	/**
	 * A missing key returns the library's default string resource.
	 */
	public final String getStringByResource(int resourceId)
	{
		return getPreferences().getString(getKey(resourceId), getDefaultString());
	}
	
	public final void putStringByResource(int resourceId, String value)
	{
		commitString(getPreferences(), resourceId, value);
	}
	
	private void commitString(@NonNull SharedPreferences sp, int resourceId, String value)
	{
		SharedPreferences.Editor e = sp.edit(); 
		editString(e, resourceId, value).commit();
	}
	
	@NonNull
	private SharedPreferences.Editor editString(@NonNull SharedPreferences.Editor editor, int resourceId, String value)
	{
		return editor.putString(getKey(resourceId), value);
	}		
		
	public final int getIntByResource(int resourceId, int resourceIdf)
	{
		return getPreferences().getInt(getKey(resourceId), resolveInteger(resourceIdf));
	}
	
	/**
	 * The fallback comes from an integer resource, so it is limited to int range before being
	 * widened to long.
	 */
	public final long getLongByResource(int resourceId, int resourceIdf)
	{
		return getPreferences().getLong(getKey(resourceId), resolveIntegerRes(resourceIdf));
	}				
	
	////////////////////////////////////////////////////////////////////////////////////////
	//
	// Import Export
	//
	/////////////////////////////////////////////////////////////////////////////////////////
	
	@NonNull
	protected static String separator = ";|;";
	
	/**
	 * Lines are joined with no separator, which does not change the meaning of JSON. Any read,
	 * parse or import error is logged and reported as false. The stream is left open for the
	 * caller.
	 */
	public final boolean readFromStream(@NonNull InputStream is, String... excludedKeys)
	{
		final BufferedReader r = new BufferedReader(new InputStreamReader(is));
		try{
			final StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			fromJson(new JSONObject(total.toString()), excludedKeys);
			return true;	
		} catch(Exception e){
			TinyLog.warnWithArgsAndThrowable("Config", "readFromStream()", e);
		}
		return false;
	}

	public final boolean writeToStream(@NonNull OutputStream os, String... excludedKeys)
	{
		try 
		{
			// The JSON text is encoded as UTF-8, and the stream is neither flushed nor closed
			// here.
			os.write(toJson(excludedKeys).toString().getBytes("UTF-8"));
			return true;	
		} 
		catch (Exception e) 
		{
			TinyLog.errorWithThrowable("Config.writeToStream()", e);			
		}		
		return false;
	}	
	
	/**
	 * Each entry becomes key -> {"value": v, "type": simple class name}. For example, an int 5
	 * stored under "k" is written as "k": {"value": 5, "type": "Integer"}.
	 */
	@NonNull
	private JSONObject toJson(@Nullable String... excludedKeys)
	{
		Map<String, ?> data = getPreferences().getAll();
		
		// Excluded keys are taken out of the map before it is iterated, so they never reach the
		// JSON.
		if (excludedKeys!=null)
		{
			for (String key : excludedKeys)
			{
				data.remove(key);				
			}
		}
		
		final JSONObject general = new JSONObject();
		for (String key : data.keySet()) 
		{
			final JSONObject cur = new JSONObject();
			Object val = data.get(key);
			try 
			{
				// A null value gets only the "null" type with no "value" field.
				if (val != null)
				{
					cur.put("value", val);
					cur.put("type", val.getClass().getSimpleName());
					TinyLog.infoWithArgs("Config", "writing key: '%s', type: '%s', value: '%s'", key, val.getClass().getSimpleName(), val);
				}
				else 
				{
					cur.put("type", "null");
					TinyLog.infoWithArgs("Config", "writing key: '%s', type: '%s', value: '%s'", key, "null", "null");
				}
				general.put(key, cur);
				
			} 
			catch (Exception e)
			{
				// A failure on one key is logged, and that key is left out while the others are
				// still written.
				TinyLog.errorWithThrowable("Error", e);
			}
		}
		return general;
	}	
	
	/**
	 * Clears every current entry except the excluded keys and commits that. It then writes each
	 * JSON entry with a known type and commits a second time. The JSON loop does not consult
	 * excludedKeys.
	 */
	private void fromJson(@NonNull JSONObject json, @Nullable String... excludedKeys)
	{
		Map<String, ?> data = getPreferences().getAll();
		
		if (excludedKeys!=null)
		{
			for (String key : excludedKeys)
			{
				data.remove(key);				
			}
		}
		
		// 1. clean all
		SharedPreferences.Editor editor = getPreferences().edit();
		// Removal is committed on its own, before any new values are written.
		for (String key : data.keySet()) 
		{			
			editor.remove(key);
		}
		editor.commit();

		// 2. write changes
		editor = getPreferences().edit();
		Iterator<String> iterator = json.keys();
		while(iterator.hasNext())
		{
			Object o = iterator.next();
			try 
			{
				// Entries whose inner object lacks "type" or "value" throw here. This includes
				// entries written with type "null", which fail at the value lookup in the log
				// call. They are logged and skipped.
				if (json.has((String)o))
				{
					JSONObject jval = json.getJSONObject((String) o);
					String type = jval.getString("type");				 	
					
					TinyLog.infoWithArgs("Config", "reading key: '%s', type: '%s', value: '%s'", o, type, jval.get("value"));
					
					// The type name picks the setter, and both boxed and primitive names are
					// accepted. Any other type name is silently skipped, for example a string set,
					// whose simple class name matches none of them.
					if (String.class.getSimpleName().equals(type))
					{
						editor.putString((String)o, jval.getString("value"));
					}
					else if (Float.class.getSimpleName().equals(type) || float.class.getSimpleName().equals(type))
					{
						// JSON only holds doubles, so float values are narrowed back to float.
						editor.putFloat((String)o, (float)jval.getDouble("value"));
					}					
					else if (Integer.class.getSimpleName().equals(type) || int.class.getSimpleName().equals(type))
					{
						editor.putInt((String)o, jval.getInt("value"));
					}
					else if (Long.class.getSimpleName().equals(type) || long.class.getSimpleName().equals(type))
					{
						editor.putLong((String)o, jval.getLong("value"));
					}	
					else if (Boolean.class.getSimpleName().equals(type) || boolean.class.getSimpleName().equals(type))
					{
						editor.putBoolean((String)o, jval.getBoolean("value"));
					}										 										
				}
			} 
			catch (Exception e)
			{
				TinyLog.warnWithArgsAndThrowable("Config", "fromJSON()", e);
			}
		}
		// All successfully parsed entries are committed together.
		editor.commit();
	}	
	
	private static float defaultFloat = 100.0f;	
	
}
