/*
 * Does nothing beyond inflating its own layout; all of its role comes from being a home activity
 * that KioskService switches on.
 */
package com.meltalin.pointstreakscoring;

import android.app.Activity;
import android.os.Bundle;

/**
 * Second HOME activity, enabled by KioskService only for a moment so that the system asks which
 * home to use and this app can be chosen.
 */
public class IgnoreThisLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_this_launcher);
    }
}
