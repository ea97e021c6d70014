package com.meltalin.pointstreakscoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The received intent is ignored; no action is taken.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
