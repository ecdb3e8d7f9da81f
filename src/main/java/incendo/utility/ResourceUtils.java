package incendo.utility;

import android.content.Context;

/**
 * Resource lookups for code that holds a Context rather than an Activity.
 */
public final class ResourceUtils
{
	public static String getResourceString( int resId, Context context )
	{
		return context.getResources().getString( resId );
	}
}
