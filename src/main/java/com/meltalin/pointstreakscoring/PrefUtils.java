/*
 * Static getters and setters for four boolean flags in the app's default SharedPreferences. Each
 * getter returns false when its key has never been written. Each setter saves with commit, which
 * writes synchronously on the calling thread before returning.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

	/**
	 * This key string is the only link between the getter and setter, so it must not change or
	 * stored values are lost.
	 */
	private static final String PREF_LOCK_OVERRIDE = "pref_lock_override";
	
	public static boolean isLockDeviceOverride(Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    return sp.getBoolean(PREF_LOCK_OVERRIDE, false);
	}
	
	public static void setLockDeviceOverride(boolean _bActive, Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    // commit blocks until the value is written, so a getter called afterwards sees the new
	    // value.
	    sp.edit().putBoolean(PREF_LOCK_OVERRIDE, _bActive).commit();
	}
	
	private static final String PREF_PREVENT_EXIT = "pref_prevent_exit";
	
	public static boolean isPreventExit(Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    return sp.getBoolean(PREF_PREVENT_EXIT, false);
	}
	
	public static void setPreventExit(boolean _bActive, Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    sp.edit().putBoolean(PREF_PREVENT_EXIT, _bActive).commit();
	}
	
	private static final String PREF_FORCE_STARTUP = "pref_force_startup";
	
	/**
	 * Returns false until setPrefForceStartup has stored true.
	 */
	public static boolean isForceStartup(Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    return sp.getBoolean(PREF_FORCE_STARTUP, false);
	}
	
	public static void setPrefForceStartup(boolean _bActive, Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    sp.edit().putBoolean(PREF_FORCE_STARTUP, _bActive).commit();
	}
	
	private static final String PREF_SHOW_SECONDS_EVENT_CLOCK = "pref_show_seconds_event_clock";
	
	/**
	 * Returns false when the key is absent, so seconds are hidden by default.
	 */
	public static boolean isShowSecondsEventClock(Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    return sp.getBoolean(PREF_SHOW_SECONDS_EVENT_CLOCK, false);
	}
	
	public static void setPrefShowSecondsEventClock(boolean _bActive, Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    sp.edit().putBoolean(PREF_SHOW_SECONDS_EVENT_CLOCK, _bActive).commit();
	}
}
