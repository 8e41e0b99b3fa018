/*
 * Owns one NetworkReceiver, passes a listener to it and registers it for connectivity broadcasts.
 * register seeds the current state first, and unregister releases the receiver so later calls do
 * nothing.
 */
package com.dralatro.Receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkReceiverHelper {

    private Context mContext;
    private NetworkReceiver mNetworkReceiver;

    public NetworkReceiverHelper(Context context) {
        mContext = context;
        mNetworkReceiver = new NetworkReceiver();
    }

    public void register() {
        // Seeding must come before registerReceiver, because the sticky broadcast can arrive as
        // soon as registration happens.
        mNetworkReceiver.initNetworkState(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkReceiver, filter);
    }

    public void setOnNetworkListener(NetworkReceiver.OnNetworkListener listener) {
        if (mNetworkReceiver != null) {
            mNetworkReceiver.setListener(listener);
        }
    }

    public void unregister() {
        if (mContext != null && mNetworkReceiver != null) {
            mContext.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

}
