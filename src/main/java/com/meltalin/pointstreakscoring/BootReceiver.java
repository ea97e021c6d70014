/*
 * Checks the boot action first, so other broadcasts do nothing. NEW_TASK is added because the
 * activity is started from a receiver context, not from an activity.
 */
package com.meltalin.pointstreakscoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * At boot, starts MainActivity when auto start (force startup) is set.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && PrefUtils.isForceStartup(context)) {
            Intent main = new Intent(context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        }
    }
}
