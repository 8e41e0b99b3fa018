/*
 * Passes broadcasts whose action equals ACTION_JPUSH_CHANGE on to the single listener set through
 * setOnJPushChangeListener.
 */
package com.dralatro.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class JPushChangeReceiver extends BroadcastReceiver {
    private OnJPushChangeListener mListener = null;
    public static final String ACTION_JPUSH_CHANGE = "tutorsplanpush_jpush_change";

    public void setOnJPushChangeListener(OnJPushChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnJPushChangeListener {
        void onJPushChange();
    }

    public JPushChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, matching broadcasts are dropped, not queued. Setting a new
        // listener replaces the old one.
        if (mListener != null && intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals(ACTION_JPUSH_CHANGE)) {
                mListener.onJPushChange();
            }
        }
    }
}
