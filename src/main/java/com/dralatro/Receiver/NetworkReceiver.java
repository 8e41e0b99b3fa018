/*
 * Tracks the connectivity type (none, Wi‑Fi or mobile) and reports to a listener only when it
 * changes. initNetworkState seeds the stored state; each CONNECTIVITY_ACTION broadcast then
 * recomputes it with getNetworkState and, if it differs, stores it and calls onNetworkChange.
 */
package com.dralatro.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * Last reported state, one of the three NETWORK_ constants; it starts at NETWORK_NONE until
     * initNetworkState runs.
     */
    private int mNetworkState;
    private OnNetworkListener mListener;

    /**
     * Call before registering, so the sticky connectivity broadcast delivered on registration
     * compares against the real state instead of NETWORK_NONE and does not report a false change.
     */
    public void initNetworkState(Context context) {
        mNetworkState = getNetworkState(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Without a listener the stored state is not updated either, so once one is
                    // set, the next broadcast compares against the last reported value.
                    if (mListener != null) {
                        int state = getNetworkState(context);
                        // Repeated broadcasts with the same type are swallowed; for example, Wi‑Fi
                        // to Wi‑Fi gives no callback, Wi‑Fi to none gives onNetworkChange(0).
                        if (state != mNetworkState) {
                            mNetworkState = state;
                            mListener.onNetworkChange(mNetworkState);
                        }
                    }
                }
            }
        }
    }

    public void setListener(OnNetworkListener listener) {
        mListener = listener;
    }

    /**
     * Mobile is checked after Wi‑Fi and overwrites it, so with both CONNECTED the result is
     * NETWORK_MOBILE (2); with neither connected, or no info for either type, it stays
     * NETWORK_NONE (0).
     */
    public static int getNetworkState(Context context) {
        int state = NETWORK_NONE;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = null;
        NetworkInfo wifiNetWorkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetWorkInfo!=null) {
            wifiState = wifiNetWorkInfo.getState();
            if (wifiState == NetworkInfo.State.CONNECTED) {
                state = NETWORK_WIFI;
            }
        }

        NetworkInfo.State mobileState = null;
        NetworkInfo mobileNetWorkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetWorkInfo!=null) {
            mobileState = mobileNetWorkInfo.getState();
            if (mobileState == NetworkInfo.State.CONNECTED) {
                state = NETWORK_MOBILE;
            }
        }
        return state;
    }

    public interface OnNetworkListener {
        public void onNetworkChange(int state);
    }

}
