/*
 * Two static helpers: the app's version name, and a float formatter that drops a zero fraction.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.content.pm.PackageManager;

public class StaticUtil
{
	/**
	 * The versionName of this package, or "" when the package manager doesn't know it.
	 */
	public static String getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Minutes as text: 2 gives "2", 2.5 gives "2.5".
	 */
	public static String formatFloatToString(float value)
	{
		// An exact whole-number check, so 2.0 gives "2"; values outside int range fail the
		// comparison and go to Float.toString.
		if (value == (int) value)
			return Integer.toString((int) value);
		return Float.toString(value);
	}
}
