package tiny.lib.billing.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.Base64;

class BillingPrefs
{
	private static final String TAG = "Billing";

	private final SharedPreferences prefs;

	protected AESObfuscator obfuscator;

	private Context context;

	public BillingPrefs(Context context)
	{
		this.context = context;
		prefs = this.getContext().getSharedPreferences(this.getPreferencesFileName(), Context.MODE_PRIVATE);
	}

	private static String getDeviceId()
	{
		return Settings.Secure.getString(AppResources.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	protected synchronized AESObfuscator createObfuscator(Context context, byte[] SALT, SharedPreferences prefs, String installationIdPrefsKey)
	{
		String seed = Installation.id(prefs, installationIdPrefsKey) + BillingPrefs.getDeviceId() + context.getPackageName();
		return new AESObfuscator(SALT, this.xorString(seed));
	}

	/**
	 * Filled once per process; it stays null if the lookup fails, so the lookup is tried again on
	 * the next call.
	 */
	private static Signature[] mySignatures;

	private synchronized String xorString(String str)
	{
		if (str == null)
			str = "";

		if (mySignatures == null)
			try
			{
				mySignatures = AppResources.context.getPackageManager().getPackageInfo(AppResources.context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			}
			catch (Exception e)
			{
			}

		if (mySignatures != null && mySignatures.length > 0)
			try
			{
				// The index wraps around the seed bytes, so signature bytes longer than the seed
				// fold onto it again: with a 3-byte seed and 5 signature bytes, positions 0, 1, 2,
				// 0, 1 are XORed. If anything throws, the string is returned unchanged.
				int i = 0;
				byte[] encoded = str.getBytes("UTF8");

				for (Signature sign : mySignatures)
				{
					byte[] sign_enc = sign.toByteArray();
					for (int j = 0, sign_enc_length = sign_enc.length; j < sign_enc_length; j++)
					{
						byte s = sign_enc[j];
						encoded[i] = (byte) (s ^ encoded[i]);
						i++;
						i = i % encoded.length;
					}
				}

				return Base64.encode(encoded);
			}
			catch (Exception ex)
			{
			}

		return str;
	}

	public Context getContext()
	{
		return this.context;
	}

	protected String getPreferencesBaseKey()
	{
		return this.context.getPackageName() + ".b.v3.preferences";
	}

	protected SharedPreferences getPreferences()
	{
		return this.prefs;
	}

	protected boolean saveString(String key, String value)
	{
		SharedPreferences prefs = this.getPreferences();
		if (prefs != null)
		{
			Editor editor = prefs.edit();
			editor.putString(key, this.obfuscator.obfuscate(value));
			editor.commit();
			return true;
		}
		return false;
	}

	protected String loadString(String key, String defaultValue)
	{
		SharedPreferences prefs = this.getPreferences();
		if (prefs != null)
		{
			String result = prefs.getString(key, null);
			if (result == null)
				return defaultValue;
			else
			{
				try
				{
					return this.obfuscator.unobfuscate(result);
				}
				catch (Exception e)
				{
					TinyLog.warnWithArgsAndThrowable(TAG, "loadString()", e);
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}

	protected boolean saveBoolean(String key, Boolean value)
	{
		SharedPreferences prefs = this.getPreferences();
		if (prefs != null && value != null)
		{
			Editor editor = prefs.edit();
			editor.putString(key, this.obfuscator.obfuscate(Boolean.toString(value)));
			editor.commit();
			return true;
		}
		return false;
	}

	protected boolean loadBoolean(String key, boolean defaultValue)
	{
		SharedPreferences prefs = this.getPreferences();
		if (prefs != null)
		{
			String result = prefs.getString(key, null);
			if (result == null)
				return defaultValue;
			else
			{
				try
				{
					// parseBoolean gives false for any text other than "true" in any letter case.
					return Boolean.parseBoolean(this.obfuscator.unobfuscate(result));
				}
				catch (Exception e)
				{
					TinyLog.warnWithArgsAndThrowable(TAG, "loadBoolean()", e);
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}

	private String getPreferencesFileName()
	{
		return "b.v3.data";
	}
}
