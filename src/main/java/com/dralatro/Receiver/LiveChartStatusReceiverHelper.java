/*
 * Owns one LiveChartStatusChangeReceiver, forwards a listener to it and registers it for the
 * Constants.BD_EXIT_APP action only. Set the listener before or after register, since the receiver
 * reads it on each broadcast, but call register before unregister.
 */
package com.dralatro.Receiver;

import android.content.Context;
import android.content.IntentFilter;

import com.dralatro.im.utils.Constants;

public class LiveChartStatusReceiverHelper {

    private Context mContext;
    private LiveChartStatusChangeReceiver mLiveChartStatusChangeReceiver;


    public LiveChartStatusReceiverHelper(Context context) {
        mContext = context;
        mLiveChartStatusChangeReceiver = new LiveChartStatusChangeReceiver();
    }

    public void setOnLiveChartStatusChangeListener(LiveChartStatusChangeReceiver.OnLiveChartStatusChangeListener onLiveChartStatusChangeListener) {
        if (mLiveChartStatusChangeReceiver != null) {
            mLiveChartStatusChangeReceiver.setOnLiveChartStatusChangeListener(onLiveChartStatusChangeListener);
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BD_EXIT_APP);
        // Registered on the context given to the constructor, so the receiver lives only as long
        // as that registration.
        mContext.registerReceiver(mLiveChartStatusChangeReceiver, filter);
    }

    public void unregister() {
        if (mContext != null && mLiveChartStatusChangeReceiver != null) {
            mContext.unregisterReceiver(mLiveChartStatusChangeReceiver);
            // Nulling the receiver makes repeated unregister calls do nothing, and later listener
            // changes are ignored.
            mLiveChartStatusChangeReceiver = null;
        }
    }
}
