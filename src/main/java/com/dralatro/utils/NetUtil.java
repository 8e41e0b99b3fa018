package com.dralatro.utils;

import android.content.Context;

import com.dralatro.Receiver.NetworkReceiver;

/**
 * The network state as NetworkReceiver counts it: 0 none, 1 Wi-Fi, 2 mobile.
 */
public class NetUtil {

    public static int getNetworkState(Context context) {
        return NetworkReceiver.getNetworkState(context);
    }
}
