/*
 * Wraps a broadcast receiver that turns the reason extra of the close-system-dialogs broadcast
 * into the listener's short or long Home callback. The receiver exists only after
 * setOnHomePressedListener, so startWatch and stopWatch do nothing before that call. Calling
 * stopWatch without a matching startWatch makes unregisterReceiver throw.
 */
package com.meltalin.pointstreakscoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when Home is pressed (short) or held (long), from the system's
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast and its "reason" extra.
 */
public class HomeWatcher {
    private final Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Any other reason is ignored; "recentapps" is reported as the long press.
                if ("homekey".equals(reason))
                    mListener.onHomePressed();
                else if ("recentapps".equals(reason))
                    mListener.onHomeLongPressed();
            }
        };
    }

    public void startWatch() {
        if (mReceiver != null)
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        if (mReceiver != null)
            mContext.unregisterReceiver(mReceiver);
    }
}
