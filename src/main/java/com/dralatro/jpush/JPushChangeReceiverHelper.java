/*
 * Pairs one JPushChangeReceiver with a Context. register starts listening for the change action,
 * sendJPushChangeBroadcast fires it, and unregister stops listening.
 */
package com.dralatro.jpush;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class JPushChangeReceiverHelper {
    private Context mContext;
    private JPushChangeReceiver mJPushChangeReceiver;

    public JPushChangeReceiverHelper(Context context) {
        mContext = context;
        mJPushChangeReceiver = new JPushChangeReceiver();
    }

    public void setOnJPushChangeListener(JPushChangeReceiver.OnJPushChangeListener listener) {
        if (mJPushChangeReceiver != null) {
            mJPushChangeReceiver.setOnJPushChangeListener(listener);
        }
    }

    /**
     * Sends a broadcast that carries only the action, so any receiver registered for that action
     * receives it.
     */
    public static void sendJPushChangeBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(JPushChangeReceiver.ACTION_JPUSH_CHANGE);
        context.sendBroadcast(intent);
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushChangeReceiver.ACTION_JPUSH_CHANGE);
        mContext.registerReceiver(mJPushChangeReceiver, filter);
    }

    /**
     * Nulling the receiver makes a second unregister a no-op. After that, setOnJPushChangeListener
     * does nothing, and register would pass null to registerReceiver, so a fresh helper is needed
     * to listen again.
     */
    public void unregister() {
        if (mContext != null && mJPushChangeReceiver != null) {
            mContext.unregisterReceiver(mJPushChangeReceiver);
            mJPushChangeReceiver = null;
        }
    }
}
