package tiny.lib.misc.licensing;

import android.content.Context;
import android.support.annotation.Nullable;

import tiny.lib.misc.text.ResourceUtils;

/**
 * Turns resource names such as "R.id.viewPager" or "R.layout.main" into ids, for the view
 * injectors.
 */
public final class LicenseHelper
{
	private LicenseHelper()
	{
	}

	/**
	 * Fills ids[i] with the id named by names[i], 0 for a name the app's resources don't hold.
	 * Returns false only when there is nothing to look in.
	 */
	public static boolean resolveResources(@Nullable Context context, String[] names, int[] ids)
	{
		if (context == null || names == null || ids == null || ids.length < names.length)
		{
			return false;
		}
		for (int i = 0; i < names.length; i++)
		{
			ids[i] = ResourceUtils.getResourceIdByName(context, names[i]);
		}
		return true;
	}
}
